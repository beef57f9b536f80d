/* Stand-in for xUtils 2 HttpUtils (not served by Maven Central): real HTTP GET/POST and file download
 * through HttpURLConnection on a worker thread; the RequestCallBack is called on the main thread. */
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

public class HttpUtils {

	private int timeout = 15 * 1000;
	// how long GET replies stay in the memory cache, 0 = no cache
	private long cacheExpiry;

	public HttpUtils() {
	}

	public HttpUtils(int connTimeout) {
		timeout = connTimeout;
	}

	public HttpUtils configCurrentHttpCacheExpiry(long expiry) {
		cacheExpiry = expiry;
		return this;
	}

	public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
		return send(method, url, null, callBack);
	}

	public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
		return new HttpHandler<T>(method, url, params, null, timeout, cacheExpiry, callBack).start();
	}

	public HttpHandler<File> download(String url, String target, RequestCallBack<File> callBack) {
		return new HttpHandler<File>(HttpRequest.HttpMethod.GET, url, null, new File(target), timeout, 0, callBack).start();
	}
}
