/*
 * Recharge screen for one of two card kinds, chosen by an intent extra, which lets the user pick a
 * preset or typed amount and pay through WeChat or Alipay, bind a card by its password, or fill in
 * invoice details. Every server call goes through apiClient with a string tag and comes back
 * through onResult or onFailure, which tell the calls apart by that tag. Payment runs in two
 * steps: a prepare call returns pay parameters and the payment app is launched with them. Then a
 * success signal, either a broadcast for WeChat or a handler message for Alipay, triggers
 * requestRecharge with the amount kept in selectedAmount, whose result updates the shown balance.
 */
package com.drarivel.books.ui.activity.cperson;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.drarivel.books.R;
import com.drarivel.books.base.BaseActivity;
import com.drarivel.books.cache.NetworkUtils;
import com.drarivel.books.entity.gson.BindCardBean;
import com.drarivel.books.entity.gson.ChongBean;
import com.drarivel.books.entity.gson.NewNumberBean;
import com.drarivel.books.entity.gson.WeiXinPay;
import com.drarivel.books.pay.PayConstants;
import com.drarivel.books.pay.PayResultParser;
import com.drarivel.books.pay.PayUtils;
import com.drarivel.books.ui.activity.CardExpenseDetails;
import com.drarivel.books.util.CommonUtils;
import com.drarivel.books.util.PreferenceStore;
import com.drarivel.books.widget.NoScroGridView;

/**
 * 个人中心 -> 充值界面
 */
public class PersonExpenseActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Set only by readIntentMode before any view is built. It picks the title, the invoice rows,
	 * the details screen flag and which balance field is shown.
	 */
	private boolean isBookCard = false;

	private PreferenceStore prefs;

    /**
     * Index into amountOptions of the highlighted grid cell, or -1 when none is chosen and the
     * typed amount is used instead.
     */
    private int selectedIndex = -1;

	private String[] amountOptions = { "100", "200", "300", "500",
			"800", "1000" };

	/**
	 * The request tags below carry each call's identity into onResult and onFailure. Each must
	 * differ from the others, or the two calls would be handled as one.
	 */
	private String balanceRequestTag = "query_current_yue";

	private String bindRequestTag = "bind_card_request";

	private String weixinPrepareTag = "weixin_prepare";

	private String weixinResultTag = "weixin_result";

	private IWXAPI wxApi;

	private String alipayPrepareTag = "ali_prepare";

	private String alipayRequestTag = "ali_Request";

	private ImageView backImage;

	private TextView titleText;

	private TextView rightTitleText;

	private TextView balanceText;

	private RelativeLayout weixinLayout;

	private RelativeLayout alipayLayout;

	private ImageView weixinCheck;

	private ImageView alipayCheck;

	private TextView invoiceLabel;

	private RelativeLayout invoiceLayout1;

	private RelativeLayout invoiceLayout2;

	private ImageView invoiceCheck1;

	private ImageView invoiceCheck2;

	private TextView invoiceInfoText;

	private Button rechargeButton;

	private RelativeLayout bindCardLayout;

	private NoScroGridView amountGrid;

	private EditText otherMoneyEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.account_expense_activity);

		// readIntentMode has to run before initTitleBar and initContentViews, because both branch
		// on isBookCard.
		prefs = new PreferenceStore(this);

		readIntentMode();

		initTitleBar();

		initContentViews();

		bindClickListeners();

		registerWxPayReceiver();

		queryBalance();

		View rootLayout = this.findViewById(R.id.thk_root);
		// A touch on the background hides the soft keyboard. The touch is consumed only when a
		// view has focus and the keyboard was actually hidden.
		rootLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager inputManager = (InputMethodManager) PersonExpenseActivity.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				View focus = PersonExpenseActivity.this.getCurrentFocus();
				return focus != null && inputManager.hideSoftInputFromWindow(
						focus.getWindowToken(), 0);
			}
		});
	}

	private void queryBalance() {
		RequestParams params = new RequestParams();
		// The member number defaults to an empty string when it is not stored, and it is sent as
		// is.
		String memberNo = new PreferenceStore(this).getString(
				"key.account.mumber.number", "");
		params.addBodyParameter("memberNo", memberNo);
		apiClient.queryLatestPoints(params, balanceRequestTag, this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Refreshes the balance when the user comes back to this screen, for example from the
		// details screen or a payment app.
		queryBalance();
	}

	private void readIntentMode() {
		Intent intent = getIntent();
		if (intent != null) {
			// Extra value 1 selects the pick-up card and 2 the book card. Any other value, or a
			// missing extra, leaves the default false.
			int cardType = intent.getIntExtra("name", 0);
			if (cardType == 1) {
				isBookCard = false;
			} else if (cardType == 2) {
				isBookCard = true;
			}
		}
	}

	private void initTitleBar() {
		backImage = (ImageView) findViewById(R.id.back_image);
		titleText = (TextView) findViewById(R.id.tv_title);
		rightTitleText = (TextView) findViewById(R.id.tv_title_right);
		rightTitleText.setText("|  明细");
		rightTitleText.setVisibility(View.VISIBLE);

		titleText.setText(isBookCard ? "图书卡" : "提货卡");

		// Both branches open the same details screen and differ only in the isbookcard flag they
		// pass.
		rightTitleText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = null;
				if (isBookCard) {
					intent = new Intent(PersonExpenseActivity.this,
							CardExpenseDetails.class);
					intent.putExtra("isbookcard", true);
				} else {
					intent = new Intent(PersonExpenseActivity.this,
							CardExpenseDetails.class);
					intent.putExtra("isbookcard", false);
				}
					startActivity(intent);
			}
		});

		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initContentViews() {
		balanceText = (TextView) findViewById(R.id.tv_expense_balance);
		weixinLayout = (RelativeLayout) findViewById(R.id.rela_wei_xin);
		alipayLayout = (RelativeLayout) findViewById(R.id.rela_zhi_fu_bao);
		weixinCheck = (ImageView) findViewById(R.id.iv_wei_xin_checked);
		alipayCheck = (ImageView) findViewById(R.id.iv_zhi_fu_bao_checked);
		invoiceLabel = (TextView) findViewById(R.id.expense_fa_piao);
		invoiceLayout1 = (RelativeLayout) findViewById(R.id.book_fa_piao1);
		invoiceLayout2 = (RelativeLayout) findViewById(R.id.book_fa_piao2);
		invoiceCheck1 = (ImageView) findViewById(R.id.iv_fa_piao_checked);
		invoiceCheck2 = (ImageView) findViewById(R.id.iv_fa_piao_checked2);
		invoiceInfoText = (TextView) findViewById(R.id.book_fa_piao_info);

		// In the pick-up card mode the two invoice rows keep their layout visibility and only the
		// label is hidden. They still receive clicks in bindClickListeners.
		if (isBookCard) {
			invoiceLayout1.setVisibility(View.VISIBLE);
			invoiceLayout2.setVisibility(View.VISIBLE);
		} else {
			invoiceLabel.setVisibility(View.INVISIBLE);
		}

		rechargeButton = (Button) findViewById(R.id.btn_chong_zhi);
		bindCardLayout = (RelativeLayout) findViewById(R.id.btn_bang_ding);
		amountGrid = (NoScroGridView) findViewById(R.id.gv_expense);

		final ExpenseGridAdapter adapter = new ExpenseGridAdapter();
		amountGrid.setAdapter(adapter);
		// Choosing a preset clears focus from the typed-amount field, and that field's focus
		// listener then empties it. The result is that a preset and a typed amount are not both
		// shown at once.
		amountGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
					selectedIndex = position;
				adapter.notifyDataSetChanged();
				otherMoneyEdit.clearFocus();
			}
		});
		otherMoneyEdit = (EditText) findViewById(R.id.other_money);
		// Focusing the field drops any preset selection (selectedIndex -1) and redraws the grid,
		// so the highlight disappears.
		otherMoneyEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					selectedIndex = -1;
					adapter.notifyDataSetChanged();
				} else {
					otherMoneyEdit.setText("");
				}
			}
		});

	}

	private void bindClickListeners() {
		weixinLayout.setOnClickListener(this);
		alipayLayout.setOnClickListener(this);
		invoiceLayout1.setOnClickListener(this);
		invoiceLayout2.setOnClickListener(this);
		rechargeButton.setOnClickListener(this);
		bindCardLayout.setOnClickListener(this);
	}

	/**
	 * Each tag block stands alone and closes the progress dialog even when result is null. The
	 * caller shows that dialog only when the network is up.
	 */
	@Override
	public void onResult(Object result, String tag) {
		if (bindRequestTag.equals(tag)) {
			if (result != null) {
				BindCardBean bean = (BindCardBean) result;
				if (bean.success) {
					if (!TextUtils.isEmpty(bean.rows.ye)) {
						balanceText.setText(bean.rows.ye);
					}
				}
				CommonUtils.showToast(PersonExpenseActivity.this,
						bean.message);
			}
			dismissProgressDialog();
		}

		if (balanceRequestTag.equals(tag)) {
			if (result != null) {
				NewNumberBean bean = (NewNumberBean) result;
				if (bean.success) {
					// The balance query returns both card balances, and the mode picks tsk for the
					// book card or xfk otherwise. An empty value leaves the old text in place.
					if (isBookCard) {
						if (!TextUtils.isEmpty(bean.rows.tsk)) {
							balanceText.setText(bean.rows.tsk);
						}
					} else {
						if (!TextUtils.isEmpty(bean.rows.xfk)) {
							balanceText.setText(bean.rows.xfk);
						}
					}
				}
			}
			dismissProgressDialog();
		}

		// On WeChat prepare success the payment app is launched. The balance changes only later,
		// after the broadcast handled by payResultReceiver.
		if (weixinPrepareTag.equals(tag)) {
			if (result != null) {
				WeiXinPay wp = (WeiXinPay) result;
				startWeixinPay(wp);
			}
			dismissProgressDialog();
		}

		if (weixinResultTag.equals(tag)) {
			if (result != null) {
				ChongBean bean = (ChongBean) result;
				if (bean.success) {
					if (!TextUtils.isEmpty(bean.rows.yue)) {
						balanceText.setText(bean.rows.yue);
					}
				}
				CommonUtils.showToast(PersonExpenseActivity.this,
						bean.message);
			}
			dismissProgressDialog();
		}

		if (alipayPrepareTag.equals(tag)) {
			if (result != null) {
				String orderInfo = (String) result;
				System.out.println(orderInfo);
				startAlipay(orderInfo);
			}
			dismissProgressDialog();
		}

		if (alipayRequestTag.equals(tag)) {
			if (result != null) {
				ChongBean bean = (ChongBean) result;
				if (bean.success) {
					if (!TextUtils.isEmpty(bean.rows.yue)) {
						balanceText
								.setText(bean.rows.yue);
					}
				}
				CommonUtils.showToast(PersonExpenseActivity.this,
						bean.message);
			}
			dismissProgressDialog();
		}
	}

	@Override
	public void onFailure(String resultTag) {
		// Failures for any of the six tags show a generic error toast. Unknown tags are ignored.
		if (bindRequestTag.equals(resultTag)
				|| balanceRequestTag.equals(resultTag)
				|| weixinPrepareTag.equals(resultTag) || weixinResultTag.equals(resultTag)
				|| alipayPrepareTag.equals(resultTag) || alipayRequestTag.equals(resultTag)) {
			CommonUtils.showToast(PersonExpenseActivity.this,
					"请求出错");
			dismissProgressDialog();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The two payment rows toggle their check marks as a pair, and the recharge button reads
		// these visibility states as the chosen method.
		case R.id.rela_wei_xin:
			weixinCheck.setVisibility(View.VISIBLE);
			alipayCheck.setVisibility(View.INVISIBLE);
			break;
		case R.id.rela_zhi_fu_bao:
			alipayCheck.setVisibility(View.VISIBLE);
			weixinCheck.setVisibility(View.INVISIBLE);
			break;
		case R.id.book_fa_piao1:
			// Only the first invoice row opens the details dialog. The second row just moves the
			// check mark.
			invoiceCheck1.setVisibility(View.VISIBLE);
			invoiceCheck2.setVisibility(View.INVISIBLE);
			showInvoiceDialog();
			break;
		case R.id.book_fa_piao2:
			invoiceCheck2.setVisibility(View.VISIBLE);
			invoiceCheck1.setVisibility(View.INVISIBLE);
			break;
		case R.id.btn_chong_zhi:
            // selectedAmount is reset on each press. It stays a field because the later payment
            // callbacks read it after this method returns.
            selectedAmount = 0;
			String otherMoney = otherMoneyEdit.getText().toString()
					.trim();
			if (!TextUtils.isEmpty(otherMoney)) {
				try {
					selectedAmount = Float.parseFloat(otherMoney);
				} catch (NumberFormatException e) {
					// no number (e.g. only "."): no amount, asked for below
				}
			}
            // A request needs either a preset or a typed amount above zero, and then a checked
            // payment method. Otherwise it stops with a toast.
            if ((selectedIndex == -1) && (selectedAmount <= 0)) {
				CommonUtils.showToast(this, "请选择充值金额");
				break;
			} 
            else if ((weixinCheck.getVisibility() == View.INVISIBLE)
					&& (alipayCheck.getVisibility() == View.INVISIBLE)) {
				CommonUtils.showToast(this, "请选择充值方式");
				break;
			}

			if (weixinCheck.getVisibility() == View.VISIBLE) {
                // A preset overrides any typed amount. For example, index 1 gives "200", which
                // becomes 200.0 and is sent as 20000 (hundredths) to the WeChat call.
                if (selectedIndex != -1) {
                    selectedAmount = Float
                            .parseFloat(amountOptions[selectedIndex]);
				}
                // The cast truncates. A typed "12.5" gives 1250.
                int temp = (int) (selectedAmount * 100);
				apiClient.getWeixinPayParams(
						"提货卡充值", temp,
						weixinPrepareTag, this);
				if (NetworkUtils.isNetworkAvailable(this)) {
					showProgressDialog("");
				}
			} else if (alipayCheck.getVisibility() == View.VISIBLE) {
                // Alipay takes the amount as the float itself, not in hundredths.
                if (selectedIndex != -1) {
                    selectedAmount = Float
                            .parseFloat(amountOptions[selectedIndex]);
				}
				apiClient.getAlipaySign(
						"提货卡充值", selectedAmount,
						"给提货卡充值", alipayPrepareTag,
						this);
				if (NetworkUtils.isNetworkAvailable(this)) {
					showProgressDialog("");
				}
			}

			break;
			
		case R.id.btn_bang_ding:
			showBindCardDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * Shows an invoice dialog. Confirm requires both an address and details, and then writes them
	 * joined without a separator into invoiceInfoText. The dialog stays open while either field is
	 * empty.
	 */
	private void showInvoiceDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		View view = View.inflate(this, R.layout.fa_piao_info, null);
		final AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.setView(view, 0, 0, 0, 0);
		dialog.show();
		final EditText addressEdit = (EditText) view
				.findViewById(R.id.fa_piao_address);
		final EditText infoEdit = (EditText) view
				.findViewById(R.id.fa_piao_info);
		Button confirmButton = (Button) view.findViewById(R.id.fa_piao_confirm);
		Button cancelButton = (Button) view.findViewById(R.id.fa_piao_cancel);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String infoAddress = addressEdit.getText().toString().trim();
				String infoString = infoEdit.getText().toString().trim();

				if (TextUtils.isEmpty(infoAddress)) {
					CommonUtils.showToast(PersonExpenseActivity.this, "地址不能为空");
				} else if (TextUtils.isEmpty(infoString)) {
					CommonUtils.showToast(PersonExpenseActivity.this, "发票信息不能为空");
				} else {
					invoiceInfoText.setText(infoAddress + infoString);
					dialog.dismiss();
				}
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Shows a bind-card dialog. An empty card password keeps the dialog open with a toast.
	 * Otherwise the bind request is sent and the dialog is closed right away, and the result
	 * arrives through onResult under bindRequestTag.
	 */
	private void showBindCardDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		View view = View.inflate(this, R.layout.bind_card, null);
		final EditText cardEdit = (EditText) view
				.findViewById(R.id.card_number);
		Button confirmButton = (Button) view.findViewById(R.id.bind_confirm);
		Button cancelButton = (Button) view.findViewById(R.id.bind_cancel);
		final AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.setView(view, 0, 0, 0, 0);
		dialog.show();
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String cardPass = cardEdit.getText().toString().trim();
				if (TextUtils.isEmpty(cardPass)) {
					CommonUtils.showToast(PersonExpenseActivity.this, "卡密不能为空");
				} else {
					RequestParams params = new RequestParams();
					String memberNo = new PreferenceStore(
							PersonExpenseActivity.this).getString(
							"key.account.mumber.number", "");
					params.addBodyParameter("memberNo", memberNo);
					params.addBodyParameter("cardPass", cardPass);
					apiClient.bindCard(params, bindRequestTag, PersonExpenseActivity.this);
					if (NetworkUtils.isNetworkAvailable(PersonExpenseActivity.this)) {
						showProgressDialog("");
					}
					dialog.cancel();
				}
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}

	private void startAlipay(String orderInfo) {
		try {
			// Errors thrown while starting the Alipay payment are only printed, and the user gets
			// no message.
			PayUtils.payAsync(orderInfo, this, payMessageHandler, payMessageCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Identifies Alipay result messages. The same value is passed to PayUtils.payAsync and matched
	 * in payMessageHandler.
	 */
	private final int payMessageCode = 0x0010;

	// Receives the Alipay result; "9000" means the payment succeeded
	private Handler payMessageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case payMessageCode: {
				PayResultParser parser = null;
				if (msg.obj != null) {
					parser = new PayResultParser((String) msg.obj);
				}

				// A null message object or any other status skips the recharge call, so the
				// balance is not updated.
				if (null != parser && TextUtils.equals(parser.getResultStatus(), "9000")) {
					requestRecharge("支付宝", selectedAmount,
							weixinResultTag);
				}
				break;
			}

			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver is set to null after unregistering, so a second unregister is never
		// attempted.
		if (payResultReceiver != null) {
			unregisterReceiver(payResultReceiver);
			payResultReceiver = null;
		}
	}

	private BroadcastReceiver payResultReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.drarivel.books.WXPayEntryActivity")) {
				// The recharge request is sent only if startWeixinPay set the shared
				// PayConstants.requestCode to 2 after a successful launch.
				if (PayConstants.requestCode == 2) {
					requestRecharge("微信", selectedAmount,
							weixinResultTag);
				}
			}
		}
	};


	/**
	 * Registers the WeChat result receiver, guarded by the permission given below, and creates and
	 * registers the WeChat API instance that startWeixinPay needs. It must run before any WeChat
	 * payment starts.
	 */
	private void registerWxPayReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.drarivel.books.WXPayEntryActivity");
		// only the app (WXPayEntryActivity, which sends it on a paid result alone) holds this permission
		registerReceiver(payResultReceiver, filter, "com.drarivel.books.permission.PAY_RESULT", null);

		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		wxApi.registerApp("YOUR_WX_APP_ID");
	}


	private void startWeixinPay(WeiXinPay wp) {
		PayReq req = new PayReq();
		req.appId = wp.appid;
		req.partnerId = wp.partnerid;
		req.prepayId = wp.prepayid;
		req.nonceStr = wp.noncestr;
		// The timestamp is turned into a string by concatenation.
		req.timeStamp = wp.timestamp + "";
		req.packageValue = wp.packageX;
		req.sign = wp.sign;
		boolean result = wxApi.sendReq(req);
		// A false return from sendReq means the WeChat app could not be launched. requestCode is
		// then left unchanged and a failure toast is shown.
		if (result) {
			PayConstants.requestCode = 2;
		} else {
			CommonUtils.showToast(PersonExpenseActivity.this,
					"微信启动失败");
		}

	}

	/**
	 * Reports a finished payment to the server with the member number, payment type and amount.
	 * The float goes out as text, so 200f is sent as "200.0".
	 */
	private void requestRecharge(String payType, float payMoney,
                                 String requestTag) {

		RequestParams params = new RequestParams();
		String memberNo = prefs.getString(
				"key.account.mumber.number", "");
		params.addBodyParameter("memberNo", memberNo);
		params.addBodyParameter("payType", payType);
		params.addBodyParameter("payMoney", payMoney + "");

		apiClient.recharge(params, requestTag,
				this);
		if (NetworkUtils.isNetworkAvailable(this)) {
			showProgressDialog("");
		}
	}

    private float selectedAmount;

	/**
	 * Draws one cell per entry in amountOptions. The selected cell is shown through its text
	 * view's enabled state, and the selection comes from selectedIndex whenever
	 * notifyDataSetChanged redraws the grid.
	 */
	class ExpenseGridAdapter extends BaseAdapter {
		@Override
		public int getCount() {
            return amountOptions.length;
		}

		@Override
		public Object getItem(int position) {
			// Items and ids are not used, because the click listener works from the position
			// alone.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GridItemHolder holder = null;
			View view = null;
			// Recycled cells reuse the holder saved in their tag, so the text view is looked up
			// only when a cell is first inflated.
			if (convertView == null) {
				view = View.inflate(PersonExpenseActivity.this,
						R.layout.expense_grid_item, null);
				holder = new GridItemHolder();
				view.setTag(holder);
				holder.amountText = ((TextView) view
						.findViewById(R.id.tv_pay_money));
			} else {
				view = convertView;
				holder = (GridItemHolder) view.getTag();
			}
			holder.amountText.setText(amountOptions[position]);
			if (position == selectedIndex) {
				holder.amountText.setEnabled(true);
			} else {
				holder.amountText.setEnabled(false);
			}
			return view;
		}
	}

	class GridItemHolder {
		TextView amountText;
	}
}
