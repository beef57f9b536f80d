/*
 * Shows the book card screen. onCreate inflates the layout, fills the title-bar fields and then
 * the balance fields, and only then attaches this activity as the click listener, since
 * bindListeners dereferences the fields those two methods set. Only the back image acts, by
 * finishing the activity. The network callbacks are left empty.
 */
package com.drarivel.books.ui.activity.cperson;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivel.books.R;
import com.drarivel.books.base.BaseActivity;

/**
 * Book card screen
 */
public class PersonBookActivity extends BaseActivity implements View.OnClickListener {

	private ImageView backImage;

	private TextView titleText;

	private TextView rightTitleText;

	private TextView bookMoneyText;

	private Button rechargeButton;

	private Button boundCardButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.account_book_activity);

		initTitleBar();

		initBalanceViews();

		bindListeners();

	}

	private void initTitleBar() {
		backImage = (ImageView) findViewById(R.id.back_image);
		titleText = (TextView) findViewById(R.id.tv_title);
		rightTitleText = (TextView) findViewById(R.id.tv_title_right);
		rightTitleText.setText("余额明细");
		rightTitleText.setVisibility(View.VISIBLE);
		titleText.setText("图书卡");

	}

	private void initBalanceViews() {
		bookMoneyText = (TextView) findViewById(R.id.tv_book_money);
		rechargeButton = (Button) findViewById(R.id.btn_recharge_book);
		boundCardButton = (Button) findViewById(R.id.btn_bound_book);
	}

	private void bindListeners() {
		backImage.setOnClickListener(this);
		rightTitleText.setOnClickListener(this);
		rechargeButton.setOnClickListener(this);
		boundCardButton.setOnClickListener(this);
	}

	@Override
	public void onResult(Object result, String tag) {

	}

	@Override
	public void onClick(View v) {
		// The right title, recharge and bind buttons also send their clicks here, but they match
		// no case, so nothing happens for them.
		switch (v.getId()) {
		case R.id.back_image:
			finish();
			break;
		}

	}

	@Override
	public void onFailure(String tag) {
	}

}
