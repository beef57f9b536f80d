/*
 * Checks the store goods screen reached from the service menu: the featured item, a grid paged by
 * load-more, a category drawer with an all entry, and detail screens. It checks that refresh and
 * load-more keep the chosen category, and it edits the stub data in place to give an item a zero
 * price. A failed featured request at start still lets a pull-up load the grid.
 */
package com.drarivel.books.goods;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drarivel.books.R;
import com.drarivel.books.TestSupport;
import com.drarivel.books.ui.activity.GoodsActivity;
import com.drarivel.books.ui.activity.GoodsDetailsActivity;
import com.solbetia.indoorlibrary.RangingActivity;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** J21: store goods: featured item, grid with paging, category drawer and "all", details. */
@RunWith(RobolectricTestRunner.class)
public class GoodsTest {

	/**
	 * Waits until the name field shows name, so the price is read only after the reply has
	 * arrived.
	 */
	static GoodsDetailsActivity detail(Intent i, final String name) {
		final GoodsDetailsActivity d = Shop.start(GoodsDetailsActivity.class, i);
		final TextView v = (TextView) d.findViewById(R.id.goods_details_name);
		TestSupport.waitFor(() -> name.equals(v.getText().toString()));
		return d;
	}

	static String price(GoodsDetailsActivity d) {
		return ((TextView) d.findViewById(R.id.goods_details_price)).getText().toString();
	}

	@Test
	public void featuredGridPagingAndDetails() {
		TestSupport.server();
		GoodsActivity g = Shop.fromMenu(R.id.tv_home_goods, GoodsActivity.class);
		GridView grid = (GridView) g.findViewById(R.id.gv_goods);
		TestSupport.waitRows(grid, 6);
		// The grid cell uses an ASCII colon and the detail a full-width one; both keep one decimal
		// place.
		assertEquals("钢笔礼盒|价格:128.0￥|到店定位|", TestSupport.row(grid, 0));
		g.onLoadMore();
		TestSupport.waitRows(grid, 8);

		g.findViewById(R.id.goods_top_icon).performClick();
		// The featured item opens the same detail screen as a grid cell, here for the first item.
		GoodsDetailsActivity d = detail(shadowOf(g).getNextStartedActivity(), "钢笔礼盒");
		assertEquals("价格：128.0￥", price(d));

		d = detail(Shop.tap(g, grid, 7), "阅读灯");
		assertEquals("价格：89.5￥", price(d));
		d.findViewById(R.id.goods_details_gprs).performClick();
		Intent next = shadowOf(d).getNextStartedActivity();
		assertEquals(RangingActivity.class.getName(), next.getComponent().getClassName());
		// The ranging screen receives a location id taken from the item's details.
		assertEquals("1108", next.getStringExtra("id"));
	}

	@Test
	public void categoryFilterKeptOnRefreshAndFreeItemHasNoPrice() {
		TestSupport.server();
		final GoodsActivity g = Shop.fromMenu(R.id.tv_home_goods, GoodsActivity.class);
		final GridView grid = (GridView) g.findViewById(R.id.gv_goods);
		TestSupport.waitRows(grid, 6);
		g.findViewById(R.id.iv_left_menu).performClick();
		ListView left = (ListView) g.findViewById(R.id.goods_left_listview);
		assertEquals("文具|", TestSupport.row(left, 0));
		left.performItemClick(null, 0, 0);
		// The first category holds three items, all on one page.
		TestSupport.waitRows(grid, 3);

		// a pull-to-refresh reloads the chosen category, and load-more stays in it
		final ListAdapter before = grid.getAdapter();
		g.onRefresh();
		// The count stays 3, so the refresh can only be seen when a new adapter replaces the old
		// one.
		TestSupport.waitFor(() -> grid.getAdapter() != before);
		assertEquals(3, grid.getAdapter().getCount());
		// All three items are shown already, so load-more toasts and adds nothing.
		Shop.toast("最后一页", g::onLoadMore);
		assertEquals(3, grid.getAdapter().getCount());

		g.findViewById(R.id.left_all_title).performClick();
		TestSupport.waitRows(grid, 6);

		// an item given away (price 0) shows no price in its details
		JsonObject item = StubServer.start().data().getAsJsonArray("goods").get(2).getAsJsonObject();
		item.addProperty("jiage", 0);
		GoodsDetailsActivity d = detail(Shop.tap(g, grid, 2), "书签套装");
		// A price of 0 leaves the price field empty instead of showing zero.
		assertEquals("", price(d));
	}

	@Test
	public void failedStartThenPullUpLoads() {
		TestSupport.server();
		// the categories load, the featured item fails
		GoodsActivity g = Shop.failedStart(R.id.tv_home_goods, GoodsActivity.class, "goods");
		g.onLoadMore();
		// After the failure, a pull-up shows the second page's two cells.
		TestSupport.waitRows((GridView) g.findViewById(R.id.gv_goods), 2);
	}
}
