/* Stand-in for the old WeChat SDK's PayResp (not served by Maven Central): the pay result. */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
}
