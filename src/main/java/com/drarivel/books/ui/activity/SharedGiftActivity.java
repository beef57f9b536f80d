/*
 * Shows how many people the stored member has recommended and the rules for recommendation gifts.
 * onCreate builds the title and views, then loadGiftRule posts the member number under
 * giftRuleTag. onResult turns the '#'-separated rule string into one padded TextView per non-empty
 * segment inside descLayout and toasts the server message, while onFailure toasts a generic error.
 * Both paths dismiss the progress dialog, which is shown only when a network is available.
 */
package com.drarivel.books.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.drarivel.books.R;
import com.drarivel.books.base.BaseActivity;
import com.drarivel.books.cache.NetworkUtils;
import com.drarivel.books.entity.gson.RecommendGiftBean;
import com.drarivel.books.util.CommonUtils;
import com.drarivel.books.util.PreferenceStore;

/***
 * 推荐礼物
 */
public class SharedGiftActivity extends BaseActivity {

    private ImageView backImage;
    private TextView titleView;

    private TextView personCountView;//当前暂推荐人数
    private LinearLayout descLayout;//规则说明

    /**
     * The callbacks act only on replies with this tag; SharedActivity calls the same
     * getRecommendGifts with its own tag.
     */
    private String giftRuleTag = "gift_rule";//规则说明

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shared_gift);
        initTitle();
        initViews();
        loadGiftRule();
    }

    private void loadGiftRule() {
        RequestParams params = new RequestParams();
        // The member number is read from the same preference key that SharedActivity uses.
        String memberNo = new PreferenceStore(SharedGiftActivity.this).getString("key.account.mumber.number","");
        params.addBodyParameter("memberNo", memberNo);
        apiClient.getRecommendGifts(params, giftRuleTag, this);
        if(NetworkUtils.isNetworkAvailable(SharedGiftActivity.this)){
            showProgressDialog("");
        }
    }

    private void initTitle() {
        backImage = (ImageView) findViewById(R.id.back_image);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("推荐礼品");
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedGiftActivity.this.finish();
            }
        });
    }

    private void initViews() {
        personCountView = (TextView) findViewById(R.id.text_person);
        descLayout = (LinearLayout) findViewById(R.id.text_des);
    }

    @Override
    public void onResult(Object result, String tag) {
        if(giftRuleTag.equals(tag)){
            if(result!=null){
                RecommendGiftBean giftBean = (RecommendGiftBean)result;
                if(giftBean.success){
                    if(giftBean.rows!=null) {
                        RecommendGiftBean.RowsBean rows = giftBean.rows;
                        if (!TextUtils.isEmpty(rows.ytj)) {
                            // The count gets a suffix, so a ytj of "3" shows as "3人".
                            personCountView.setText(rows.ytj + "人");
                        }

                        if (!TextUtils.isEmpty(rows.des)) {
                            try {
                                // For example, "rule one##rule two#" splits into "rule one", "",
                                // "rule two", because String.split drops trailing empty strings.
                                // The empty middle piece is skipped below, which gives two rows.
                                String[] ruleLines = rows.des.split("#");
                                for (int i = 0; i < ruleLines.length; i++) {
                                    if (!TextUtils.isEmpty(ruleLines[i])) {
                                        TextView textView = new TextView(SharedGiftActivity.this);
                                        textView.setText(ruleLines[i]);
                                        // A line spacing multiplier of 1.4, with 10dp of
                                        // horizontal and 5dp of vertical padding converted to
                                        // pixels.
                                        textView.setLineSpacing(1.0f, 1.4f);
                                        textView.setPadding(CommonUtils.dpToPx(10.0F), CommonUtils.dpToPx(5.0F), CommonUtils.dpToPx(10.0F), CommonUtils.dpToPx(5.0F));
                                        // Rows are appended to whatever descLayout already holds;
                                        // nothing clears it first.
                                        descLayout.addView(textView);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }
                // The server message is toasted for every non-null reply, whether or not success
                // is set.
                CommonUtils.showToast(SharedGiftActivity.this,giftBean.message);
            }
            dismissProgressDialog();
        }
    }

    @Override
    public void onFailure(String tag) {
        if(giftRuleTag.equals(tag)){
            // Only failures under this screen's tag show the toast and dismiss the dialog.
            CommonUtils.showToast(SharedGiftActivity.this,"请求出错");
            dismissProgressDialog();
        }
    }
}
