/* Stand-in for the AltBeacon library's distance config fetcher (obfuscated name org.altbeacon.beacon.b.d,
 * not served by Maven Central): d() GETs the url with the user agent; then a() is the response code,
 * b() the body and c() the exception, if any. */
package org.altbeacon.beacon.b;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class d {

	private final String url;
	private final String userAgent;
	private int code = -1;
	private String body;
	private Exception error;

	public d(String url, String userAgent) {
		this.url = url;
		this.userAgent = userAgent;
	}

	public int a() {
		return code;
	}

	public String b() {
		return body;
	}

	public Exception c() {
		return error;
	}

	public void d() {
		code = -1;
		body = null;
		error = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestProperty("User-Agent", userAgent);
			code = conn.getResponseCode();
			BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = in.readLine()) != null) {
				sb.append(line).append('\n');
			}
			in.close();
			body = sb.toString();
		} catch (Exception e) {
			error = e;
		}
	}
}
