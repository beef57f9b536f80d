/*
 * Supplies grid cells for a list of SearchComPlace items, with each cell showing the place name
 * and at most one cell highlighted as selected. The list is held by reference and replaced through
 * setPlaces. setSelectedPosition stores the chosen index and asks the grid to redraw, and getView
 * colours each cell by comparing its position with that index. Cells are recycled through a
 * PlaceViewHolder stored as the view's tag.
 */
package com.drarivel.books.ui.activity.place;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarivel.books.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 地点 gridView 的 adapter
 */
public class PlaceAdapter extends BaseAdapter {

	private List<SearchComPlace> searchPlaces;
	private Context context;
	/**
	 * -1 means no cell is highlighted, and any index outside the list has the same effect.
	 */
	private int selectedPosition = -1;

	public PlaceAdapter(Context context, List<SearchComPlace> places) {
		super();
		setPlaces(places);
		this.context = context;
	}

	/**
	 * A null list is replaced by an empty one so that getCount and getItem never see null. This
	 * method does not call notifyDataSetChanged.
	 */
	public void setPlaces(List<SearchComPlace> searchPlaces) {
		if (searchPlaces != null) {
			this.searchPlaces = searchPlaces;
		} else {
			this.searchPlaces = new ArrayList<SearchComPlace>();
		}
	}

	/**
	 * 设置被选中的索引
	 * @param selectedPosition
	 */
	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return searchPlaces.size();
	}

	@Override
	public Object getItem(int position) {
		return searchPlaces.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id comes from the item's hashCode, not from its position.
		return getItem(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PlaceViewHolder holder = null;
		if (convertView == null) {
			// The context must be an Activity for this cast to succeed. Inflating with a null
			// parent means the item layout's own root layout params are not applied.
			convertView = ((Activity) context).getLayoutInflater().inflate(
					R.layout.search_place_gridview_item, null);
			holder = new PlaceViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (PlaceViewHolder) convertView.getTag();
		}
		// Both branches set the background and the text colour because a recycled cell may still
		// carry the other state.
		if (selectedPosition == position) {
			holder.nameView.setBackgroundColor(context.getResources()
					.getColor(R.color.colorPrimary));
			holder.nameView.setTextColor(Color.WHITE);
		} else {
			holder.nameView.setBackgroundColor(context.getResources().getColor(
					R.color.tag_bar_text_white));
			holder.nameView.setTextColor(context.getResources().getColor(
					R.color.ctv_black_3));
		}

		SearchComPlace place = (SearchComPlace) getItem(position);
		holder.nameView.setText(place.getName());

		return convertView;
	}

	/**
	 * ViewHolder对象
	 *
	 */
	class PlaceViewHolder {
		TextView nameView;

		public PlaceViewHolder(View convertView) {
			nameView = (TextView) convertView
					.findViewById(R.id.tv_place_item);
		}
	}
}
