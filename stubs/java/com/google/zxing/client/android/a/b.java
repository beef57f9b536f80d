/* Stand-in for the ZXing Android client's camera configuration (not served by Maven Central): applies the
 * scanner's torch setting (com.libs.zxing.TorchState) to the camera parameters. */
package com.google.zxing.client.android.a;

import android.hardware.Camera;

import com.libs.zxing.TorchState;

import java.util.List;

public final class b {

	public void a(Camera.Parameters parameters, boolean safeMode) {
		a(parameters, TorchState.torchOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
	}

	static void a(Camera.Parameters parameters, String flashMode) {
		List<String> modes = parameters.getSupportedFlashModes();
		if (modes != null && modes.contains(flashMode)) {
			parameters.setFlashMode(flashMode);
		}
	}
}
