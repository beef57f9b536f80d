/*
 * Lets the user drill down a region hierarchy read from a read-only SQLite file in the files
 * directory, one level per tap, and stores the joined names once a region with no children is
 * reached. onCreate opens the database and shows the top level (parent 0). Each tap appends the
 * tapped name to address and queries its children. The grid then either switches to those
 * children, or the address is saved and the screen finishes with RESULT_OK. The database stays
 * open for the activity's life and is closed in onDestroy.
 */
package com.drarivel.books.ui.activity.place;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.drarivel.books.R;
import com.drarivel.books.base.BaseActivity;
import com.drarivel.books.util.PreferenceStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 地区选择: 省 -> 市 -> 区, 数据来自 SplashActivity 拷贝到 files 目录的 place_v5.db,
 * 选定后保存到 "key.person.info.address"
 */
public class FindPlaceActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private SQLiteDatabase db;
	private PlaceAdapter adapter;
	/**
	 * Rows currently shown; it must stay in step with the adapter, because onItemClick looks up
	 * the tapped row here by position.
	 */
	private List<SearchComPlace> places;
	private TextView titleView;
	/**
	 * Names chosen so far, separated by spaces.
	 */
	private String address = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_place);
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("地区");
		findViewById(R.id.back_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		db = SQLiteDatabase.openDatabase(new File(getFilesDir(), "place_v5.db").getPath(),
				null, SQLiteDatabase.OPEN_READONLY);
		GridView gridView = (GridView) findViewById(R.id.gv_place);
		places = loadPlaces(0);
		adapter = new PlaceAdapter(this, places);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
	}

	// 查询某地区的下级地区, 0 为省级
	private List<SearchComPlace> loadPlaces(int parentId) {
		List<SearchComPlace> list = new ArrayList<SearchComPlace>();
		Cursor cursor = db.rawQuery("SELECT id, name FROM place WHERE parent_id = ? ORDER BY id",
				new String[]{String.valueOf(parentId)});
		while (cursor.moveToNext()) {
			list.add(new SearchComPlace(cursor.getInt(0), cursor.getString(1)));
		}
		cursor.close();
		return list;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SearchComPlace place = places.get(position);
		// The first tap sets the name alone; later taps add a space, so picking A then B gives "A
		// B".
		address = address.length() == 0 ? place.getName() : address + " " + place.getName();
		List<SearchComPlace> children = loadPlaces(place.getId());
		// A region with no children is the last level, so the path is complete and gets saved.
		if (children.isEmpty()) {
			adapter.setSelectedPosition(position);
			new PreferenceStore(this).saveString("key.person.info.address", address);
			setResult(RESULT_OK);
			finish();
		} else {
			places = children;
			titleView.setText(address);
			adapter.setPlaces(places);
			adapter.setSelectedPosition(-1);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		db.close();
	}

	@Override
	public void onResult(Object result, String tag) {
	}

	@Override
	public void onFailure(String tag) {
	}
}
