/*
 * Shows one book's details from a single server request. The launching intent gives a book id and
 * an is_top_info flag; when the flag is set, the request uses another query path and the fixed id
 * "1" in place of the book id. The response is a BooksMonthRanking list, and only its first entry
 * fills the text fields, the HTML description, the cover image and the location tap target. Any
 * result or failure tagged with this screen's TAG dismisses the progress dialog.
 */
package com.drarivel.books.ui.activity;

import com.drarivel.books.cache.ServerConfig;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarivel.books.R;
import com.drarivel.books.base.BaseActivity;
import com.drarivel.books.entity.gson.BooksMonthRanking;
import com.drarivel.books.util.CommonUtils;

/*
 *  图书详情
 */
public class BooksDetailsActivity extends BaseActivity {

    private ImageView backImage;
    private TextView titleView;
    private TextView nameView;
    private TextView priceView;
    private TextView publisherView;
    private TextView addressView;
    private TextView authorView;
    private WebView describeWebView;
    private ImageView iconView;
    private RelativeLayout gprsLayout;

    private boolean isTopInfo;
    private String bookId;
    /**
     * Tags the request so that onResult and onFailure act only on this screen's response.
     */
    private String TAG = BooksDetailsActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_books_details);
        initTitle();
        initViews();

        Intent intent = getIntent();
        if (intent != null) {
            bookId = intent.getStringExtra("book_id");
            // Without an intent, the flag stays false and bookId stays null.
            isTopInfo = intent.getBooleanExtra("is_top_info", false);
        }

        if (isTopInfo) {
            httpHandler = apiClient.getBookDetail(ServerConfig.HOST + ":8083/index.php?c=demo&a=index&s=daxiang&id=", "1", TAG, this);
        } else {
            httpHandler = apiClient.getBookDetail(ServerConfig.HOST + ":8083/index.php?c=demo&a=index&s=tushu&id=", bookId, TAG, this);
        }

        // The dialog is shown only when getBookDetail returns a handler; when it returns null, no
        // dialog is shown.
        if (httpHandler != null) {
            showProgressDialog("");
        }
    }

    private void initTitle() {
        backImage = (ImageView) findViewById(R.id.back_image);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("图书详情");
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initViews() {
        nameView = (TextView) findViewById(R.id.tv_book_name);
        priceView = (TextView) findViewById(R.id.tv_book_price);
        publisherView = (TextView) findViewById(R.id.tv_book_chuban);
        addressView = (TextView) findViewById(R.id.tv_book_address);
        authorView = (TextView) findViewById(R.id.tv_book_author);
        describeWebView = (WebView) findViewById(R.id.tv_book_describe);
        describeWebView.setWebChromeClient(new WebChromeClient());
        iconView = (ImageView) findViewById(R.id.iv_book_icon);
        gprsLayout = (RelativeLayout) findViewById(R.id.rela_book_gprs);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        describeWebView.onPause();
    }

    @Override
    public void onResult(Object data, String tag) {
        if (TAG.equals(tag)) {
            final BooksMonthRanking bean = (BooksMonthRanking) data;
            // A null or empty list fills nothing, but the dialog is still dismissed below.
            if (bean != null && bean.size() > 0) {
                final BooksMonthRanking.BookBean book = bean.get(0);
                if (!TextUtils.isEmpty(book.name)) {
                    nameView.setText(book.name);
                }
                if (!TextUtils.isEmpty(book.jiage)) {
                    priceView.setText("价格：" + book.jiage);
                }
                if (!TextUtils.isEmpty(book.chuban)) {
                    publisherView.setText("出版：" + book.chuban);
                }
                // The code must have at least two characters, so a one-character code leaves the
                // address view untouched.
                if (!TextUtils.isEmpty(book.adds) && book.adds.length() > 1) {
                    // the first character of the shelf code gives the floor
                    String floor = book.adds.substring(0, 1);
                    if ("1".equals(floor)) {
                        addressView.setText("书架位置：一楼" + book.adds + "货架");
                    }
                    // Codes that start with 2 and codes that start with 5 both show the
                    // second-floor text, and any first character other than 1, 2, 3 or 5 leaves
                    // the view unchanged. For example, "312" shows as the third-floor text
                    // followed by the full code "312".
                    if ("2".equals(floor) || "5".equals(floor)) {
                        addressView.setText("书架位置：二楼" + book.adds + "货架");
                    }
                    if ("3".equals(floor)) {
                        addressView.setText("书架位置：三楼" + book.adds + "货架");
                    }
                }
                if (!TextUtils.isEmpty(book.author)) {
                    authorView.setText("作者：" + book.author);
                }
                if (!TextUtils.isEmpty(book.content)) {
                    CommonUtils.loadHtml(describeWebView, book.content);
                }
                // The cover URL joins the host, port 8083 and the book's image path.
                apiClient.displayImage(iconView, ServerConfig.HOST + ":8083" + book.image);
                // The tap target is wired only after a non-empty result, and it passes the raw
                // shelf code, not the floor text, to startRangingActivity.
                gprsLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startRangingActivity(book.adds);
                    }
                });
            }
            dismissProgressDialog();
        }
    }

    @Override
    public void onFailure(String tag) {
        // A failed request toasts a generic error and ends the dialog, and the views keep their
        // layout defaults.
        if (TAG.equals(tag)) {
            CommonUtils.showToast(this, "请求错误");
            dismissProgressDialog();
        }
    }
}
