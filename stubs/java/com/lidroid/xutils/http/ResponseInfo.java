/* Stand-in for xUtils 2 ResponseInfo (not served by Maven Central): the reply body (String) or downloaded File. */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
	public final T result;

	ResponseInfo(T result) {
		this.result = result;
	}
}
