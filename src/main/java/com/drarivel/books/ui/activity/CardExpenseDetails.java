/*
 * Loads a paged list of card transaction records for the logged-in member and lets the user ask
 * for a mailed invoice for one record. onCreate requests page 1 through loadRecords, which picks
 * one of two apiClient queries by the "isbookcard" intent flag. Replies arrive asynchronously in
 * onResult and onFailure, told apart by request tag. The first successful page creates the rows
 * list and the adapter, and onLoadMore pages are appended to that same list. Tapping a row's
 * invoice icon opens showInvoiceDialog, which posts a postage payment under its own tag.
 */
package com.drarivel.books.ui.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.drarivel.books.R;
import com.drarivel.books.base.BaseActivity;
import com.drarivel.books.base.ListAdapter;
import com.drarivel.books.cache.NetworkUtils;
import com.drarivel.books.entity.gson.ChongBean;
import com.drarivel.books.entity.gson.JifenListInfo;
import com.drarivel.books.util.CommonUtils;
import com.drarivel.books.util.PreferenceStore;
import com.drarivel.books.widget.MyListView;
import com.drarivel.books.widget.swiperefresh.SwipeRefreshLayout;

import java.util.List;

/**
 * 卡消费明细页面
 */
public class CardExpenseDetails extends BaseActivity implements SwipeRefreshLayout.OnLoadListener {

    //返回控件
    private ImageView backImage;
    //标题文字
    private TextView titleText;

    /**
     * Each tag marks which request a shared callback is answering: the first page, a pull-up page,
     * or the postage payment.
     */
    private String cardRequestTag = "card_request";
    private String moreCardRequestTag = "more_card_request";
    private SwipeRefreshLayout swipeRefresh;
    private MyListView listView;
    private TextView emptyText;       //空view
    /**
     * Created only once the first page returns rows, so a pull-up before that has no adapter to
     * notify.
     */
    private CardExpenseDetailAdapter adapter;
    //是否是书卡
    private boolean isBookCard;
    //请求的页码
    private int pageIndex = 1;
    /**
     * Shared with the adapter, which renders this exact list; later pages are added into it rather
     * than replacing it.
     */
    private List<JifenListInfo.RowsBean> rows;
    private String payPostageTag = "pay_postage";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reading the flag before loadRecords matters, because loadRecords uses it to choose the
        // endpoint.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_details);
        isBookCard = getIntent().getBooleanExtra("isbookcard", false);
        initViews();
        initSwipeRefresh();
        //加载数据
        loadRecords(cardRequestTag);
        // The dialog is shown after the request is sent; onResult or onFailure for the first-page
        // tag dismisses it.
        if (NetworkUtils.isNetworkAvailable(this)) {
            showProgressDialog("");
        }
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        backImage = (ImageView) findViewById(R.id.back_image);
        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText("");
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 初始化上拉加载
     */
    private void initSwipeRefresh() {
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        // 只允许从底部上拉
        swipeRefresh.setMode(SwipeRefreshLayout.Mode.PULL_FROM_END);
        swipeRefresh.setLoadNoFull(false);
        swipeRefresh.setOnLoadListener(this);
        listView = (MyListView) findViewById(R.id.card_listview);
        emptyText = (TextView) findViewById(R.id.text_empty);
    }

    /**
     * 展示邮寄发票的dialog
     *
     * @param money 消费金额，决定邮费（为空时按不满500元算）
     */
    private void showInvoiceDialog(final String money) {
        // The dialog is built and shown before its inner views are looked up; they already exist
        // because the layout was inflated first.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        //引入自定义的dialog布局
        View layout = View.inflate(this, R.layout.qu_fa_piao, null);
        final AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.setView(layout, 0, 0, 0, 0);
        alertDialog.show();
        final EditText addressEdit = (EditText) layout.findViewById(R.id.fa_piao_address);
        Button commitButton = (Button) layout.findViewById(R.id.you_ji_fa_piao);
        Button cancelButton = (Button) layout.findViewById(R.id.cancel);
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String addressText = addressEdit.getText().toString().trim();
                // A blank or whitespace-only address shows a toast and leaves the dialog open.
                if (TextUtils.isEmpty(addressText)) {
                    CommonUtils.showToast(CardExpenseDetails.this, "发票地址不能为空");
                } else {
                    RequestParams params = new RequestParams();
                    // The member number comes from preferences and is empty when it has never been
                    // saved.
                    params.addBodyParameter("memberNo", new PreferenceStore(CardExpenseDetails.this).getString("key.account.mumber.number", ""));
                    params.addBodyParameter("fpAddr", addressText);

                    // Math.abs makes the sign irrelevant, so a record of "-650.5" counts as 650.5,
                    // is not under 500, and sends payMoney "0". An empty money takes the under-500
                    // branch, while non-numeric text makes Float.parseFloat throw a
                    // NumberFormatException.
                    if (TextUtils.isEmpty(money) || Math.abs(Float.parseFloat(money)) < 500) {
                        if (addressText.contains("")) {
                            params.addBodyParameter("payMoney", "8");
                        } else {
                            params.addBodyParameter("payMoney", "12");
                        }
                    } else {
                        params.addBodyParameter("payMoney", "0");
                    }

                    // The reply comes back to onResult under payPostageTag.
                    apiClient.payPrepaid(params, payPostageTag, CardExpenseDetails.this);

                    if (NetworkUtils.isNetworkAvailable(CardExpenseDetails.this)) {
                        showProgressDialog("");
                    }
                    // The dialog closes as soon as the request is sent, without waiting for the
                    // reply.
                    alertDialog.cancel();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
            }
        });
    }

    /**
     * json请求成功的结果回调
     */
    @Override
    public void onResult(Object result, String requestTag) {
        if (cardRequestTag.equals(requestTag)) {//初次加载数据
            if (result != null) {
                JifenListInfo info = (JifenListInfo) result;
                if (info.success) {
                    // A non-empty first page sets pageIndex to 2, so the next pull-up asks for
                    // page 2. An empty page only reveals the empty-state text.
                    if (info.rows != null && info.rows.size() > 0) {
                        rows = info.rows;
                        adapter = new CardExpenseDetailAdapter(rows);
                        listView.setAdapter(adapter);
                        pageIndex = 2;
                    } else {
                        emptyText.setVisibility(View.VISIBLE);
                    }
                }
                // The server message is shown whenever a result object arrives, whether or not
                // success is set.
                CommonUtils.showToast(this, info.message);
            }
            // Dismissed even when result is null, so the first-load spinner does not stay up.
            dismissProgressDialog();
        }
        if (moreCardRequestTag.equals(requestTag)) {//加载更多数据
            if (result != null) {
                JifenListInfo info = (JifenListInfo) result;
                if (info.success) {//是否成功拿到数据

                    if (info.rows != null && info.rows.size() > 0) {
                        // Appending into the list the adapter already holds is what makes
                        // notifyDataSetChanged show the new rows. pageIndex moves up only after a
                        // non-empty page, so after page 2 arrives the next request is for page 3.
                        rows.addAll(info.rows);
                        adapter.notifyDataSetChanged();
                        pageIndex++;
                    } else {
                        // An empty page stops the loading indicator and returns early, skipping
                        // the server message. pageIndex stays the same, so a later pull asks for
                        // the same page again.
                        swipeRefresh.setLoading(false);
                        CommonUtils.showToast(this, "");
                        return;
                    }
                }
                CommonUtils.showToast(this, info.message);
                swipeRefresh.setLoading(false);
            }
        }
        if (payPostageTag.equals(requestTag)) {
            if (result != null) {
                ChongBean bean = (ChongBean) result;
                if (bean.success) {
                    CommonUtils.showToast(CardExpenseDetails.this, "支付邮费成功");
                } else {
                    CommonUtils.showToast(CardExpenseDetails.this, "");
                }
            }
            dismissProgressDialog();
        }
    }

    @Override
    public void onFailure(String requestTag) {
        // A failure on any of the three tags resets both the pull-up indicator and the progress
        // dialog, whichever one was in use.
        if (cardRequestTag.equals(requestTag) || moreCardRequestTag.equals(requestTag) || payPostageTag.equals(requestTag)) {
            CommonUtils.showToast(CardExpenseDetails.this, "");
            swipeRefresh.setLoading(false);
            dismissProgressDialog();
        }
    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadMore() {
        loadRecords(moreCardRequestTag);
    }

    /**
     * 加载卡消费明细数据
     */
    private void loadRecords(String requestTag) {
        RequestParams params = new RequestParams();
        // Ten records are requested per page, and page is the current pageIndex, which is 1 until
        // the first page succeeds.
        params.addBodyParameter("memberNo", new PreferenceStore(this).getString("key.account.mumber.number", ""));
        //每页条数
        params.addBodyParameter("rows", "10");
        //页码
        params.addBodyParameter("page", pageIndex + "");

        // Both endpoints report back to this activity under the tag passed in, so onResult treats
        // them the same way.
        if (isBookCard) {
            apiClient.queryBorrowRecords(params, requestTag, this);
        } else {
            apiClient.queryConsumeRecords(params, requestTag, this);
        }
    }

    /**
     * 卡消费明细适配器
     */
    class CardExpenseDetailAdapter extends ListAdapter<JifenListInfo.RowsBean> {

        public CardExpenseDetailAdapter(List<JifenListInfo.RowsBean> datas) {
            super(datas);
        }

        @Override
        public View createItemView(int position, View convertView) {
            DetailViewHolder holder = null;
            // A new view is inflated and its holder cached in the tag only when the list offers no
            // recycled view; otherwise the cached holder is reused.
            if (convertView == null) {
                convertView = View.inflate(CardExpenseDetails.this, R.layout.card_detail_item, null);
                holder = new DetailViewHolder();
                convertView.setTag(holder);

                holder.payTypeText = (TextView) convertView.findViewById(R.id.card_pay_type);
                holder.payTimeText = (TextView) convertView.findViewById(R.id.card_pay_time);
                holder.payMoneyText = (TextView) convertView.findViewById(R.id.card_pay_money);
                holder.invoiceIcon = (ImageView) convertView.findViewById(R.id.card_fa_piao);
            } else {
                holder = (DetailViewHolder) convertView.getTag();
            }
            final JifenListInfo.RowsBean item = getItem(position);
            // The name decides the row label, whether the invoice icon shows, and whether the
            // amount gets a sign. When the name is empty, only the label is reset, so a recycled
            // view keeps the icon state and amount it had before.
            if (!TextUtils.isEmpty(item.name)) {
                holder.payTypeText.setText(item.name);
                if(item.name.contains("")||item.name.contains("")){
                    holder.invoiceIcon.setVisibility(View.VISIBLE);
                }else{
                    holder.invoiceIcon.setVisibility(View.INVISIBLE);
                }
                if (item.name.contains("") && !TextUtils.isEmpty(item.number)) {
                    holder.payMoneyText.setText("+" + item.number);
                }
                // If both checks match, this later one runs last, so the minus sign is what
                // remains.
                if (item.name.contains("") && !TextUtils.isEmpty(item.number)) {
                    holder.payMoneyText.setText("-" + item.number);
                }
            } else {
                holder.payTypeText.setText("");
            }
            if (!TextUtils.isEmpty(item.time)) {
                holder.payTimeText.setText(item.time);
            } else {
                holder.payTimeText.setText("");
            }

            // The listener is set again on every bind so that it captures this position's item.
            // That row's number becomes the money that decides postage in showInvoiceDialog.
            holder.invoiceIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showInvoiceDialog(item.number);
                }
            });
            return convertView;
        }
    }

    /**
     * Cached in each row view's tag so that binding does not repeat the findViewById lookups.
     */
    class DetailViewHolder {
        TextView payTypeText;
        TextView payTimeText;
        TextView payMoneyText;
        ImageView invoiceIcon;
    }
}
