/*
 * Shows two privilege cards and fetches the member's current privilege level to decide which card
 * may be flipped. onCreate reads the stored member number and sends it with the privilege request
 * under requestTag. onResult then reads the reply's dj text to set pointsPrivilege. onClick lets
 * the first card flip only while pointsPrivilege is true and the second only while it is false,
 * and shows a toast otherwise. Each flip turns its card half a turn over one second, then swaps it
 * for its hidden back layout.
 */
package com.drarivel.books.ui.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.drarivel.books.R;
import com.drarivel.books.base.BaseActivity;
import com.drarivel.books.cache.NetworkUtils;
import com.drarivel.books.entity.gson.TqBean;
import com.drarivel.books.util.CommonUtils;
import com.drarivel.books.util.PreferenceStore;

/**
 * 我的特权
 */
public class MyPrivilegeActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView backImage;///<返回按钮
	private TextView titleView; ///<标题
	private RelativeLayout privilege1Layout;///<积分特权
	private RelativeLayout privilegeTestLayout;
	private RelativeLayout privilege2Layout; ///<黑卡特权
	private RelativeLayout privilegeTest2Layout;
	private TextView describeView;	///<特权描述
	private TextView describeView2;	///<特权描述
	/**
	 * onResult and onFailure compare against this tag, so they handle only replies to this
	 * activity's privilege request.
	 */
	private String requestTag = "current_privilege"; ///<请求id
	/**
	 * Starts true, so before a reply arrives, or when dj names neither level, only the first card
	 * can flip. True unlocks the first card and false unlocks the second.
	 */
	private  boolean pointsPrivilege = true;///<卡片是否可以翻转

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_privilege);
		initTitleBar();
		initViews();
		final RequestParams params = new RequestParams();
		PreferenceStore preferences = new PreferenceStore(
				this);
		// An empty string is sent as the member number when nothing is stored under this key.
		String memberNo = preferences.getString("key.account.mumber.number", "");
		params.addBodyParameter("memberNo", memberNo);
		// The reply comes back through onResult or onFailure, tagged with requestTag.
		apiClient.getPrivilege(params, requestTag, this);
		// The progress dialog is shown only when a network is available; onResult and onFailure
		// dismiss it for this tag.
		if (NetworkUtils.isNetworkAvailable(this)) {
			showProgressDialog("");
		}
	}

	private void initTitleBar() {
		backImage = (ImageView) findViewById(R.id.back_image);
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("我的特权");
		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyPrivilegeActivity.this.finish();
			}
		});

	}
    /*初始化页面*/
	private void initViews() {
		privilege1Layout = (RelativeLayout) findViewById(R.id.rela_privilege1);
		privilege2Layout = (RelativeLayout) findViewById(R.id.rela_privilege2);
		privilegeTestLayout = (RelativeLayout) findViewById(R.id.privilege_test);
		privilegeTest2Layout = (RelativeLayout) findViewById(R.id.privilege_test2);
		privilege1Layout.setOnClickListener(this);
		privilege2Layout.setOnClickListener(this);
		describeView = (TextView) findViewById(R.id.text_decrible);
		describeView2 = (TextView) findViewById(R.id.text_decrible);

	}
    /*第一个卡*/
	private void animateFirstCard() {
		ObjectAnimator objectAnimator = ObjectAnimator
				.ofFloat(privilege1Layout, "rotationY", 0f, 180f);
		objectAnimator.setDuration(1000);
		objectAnimator.start();
		objectAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				privilegeTestLayout.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// At the end the back layout takes the turned card's place; the card is hidden
				// rather than rotated back.
				privilegeTestLayout.setVisibility(View.VISIBLE);
				privilege1Layout.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});

	}
	/*第二个卡*/
	private void animateSecondCard() {
		// Same half-turn flip as the first card, and it also fades the first card out over the
		// same second, and keeps it faded.
		ObjectAnimator objectAnimator = ObjectAnimator
				.ofFloat(privilege2Layout, "rotationY", 0f, 180f);
		objectAnimator.setDuration(1000);
		objectAnimator.start();
		AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
		fadeOut.setDuration(1000);
		// The fade changes only how the view is drawn, so the first card stays VISIBLE and still
		// receives taps while transparent.
		fadeOut.setFillAfter(true);
		privilege1Layout.startAnimation(fadeOut);
		objectAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				privilegeTest2Layout.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				privilegeTest2Layout.setVisibility(View.VISIBLE);
				privilege2Layout.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});

	}

	@Override
	public void onClick(View view) {
		// Both cards share this listener, and the tapped view's id selects which card is handled.
		switch (view.getId()) {
		case R.id.rela_privilege1:
			if (pointsPrivilege) {
				animateFirstCard();
			}else {
				CommonUtils.showToast(this,"当前等级不能查看");
			}

			break;
		case R.id.rela_privilege2:
			// The second card needs the opposite state: it flips only once a reply has set
			// pointsPrivilege to false.
			if (!pointsPrivilege) {
				animateSecondCard();
			}else {
				CommonUtils.showToast(this,"当前等级不能查看");
			}
			break;
		}
	}

	@Override
	public void onResult(Object result, String tag) {
		if (requestTag.equals(tag)) {
			if (result != null) {
				TqBean tqBean = (TqBean) result;
				if (tqBean != null && tqBean.success) {
					if (tqBean.rows != null
							&& !TextUtils.isEmpty(tqBean.rows.dj)) {
						// The two checks are separate. If dj contains both words, the later check
						// wins and pointsPrivilege ends false; if it contains neither, the
						// previous value is kept.
						if (tqBean.rows.dj.contains("积分")) {
							pointsPrivilege = true;
						}
						if (tqBean.rows.dj.contains("黑卡")) {
							pointsPrivilege = false;
						}
					}
				}
				// The server's message is toasted for every non-null reply, whether or not success
				// is set.
				CommonUtils.showToast(this, tqBean.message);
			}
			// Dismissed for any reply with this tag, including a null result.
			dismissProgressDialog();
		}

	}

	@Override
	public void onFailure(String tag) {
		if (requestTag.equals(tag)) {
			CommonUtils.showToast(this, "请求错误");
			dismissProgressDialog();
		}

	}
}
