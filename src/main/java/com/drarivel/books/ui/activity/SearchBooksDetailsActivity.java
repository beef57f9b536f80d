/*
 * Shows the details of one book whose id arrives in the launching intent. onCreate builds the
 * title bar and views, reads the id, and sends the lookup under TAG, so that the shared callbacks
 * onResult and onFailure act only on this screen's reply. onResult fills each text view only from
 * non-empty fields, derives the shelf text from the first character of the location code, loads
 * the cover image and makes the location row open startRangingActivity.
 */
package com.drarivel.books.ui.activity;

import com.drarivel.books.cache.ServerConfig;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarivel.books.R;
import com.drarivel.books.base.BaseActivity;
import com.drarivel.books.cache.NetworkUtils;
import com.drarivel.books.entity.gson.BooksMonthRanking;

/**
 * 图书详情
 */
public class SearchBooksDetailsActivity extends BaseActivity {

    private ImageView backImage;
    private TextView titleView;
    private TextView bookNameView, priceView, publisherView, locationView,
            authorView, describeView;
    private ImageView iconView;
    private RelativeLayout gprsLayout;

    private String bookId;

    /**
     * Replies are matched on this value in both callbacks, so the request and the two checks must
     * keep using the same field.
     */
    private String TAG = SearchBooksDetailsActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_books_details);
        initTitle();
        initViews();
        Intent intent = getIntent();
        if (intent != null) {
            // Without the extra, bookId stays null and is still passed to the request below.
            bookId = intent.getStringExtra("book_id");
        }

        // The request goes out before the progress dialog appears. The dialog is shown only when a
        // network is available, and both onResult and onFailure dismiss it for this TAG.
        apiClient.getBooksByTag(bookId, TAG, this);
        if (NetworkUtils.isNetworkAvailable(SearchBooksDetailsActivity.this)) {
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
                SearchBooksDetailsActivity.this.finish();
            }
        });
    }

    private void initViews() {
        bookNameView = (TextView) findViewById(R.id.tv_book_name);
        priceView = (TextView) findViewById(R.id.search_book_price);
        publisherView = (TextView) findViewById(R.id.search_book_chuban);
        locationView = (TextView) findViewById(R.id.search_book_adds);
        authorView = (TextView) findViewById(R.id.search_book_author);
        describeView = (TextView) findViewById(R.id.tv_search_book_describe);
        iconView = (ImageView) findViewById(R.id.iv_book_icon);
        gprsLayout = (RelativeLayout) findViewById(R.id.rela_book_gprs);
    }

    @Override
    public void onResult(Object result, String tag) {
        if (TAG.equals(tag)) {
            // Only the first book of the reply is shown; a null or empty reply leaves every view
            // at its layout default but still dismisses the dialog.
            final BooksMonthRanking books = (BooksMonthRanking) result;
            if (books != null && books.size() > 0) {
                final BooksMonthRanking.BookBean book = books.get(0);
                if (!TextUtils.isEmpty(book.name)) {
                    bookNameView.setText(book.name);
                }
                if (!TextUtils.isEmpty(book.jiage)) {
                    priceView.setText("价格：" + book.jiage);
                }
                if (!TextUtils.isEmpty(book.chuban)) {
                    publisherView.setText("出版：" + book.chuban);
                }
                // The code needs at least two characters, and its first one picks the floor label:
                // for example "2A3" starts with "2", giving the second-floor label followed by the
                // full "2A3". A leading "5" gets the same label as "2", and any other leading
                // character leaves locationView unchanged.
                if (!TextUtils.isEmpty(book.adds) && book.adds.length() > 1) {
                    String floor = book.adds.substring(0, 1);
                    if ("1".equals(floor)) {
                        locationView.setText("书架位置：一楼" + book.adds + "货架");
                    }
                    if ("2".equals(floor) || "5".equals(floor)) {
                        locationView.setText("书架位置：二楼" + book.adds + "货架");
                    }
                    if ("3".equals(floor)) {
                        locationView.setText("书架位置：三楼" + book.adds + "货架");
                    }
                }
                if (!TextUtils.isEmpty(book.zuozhe)) {
                    authorView.setText("作者：" + book.zuozhe);
                }
                if (!TextUtils.isEmpty(book.miaoshu)) {
                    describeView.setText(book.miaoshu);
                }
                // The image path is appended as given after the port, so book.image must carry its
                // own leading slash: "/img/a.jpg" gives HOST + ":8083/img/a.jpg".
                String imgUrl = ServerConfig.HOST + ":8083" + book.image;
                apiClient.displayImage(iconView, imgUrl);
                // The listener is set only after a non-empty reply, and it captures book, so a
                // click passes the raw location code, not the formatted shelf text.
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
        // Failures under other tags are ignored, so a dialog shown for them stays up.
        if (TAG.equals(tag)) {
            dismissProgressDialog();
        }
    }
}
