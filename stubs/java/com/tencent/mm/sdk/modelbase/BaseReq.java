/* Stand-in for the old WeChat SDK's BaseReq (not served by Maven Central): common type of the requests. */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public String transaction;
}
