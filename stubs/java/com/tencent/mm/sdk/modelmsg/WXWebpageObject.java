/* Stand-in for the old WeChat SDK's WXWebpageObject (not served by Maven Central): a web page link. */
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject {
	public String webpageUrl;
}
