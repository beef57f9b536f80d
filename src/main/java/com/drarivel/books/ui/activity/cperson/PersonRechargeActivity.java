/*
 * Shows a static recharge screen: onCreate inflates the layout and sets the title text, and the
 * screen makes no network calls and handles no input.
 */
package com.drarivel.books.ui.activity.cperson;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivel.books.R;
import com.drarivel.books.base.BaseActivity;

/**
 * 用户中心 充值
 */
public class PersonRechargeActivity extends BaseActivity{
    private ImageView backImage;                        //返回键
    private TextView titleView;                         //标题

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_recharge_activity);

        initTitleBar();
    }

    /**
     * 标题栏初始化
     */
    private void initTitleBar(){
        backImage = (ImageView) findViewById(R.id.back_image);
        titleView = (TextView) findViewById(R.id.tv_title);
        // No requests are made here, so onResult and onFailure are left empty.
        titleView.setText("消费卡充值");
    }

    @Override
    public void onResult(Object result, String tag) {
    }

    @Override
    public void onFailure(String tag) {
    }
}
