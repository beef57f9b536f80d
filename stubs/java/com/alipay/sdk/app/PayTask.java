/* Stand-in for the Alipay SDK's PayTask (not served by Maven Central).
 * There is no Alipay here, so pay(orderInfo, isShowPayLoading) answers "not paid" (resultStatus 6001, user cancel).
 * Only a test may set testPaid to make it answer resultStatus 9000. */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	/** Test hook: true makes the next payments answer 9000 (paid). */
	public static boolean testPaid;

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo, boolean isShowPayLoading) {
		if (testPaid) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "}";
		}
		// No payment screen opens, unlike Alipay's.
		return "resultStatus={6001};memo={用户取消};result={}";
	}
}
