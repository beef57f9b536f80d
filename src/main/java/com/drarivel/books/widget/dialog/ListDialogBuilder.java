/*
 * Builds a dialog without a title that lists a string-array resource. Tapping an item closes the
 * dialog and passes the tap to the given listener. setItems must be called before create, because
 * create reads that array id and calls the listener without a null check.
 */
package com.drarivel.books.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * 列表对话框: 显示字符串数组, 点击一项后回调并关闭
 */
public class ListDialogBuilder {
	private Context context;
	private int itemsId;
	/**
	 * -1 means no item is preselected; any value of 0 or more switches rows to radio-button style
	 * and checks that position.
	 */
	private int checked = -1;
	private AdapterView.OnItemClickListener listener;

	public ListDialogBuilder(Context context) {
		this.context = context;
	}

	public ListDialogBuilder setItems(int itemsId, AdapterView.OnItemClickListener listener) {
		this.itemsId = itemsId;
		this.listener = listener;
		return this;
	}

	public ListDialogBuilder setChecked(int position) {
		checked = position;
		return this;
	}

	public Dialog create() {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ListView list = new ListView(context);
		list.setAdapter(new ArrayAdapter<CharSequence>(context, checked < 0 ? android.R.layout.simple_list_item_1
				: android.R.layout.simple_list_item_single_choice, context.getResources().getTextArray(itemsId)));
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		if (checked >= 0) {
			list.setItemChecked(checked, true);
		}
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The dialog is dismissed before the listener runs, so the listener may open
				// another dialog.
				dialog.dismiss();
				listener.onItemClick(parent, view, position, id);
			}
		});
		dialog.setContentView(list);
		return dialog;
	}
}
