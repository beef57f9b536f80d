/* Stand-in for the ZXing Android client's camera manager (obfuscated name com.google.zxing.client.android.a.c,
 * not served by Maven Central). a(holder) opens the camera with its preview, d() closes it, a(boolean) sets
 * the torch. The camera is a device: the frames to decode come from the picture file named by the system
 * property "zxing.frame" (readFrame()); with no such picture there is nothing to decode. */
package com.google.zxing.client.android.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

public final class c {

	/** System property naming the picture file the camera "sees". */
	public static final String FRAME_PROPERTY = "zxing.frame";

	private final b configManager = new b();
	private Camera camera;

	public c(Context context) {
	}

	public b a() {
		return configManager;
	}

	public Camera b() {
		return camera;
	}

	public boolean c() {
		return camera != null;
	}

	public void a(SurfaceHolder holder) throws IOException {
		Camera theCamera = Camera.open();
		if (theCamera == null) {
			throw new IOException("No camera");
		}
		camera = theCamera;
		Camera.Parameters parameters = theCamera.getParameters();
		configManager.a(parameters, false);
		theCamera.setParameters(parameters);
		theCamera.setPreviewDisplay(holder);
		theCamera.startPreview();
	}

	public void d() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	public void a(boolean torchOn) {
		if (camera != null) {
			Camera.Parameters parameters = camera.getParameters();
			b.a(parameters, torchOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
			camera.setParameters(parameters);
		}
	}

	/** The current frame while the camera is open: the picture named by FRAME_PROPERTY, or null. */
	public Bitmap readFrame() {
		String file = System.getProperty(FRAME_PROPERTY);
		return camera == null || file == null ? null : BitmapFactory.decodeFile(file);
	}
}
