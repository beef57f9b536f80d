/*
 * Loads the message list once on create and shows each entry's title, formatted time and text.
 * onResult also saves the first entry's numeric time under new_message_time in PreferenceStore.
 * MessageAdapter fills each row through the holder kept in that row's tag.
 */
package com.drarivel.books.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivel.books.R;
import com.drarivel.books.base.BaseActivity;
import com.drarivel.books.base.ListAdapter;
import com.drarivel.books.cache.NetworkUtils;
import com.drarivel.books.entity.gson.MessageBean;
import com.drarivel.books.util.CommonUtils;
import com.drarivel.books.util.PreferenceStore;
import com.drarivel.books.widget.MyListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 消息中心
 * 
 *
 */
public class MessageActivity extends BaseActivity {
	
	private ImageView backImage;//标题栏返回
	private TextView titleView;//标题栏文本
	
	private TextView emptyView;
	
	private MyListView listView;
	private MessageAdapter adapter;
	
	private String requestTag = "message_infos";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_message);
		
		initTitleBar();
		
		emptyView = (TextView) findViewById(R.id.text_empty);
		listView = (MyListView) findViewById(R.id.listview);
		apiClient.getMessages(requestTag, this);
		if (NetworkUtils.isNetworkAvailable(this)) {
			showProgressDialog("");
		}
	}

	// 初始化标题
	private void initTitleBar() {
		backImage = (ImageView) findViewById(R.id.back_image);
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("消息中心");
		backImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	public void onResult(Object response, String tag) {
		if (requestTag.equals(tag)) {
			if (response != null) {
				MessageBean messages = (MessageBean) response;
				if (messages != null && messages.size() > 0) {
					// The newest message is assumed to be first. Its time is kept only when it is a
					// number.
					if (!TextUtils.isEmpty(messages.get(0).time) && TextUtils.isDigitsOnly(messages.get(0).time)) {
						// Saved as the raw number, while the adapter multiplies the same field by
						// 1000 before formatting.
						long time = Long.parseLong(messages.get(0).time);
						PreferenceStore preferenceStore = new PreferenceStore(this);
						preferenceStore.saveLong("new_message_time", time);
					}
					adapter = new MessageAdapter(messages);
					listView.setAdapter(adapter);
				}
			} else {
				// Reached only for a null response. An empty list instead leaves the list without
				// an adapter and the empty text as the layout set it.
				emptyView.setVisibility(View.VISIBLE);
			}
			dismissProgressDialog();
		}
	}

	@Override
	public void onFailure(String tag) {
		if (requestTag.equals(tag)) {
			CommonUtils.showToast(this, "请求失败");
			dismissProgressDialog();
		}
	}
	
	class MessageHolder {
		TextView title;
		TextView date;
		TextView describe;
	}
	
	class MessageAdapter extends ListAdapter<MessageBean.Bean> {
		
		public MessageAdapter(List<MessageBean.Bean> messages) {
			super(messages);
		}

		@Override
		public View createItemView(int position, View convertView) {
			MessageHolder messageHolder;
			if (convertView == null) {
				convertView = View.inflate(MessageActivity.this, R.layout.message_list_item, null);
				messageHolder = new MessageHolder();
				// The holder is attached before its fields are set; both refer to the same object,
				// so the order does not matter.
				convertView.setTag(messageHolder);
				messageHolder.title = (TextView) convertView.findViewById(R.id.message_title);
				messageHolder.date = (TextView) convertView.findViewById(R.id.message_date);
				messageHolder.describe = (TextView) convertView.findViewById(R.id.message_describe);
			} else {
				messageHolder = (MessageHolder) convertView.getTag();
			}
			
			MessageBean.Bean bean = getItem(position);
			// Each field is cleared when empty, so a recycled row does not keep text from an
			// earlier message.
			if (!TextUtils.isEmpty(bean.name)) {
				messageHolder.title.setText(bean.name);
			} else {
				messageHolder.title.setText("");
			}
			// Only an all-digit time is formatted. It is read as seconds and scaled to
			// milliseconds, so 60 becomes Date(60000), formatted in the device's default time
			// zone. Any other value clears the date text.
			if (!TextUtils.isEmpty(bean.time) && TextUtils.isDigitsOnly(bean.time)) {
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				long seconds = Long.parseLong(bean.time);
				String time = formatter.format(new Date(seconds * 1000));
				messageHolder.date.setText(time);
			} else {
				messageHolder.date.setText("");
			}
			if (!TextUtils.isEmpty(bean.content)) {
				messageHolder.describe.setText(bean.content);
			} else {
				messageHolder.describe.setText("");
			}
			return convertView;
		}
	}
	
}
