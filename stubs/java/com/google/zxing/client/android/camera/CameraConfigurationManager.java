/* Stand-in for the ZXing Android client's CameraConfigurationManager (not served by Maven Central): applies
 * the scanner's torch setting (com.libs.zxing.TorchState) to the camera parameters. */
package com.google.zxing.client.android.camera;

import android.hardware.Camera;

import com.libs.zxing.TorchState;

import java.util.List;

public final class CameraConfigurationManager {

	public void initializeTorch(Camera.Parameters parameters, boolean safeMode) {
		// safeMode is ignored. ZXing uses it to skip exposure tuning.
		doSetTorch(parameters, TorchState.torchOn);
	}

	static void doSetTorch(Camera.Parameters parameters, boolean newSetting) {
		String flashMode = newSetting ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
		List<String> modes = parameters.getSupportedFlashModes();
		if (modes != null && modes.contains(flashMode)) {
			parameters.setFlashMode(flashMode);
		}
	}
}
