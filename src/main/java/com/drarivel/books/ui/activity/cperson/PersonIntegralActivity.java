/*
 * Shows the member's points total and links to the points detail, rules and exchange screens.
 * onCreate builds the title bar, finds the three rows and the total text, binds the row clicks,
 * and then posts a points query to apiClient with the stored member number under integralTag. The
 * reply comes back through onResult or onFailure. Both act only when the tag matches, and they
 * update the total and dismiss the progress dialog.
 */
package com.drarivel.books.ui.activity.cperson;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.drarivel.books.R;
import com.drarivel.books.base.BaseActivity;
import com.drarivel.books.entity.gson.NewNumberBean;
import com.drarivel.books.ui.activity.IntegralActivity;
import com.drarivel.books.ui.activity.IntegralRuleActivity;
import com.drarivel.books.ui.activity.JiFenDetails;
import com.drarivel.books.util.PreferenceStore;

/**
 * 用户中心积分管理
 */
public class PersonIntegralActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backImage;                        //返回键
    private TextView titleView;                         //标题

    private RelativeLayout detailsLayout;               //积分明细
    private RelativeLayout ruleLayout;                  //积分规则
    private RelativeLayout goodsLayout;                 //积分物品兑换

    private TextView moneyText;                         //积分数

    //Http Handler
    private String integralTag = "integral_query";      //查询积分

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_integral_activity);

        initTitleBar();
        initViews();
        bindClicks();

        PreferenceStore preferences = new PreferenceStore(this);
        RequestParams params = new RequestParams();
        // The member number comes from PreferenceStore with an empty default, so the request is
        // still sent, with an empty memberNo, when none is stored.
        params.addBodyParameter("memberNo", preferences.getString("key.account.mumber.number", ""));
        apiClient.queryLatestPoints(params, integralTag, this);
    }

    /**
     * 标题栏初始化
     */
    private void initTitleBar(){
        backImage = (ImageView) findViewById(R.id.back_image);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("我的积分");

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 初始化
     */
    private void initViews(){
        detailsLayout = (RelativeLayout) findViewById(R.id.ji_fen_details);
        ruleLayout = (RelativeLayout) findViewById(R.id.ji_fen_rule);
        goodsLayout = (RelativeLayout) findViewById(R.id.ji_fen_goods);
        moneyText = (TextView) findViewById(R.id.tv_book_money);
    }

    /**
     * 事件绑定
     */
    private void bindClicks(){
        detailsLayout.setOnClickListener(this);
        ruleLayout.setOnClickListener(this);
        goodsLayout.setOnClickListener(this);
    }

    @Override
    public void onResult(Object result, String tag) {
        // The tag ties a reply to this screen's query, and replies under other tags are ignored.
        if (integralTag.equals(tag)) {
            if (result != null) {
                // A result under this tag is cast to NewNumberBean. The total changes only when
                // success is true and rows.jifen is non-empty; for example, "120" shows as
                // "120积分". Otherwise the layout's default text stays.
                NewNumberBean numberBean = (NewNumberBean) result;
                if (numberBean.success) {
                    if (!TextUtils.isEmpty(numberBean.rows.jifen)) {
                        moneyText.setText(numberBean.rows.jifen + "积分");
                    }
                }
            }
            // This runs for every reply under this tag, including a null or unsuccessful one, so
            // the dialog is dismissed either way.
            dismissProgressDialog();
        }
    }

    @Override
    public void onFailure(String tag) {
        // Only a failure of this screen's request dismisses the dialog.
        if (integralTag.equals(tag)) {
            dismissProgressDialog();
        }
    }

    @Override
    public void onClick(View v) {
        // Each row starts its own screen with a plain Intent and passes no extras.
        switch (v.getId()){
            //明细
            case R.id.ji_fen_details:
                startActivity(new Intent(this, JiFenDetails.class));
                break;
            //规则
            case R.id.ji_fen_rule:
                startActivity(new Intent(this, IntegralRuleActivity.class));
                break;
            //物品兑换
            case R.id.ji_fen_goods:
                startActivity(new Intent(this, IntegralActivity.class));
                break;
        }
    }
}
