/* Stand-in for the AltBeacon library's DistanceConfigFetcher (not served by Maven Central): request() GETs
 * the url with the user agent; then getResponseCode(), getResponseString() and getException() give the
 * response code, the body and the exception, if any. */
package org.altbeacon.beacon.distance;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class DistanceConfigFetcher {

	private final String url;
	private final String userAgent;
	private int code = -1;
	private String body;
	private Exception error;

	public DistanceConfigFetcher(String url, String userAgent) {
		this.url = url;
		this.userAgent = userAgent;
	}

	public int getResponseCode() {
		return code;
	}

	public String getResponseString() {
		return body;
	}

	public Exception getException() {
		return error;
	}

	public void request() {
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
