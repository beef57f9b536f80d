/* Stand-in for the ZXing Android client's CameraManager (not served by Maven Central). openDriver(holder)
 * opens the camera with its preview, closeDriver() closes it, setTorch(boolean) sets the torch. The camera is a device: the frames to decode come from the picture file named by the system
 * property "zxing.frame" (readFrame()); with no such picture there is nothing to decode. */
package com.google.zxing.client.android.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

public final class CameraManager {

	/** System property naming the picture file the camera "sees". */
	public static final String FRAME_PROPERTY = "zxing.frame";

	private final CameraConfigurationManager configManager = new CameraConfigurationManager();
	private Camera camera;

	public CameraManager(Context context) {
	}

	public CameraConfigurationManager getConfigManager() {
		return configManager;
	}

	public Camera getCamera() {
		return camera;
	}

	public boolean isOpen() {
		return camera != null;
	}

	public void openDriver(SurfaceHolder holder) throws IOException {
		Camera theCamera = Camera.open();
		if (theCamera == null) {
			throw new IOException("No camera");
		}
		camera = theCamera;
		Camera.Parameters parameters = theCamera.getParameters();
		configManager.initializeTorch(parameters, false);
		theCamera.setParameters(parameters);
		theCamera.setPreviewDisplay(holder);
		theCamera.startPreview();
	}

	public void closeDriver() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	public void setTorch(boolean newSetting) {
		if (camera != null) {
			Camera.Parameters parameters = camera.getParameters();
			CameraConfigurationManager.doSetTorch(parameters, newSetting);
			camera.setParameters(parameters);
		}
	}

	/** The current frame while the camera is open: the picture named by FRAME_PROPERTY, or null. */
	public Bitmap readFrame() {
		String file = System.getProperty(FRAME_PROPERTY);
		// Frames never come from the camera preview, unlike ZXing, which decodes preview
		// callbacks.
		return camera == null || file == null ? null : BitmapFactory.decodeFile(file);
	}
}
