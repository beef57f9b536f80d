/* Stand-in for the ZXing Android client's ResultHandlerFactory (not served by Maven Central): parses the
 * decoded result with zxing core. */
package com.google.zxing.client.android.result;

import android.app.Activity;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;

public final class ResultHandlerFactory {

	/**
	 * The activity is ignored and the parsed result is returned, where the ZXing client returns a
	 * ResultHandler.
	 */
	public static ParsedResult makeResultHandler(Activity activity, Result rawResult) {
		return ResultParser.parseResult(rawResult);
	}
}
