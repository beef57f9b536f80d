/* Stand-in for the Alipay SDK's pay task (obfuscated name com.alipay.sdk.app.b, not served by Maven Central).
 * There is no Alipay here, so a(orderInfo, showLoading) answers "not paid" (resultStatus 6001, user cancel).
 * Only a test may set testPaid to make it answer resultStatus 9000. */
package com.alipay.sdk.app;

import android.app.Activity;

public class b {

	/** Test hook: true makes the next payments answer 9000 (paid). */
	public static boolean testPaid;

	public b(Activity activity) {
	}

	public String a(String orderInfo, boolean showLoading) {
		if (testPaid) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "}";
		}
		return "resultStatus={6001};memo={用户取消};result={}";
	}
}
