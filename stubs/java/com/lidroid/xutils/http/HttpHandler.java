/* Stand-in for xUtils 2 HttpHandler (not served by Maven Central): runs one request with HttpURLConnection
 * on a worker thread and calls its RequestCallBack on the main thread; cancel() stops the callbacks. */
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class HttpHandler<T> implements Runnable {

	// GET replies by url: {body, expiry time}
	private static final Map<String, Object[]> CACHE = new HashMap<String, Object[]>();

	private final HttpRequest.HttpMethod method;
	private final String url;
	private final RequestParams params;
	private final File target;
	private final int timeout;
	private final long cacheExpiry;
	private final RequestCallBack<T> callBack;
	private final Handler main = new Handler(Looper.getMainLooper());
	private volatile boolean cancelled;

	public HttpHandler(HttpRequest.HttpMethod method, String url, RequestParams params, File target,
			int timeout, long cacheExpiry, RequestCallBack<T> callBack) {
		this.method = method;
		this.url = url;
		this.params = params;
		this.target = target;
		this.timeout = timeout;
		this.cacheExpiry = cacheExpiry;
		this.callBack = callBack;
	}

	public HttpHandler<T> start() {
		Thread thread = new Thread(this, "xutils-http");
		thread.setDaemon(true);
		thread.start();
		return this;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	/**
	 * Unlike xUtils, which aborts the request and calls the callback's onCancelled, this only sets
	 * the flag: the worker stops reading at its next chunk, and every callback posted from then on
	 * is dropped, with no cancel callback.
	 */
	public void cancel() {
		cancelled = true;
	}

	public void cancel(boolean mayInterruptIfRunning) {
		cancel();
	}

	public void run() {
		post(0, null, 0, 0);
		boolean get = method == HttpRequest.HttpMethod.GET;
		if (get && cacheExpiry > 0) {
			synchronized (CACHE) {
				Object[] hit = CACHE.get(url);
				if (hit != null && (Long) hit[1] > System.currentTimeMillis()) {
					post(2, hit[0], 0, 0);
					return;
				}
			}
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(escape(url)).openConnection();
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setRequestMethod(method.name());
			if (!get && params != null) {
				byte[] body = params.body.toString().getBytes("UTF-8");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				conn.disconnect();
				post(3, new HttpException(code + " " + conn.getResponseMessage(), null), 0, 0);
				return;
			}
			long total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = target != null ? new FileOutputStream(target) : new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			long current = 0, shown = 0;
			int n;
			try {
				while ((n = in.read(buf)) != -1 && !cancelled) {
					out.write(buf, 0, n);
					current += n;
					long now = System.currentTimeMillis();
					if (target != null && (now - shown >= 300 || current == total)) {
						shown = now;
						post(1, null, total, current);
					}
				}
			} finally {
				in.close();
				out.close();
				conn.disconnect();
			}
			if (target != null) {
				post(2, target, 0, 0);
				return;
			}
			String text = ((ByteArrayOutputStream) out).toString("UTF-8");
			if (get && cacheExpiry > 0) {
				synchronized (CACHE) {
					CACHE.put(url, new Object[] { text, System.currentTimeMillis() + cacheExpiry });
				}
			}
			post(2, text, 0, 0);
		} catch (IOException e) {
			post(3, new HttpException(e.toString(), e), 0, 0);
		}
	}

	// what: 0 start, 1 loading, 2 success, 3 failure
	private void post(final int what, final Object value, final long total, final long current) {
		main.post(new Runnable() {
			@SuppressWarnings("unchecked")
			public void run() {
				if (cancelled || callBack == null) {
					return;
				}
				if (what == 0) {
					callBack.onStart();
				} else if (what == 1) {
					callBack.onLoading(total, current, false);
				} else if (what == 2) {
					callBack.onSuccess(new ResponseInfo<T>((T) value));
				} else {
					HttpException e = (HttpException) value;
					callBack.onFailure(e, e.getMessage());
				}
			}
		});
	}

	// like xUtils, non-ASCII and space characters of the URL are sent %-escaped as UTF-8
	static String escape(String url) throws java.io.IOException {
		StringBuilder sb = new StringBuilder();
		for (byte b : url.getBytes("UTF-8")) {
			if (b < 0 || b == ' ') sb.append(String.format("%%%02X", b & 0xff));
			else sb.append((char) b);
		}
		return sb.toString();
	}
}
