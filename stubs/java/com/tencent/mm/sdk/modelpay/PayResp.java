/* Stand-in for the old WeChat SDK's PayResp (not served by Maven Central): the pay result. */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {

	public static final int TYPE = 5;

	public int getType() {
		return TYPE;
	}
}
