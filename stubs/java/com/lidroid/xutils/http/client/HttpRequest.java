/* Stand-in for xUtils 2 HttpRequest (not served by Maven Central): only the request method enum. */
package com.lidroid.xutils.http.client;

public class HttpRequest {
	/**
	 * Only GET and POST exist here; xUtils also has PUT, DELETE, HEAD and other methods.
	 */
	public enum HttpMethod { GET, POST }
}
