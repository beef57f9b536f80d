/*
 * Test screen that opens RangingActivity with the text of two fields as string extras id and
 * fromWeb under request code 100, then shows the toWeb string it returns.
 */
package com.drarivel.books.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.drarivel.books.R;
import com.solbetia.indoorlibrary.RangingActivity;

public class TestGprsActivity extends Activity {

	private Button callButton;
	private TextView toWebText;
	private TextView tempWebText;
	private EditText detailIdEdit;
	private EditText fromWebEdit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_text_gprs);

		callButton = (Button) findViewById(R.id.call_button);
		toWebText = (TextView) findViewById(R.id.tv_toweb);
		tempWebText = (TextView) findViewById(R.id.tv_tempWeb);
		detailIdEdit = (EditText) findViewById(R.id.editText_detailid);
		fromWebEdit = (EditText) findViewById(R.id.editText_fromweb);
		
		callButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				startRanging();
			}
		});
	}

	private void startRanging(){
		Intent intent = new Intent(this , RangingActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("id", detailIdEdit.getText().toString());
		bundle.putString("fromWeb", fromWebEdit.getText().toString());
		intent.putExtras(bundle);
		// Request code 100 is the only one onActivityResult acts on.
		startActivityForResult(intent, 100);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// 返回键退出时没有返回数据
		if(requestCode == 100 && data != null && data.getExtras() != null){
			Bundle bundle = data.getExtras();
			// A result without the toWeb key passes null, which leaves the text view empty.
			toWebText.setText(bundle.getString("toWeb"));
		}
		
	}
}
