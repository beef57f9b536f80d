/*
 * Receives the WeChat SDK payment callback and, only on success, sends a fixed broadcast limited
 * to holders of a pay-result permission, then closes.
 */
package com.drarivel.books.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付结果页: 支付成功时发出广播 "com.drarivel.books.WXPayEntryActivity" (课程购买、充值页在等它)
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the SDK doesn't handle the launching intent no callback follows, so the screen closes
		// at once.
		if (!WXAPIFactory.createWXAPI(this, null).handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// 等待的页面收到广播即视为支付成功, 所以只在成功时发出
		if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
			sendBroadcast(new Intent("com.drarivel.books.WXPayEntryActivity"), "com.drarivel.books.permission.PAY_RESULT");
		}
		finish();
	}
}
