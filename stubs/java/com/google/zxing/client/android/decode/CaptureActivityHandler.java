/* Stand-in for the ZXing Android client's CaptureActivityHandler (customised for com.libs.zxing.CaptureActivity,
 * not served by Maven Central): a decode thread reads the camera manager's frames and decodes them with zxing
 * core (MultiFormatReader over an RGBLuminanceSource) until one holds a barcode; each R.id.decode_succeeded
 * message goes to CaptureActivity.onDecodeResult on the main thread. */
package com.google.zxing.client.android.decode;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.drarivel.books.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.client.android.camera.CameraManager;
import com.google.zxing.common.HybridBinarizer;
import com.libs.zxing.CaptureActivity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

public final class CaptureActivityHandler extends Handler {

	private static final String BARCODE_BITMAP = "barcode_bitmap";

	private final CaptureActivity activity;
	private volatile boolean running = true;

	public CaptureActivityHandler(CaptureActivity activity, ViewfinderView viewfinderView,
			Collection<BarcodeFormat> decodeFormats, String characterSet, final CameraManager cameraManager) {
		super(Looper.getMainLooper());
		this.activity = activity;
		final MultiFormatReader reader = new MultiFormatReader();
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		if (decodeFormats != null && !decodeFormats.isEmpty()) {
			hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		}
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		reader.setHints(hints);
		Thread decodeThread = new Thread("decode") {
			public void run() {
				while (running) {
					Bitmap frame = cameraManager.readFrame();
					if (frame != null) {
						int width = frame.getWidth();
						int height = frame.getHeight();
						int[] pixels = new int[width * height];
						frame.getPixels(pixels, 0, width, 0, 0, width, height);
						try {
							Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
									new RGBLuminanceSource(width, height, pixels))));
							Message message = Message.obtain(CaptureActivityHandler.this, R.id.decode_succeeded, result);
							Bundle bundle = new Bundle();
							bundle.putParcelable(BARCODE_BITMAP, frame);
							message.setData(bundle);
							message.sendToTarget();
							// Unlike ZXing's decode thread, which waits for further decode
							// requests, this thread ends after its first barcode, so scanning
							// resumes only with a new handler.
							return;
						} catch (ReaderException e) {
							// no barcode in this frame
						} finally {
							reader.reset();
						}
					}
					try {
						sleep(250);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		decodeThread.setDaemon(true);
		decodeThread.start();
		activity.drawViewfinder();
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == R.id.decode_succeeded) {
			Bitmap barcode = message.getData().getParcelable(BARCODE_BITMAP);
			activity.onDecodeResult((Result) message.obj, barcode);
		}
	}

	/**
	 * Unlike ZXing's version, this does not stop the preview or wait for the decode thread to end;
	 * it only clears the flag the loop checks.
	 */
	public void quitSynchronously() {
		running = false;
		removeMessages(R.id.decode_succeeded);
	}
}
