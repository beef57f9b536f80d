/* Stand-in for the old WeChat SDK's WXAPIFactory (not served by Maven Central). A billing stand-in:
 * sendReq(PayReq) answers "not paid" (ERR_USER_CANCEL) to <app package>.wxapi.WXPayEntryActivity, the way
 * WeChat delivers pay results; only a test may set testPaid to make it answer ERR_OK. There is no WeChat
 * app to share to, so sendReq(SendMessageToWX.Req) returns false. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {

	/** Test hook: true makes the pay requests answer ERR_OK (paid). */
	public static boolean testPaid;

	private static final String EXTRA_ERR_CODE = "wxapi_errcode";

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			public boolean registerApp(String appId) {
				return true;
			}

			public boolean sendReq(BaseReq req) {
				if (!(req instanceof PayReq)) {
					return false;
				}
				String pkg = context.getPackageName();
				Intent intent = new Intent().setClassName(pkg, pkg + ".wxapi.WXPayEntryActivity")
						.putExtra(EXTRA_ERR_CODE, testPaid ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				return true;
			}

			// Only the pay answer that this stub sends is understood, and onReq is never called;
			// the SDK also passes WeChat's requests to onReq.
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
					return false;
				}
				PayResp resp = new PayResp();
				resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
