/*
 * Fetches the points rules and shows them as one styled block of text in a list. onCreate sends
 * the request with empty parameters. onResult takes the des text of the first row and wraps it in
 * RuleTextAdapter, a one-row adapter that builds its TextView in code.
 */
package com.drarivel.books.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.drarivel.books.R;
import com.drarivel.books.base.BaseActivity;
import com.drarivel.books.cache.NetworkUtils;
import com.drarivel.books.entity.gson.JifenRule;
import com.drarivel.books.util.CommonUtils;

import java.util.ArrayList;

/**
 * 积分规则
 * 
 *
 */
public class IntegralRuleActivity extends BaseActivity {
	
	private ImageView backImage;//标题栏返回
	private TextView titleView;//标题栏文本
	private ListView listView;
	
	private String requestTag = "rule_requset";

	private ArrayList<String> rules = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integral_rule);
		initTitleBar();
		listView = (ListView) findViewById(R.id.rule_listview);
		listView.setDivider(null);
		RequestParams params = new RequestParams();
		apiClient.getPointRules(params, requestTag, this);
		if (NetworkUtils.isNetworkAvailable(this)) {
			showProgressDialog("");
		}
	}

	// 初始化标题
	private void initTitleBar() {
		backImage = (ImageView) findViewById(R.id.back_image);
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("积分规则");
		backImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	public void onResult(Object response, String tag) {
		// The server message is toasted for any non-null response, whether or not success is true.
		// The list gets an adapter only when success is true and the first row has non-empty text.
		if (requestTag.equals(tag)) {
			if (response != null) {
				JifenRule jifenRule = (JifenRule) response;
				if (jifenRule.success && jifenRule.rows != null && jifenRule.rows.size() > 0) {
					if (!TextUtils.isEmpty(jifenRule.rows.get(0).des)) {
						RuleTextAdapter adapter = new RuleTextAdapter(jifenRule.rows.get(0).des);
						listView.setAdapter(adapter);
					}
				}
				CommonUtils.showToast(this, jifenRule.message);
			}
			dismissProgressDialog();
		}
	}

	@Override
	public void onFailure(String tag) {
		// Only this request's failure closes the dialog, and no message is shown to the user.
		if (requestTag.equals(tag)) {
			dismissProgressDialog();
		}
	}
	
	class RuleTextAdapter extends BaseAdapter {
		
		private String text;
		
		public RuleTextAdapter(String text) {
			this.text = text;
		}

		@Override
		public int getCount() {
			// Always one row, which holds the whole rules text.
			return 1;
		}

		@Override
		public Object getItem(int position) {
			// No item object is exposed; getView reads the text field directly.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView text;
			if (convertView == null) {
				text = new TextView(IntegralRuleActivity.this);
			} else {
				text = (TextView) convertView;
			}
			// The style is reapplied on every call, so a recycled view looks the same as a new
			// one. Padding is 10dp left and right and 7dp top and bottom, converted to pixels.
			text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			text.setTextColor(Color.DKGRAY);
			text.setPadding(CommonUtils.dpToPx(10), CommonUtils.dpToPx(7), CommonUtils.dpToPx(10), CommonUtils.dpToPx(7));
			// Adds 1.5 pixels to each line and multiplies the line height by 1.5.
			text.setLineSpacing(1.5f, 1.5f);
			text.setText(this.text);
			return text;
		}
		
	}
	
}
