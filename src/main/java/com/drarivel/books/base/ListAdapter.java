/*
 * Generic adapter over a caller-owned list. Count and items read the list directly, each row's id
 * is its position, and rows come from createItemView, which is not given the parent.
 */
package com.drarivel.books.base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class ListAdapter<T> extends BaseAdapter {
	private List<T> items;
	
	 public List<T> getItems() {
		return items;
	}
	
	public ListAdapter(List<T> items) {
		// Stored by reference, so changes made through getItems or by the caller appear after
		// notifyDataSetChanged.
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return createItemView(position, convertView);
	}

	public abstract View createItemView(int position ,View convertView);

}
