/* Stand-in for the old WeChat SDK's BaseResp (not served by Maven Central): the answer given to
 * IWXAPIEventHandler.onResp. */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

	/**
	 * Only two codes exist here; the SDK also defines others, such as ERR_COMM (-1).
	 */
	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
	}

	public int errCode;
}
