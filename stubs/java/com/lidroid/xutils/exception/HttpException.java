/* Stand-in for xUtils 2 HttpException (not served by Maven Central): the error given to onFailure. */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
	public HttpException(String detail, Throwable cause) {
		super(detail, cause);
	}
}
