/* Stand-in for the ZXing Android client's result handler factory (obfuscated name
 * com.google.zxing.client.android.c.c, not served by Maven Central): parses the decoded result with zxing core. */
package com.google.zxing.client.android.c;

import android.app.Activity;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;

public final class c {

	public static ParsedResult a(Activity activity, Result rawResult) {
		return ResultParser.parseResult(rawResult);
	}
}
