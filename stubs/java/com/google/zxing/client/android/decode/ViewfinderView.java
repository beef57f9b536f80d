/* Stand-in for the ZXing Android client's ViewfinderView (not served by Maven Central): dims the preview
 * around a centred square frame; drawViewfinder() draws the empty frame, drawResultBitmap(Bitmap) shows the
 * scanned picture in it. */
package com.google.zxing.client.android.decode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.client.android.camera.CameraManager;

public final class ViewfinderView extends View {

	private final Paint paint = new Paint();
	private CameraManager cameraManager;
	private Bitmap resultBitmap;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCameraManager(CameraManager cameraManager) {
		this.cameraManager = cameraManager;
	}

	public void drawViewfinder() {
		resultBitmap = null;
		invalidate();
	}

	public void drawResultBitmap(Bitmap barcode) {
		resultBitmap = barcode;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (cameraManager == null) {
			return;
		}
		int width = getWidth();
		int height = getHeight();
		// The frame is a fixed centred square, 5/8 of the shorter side, not ZXing's camera framing
		// rectangle, and no laser line or result points are drawn.
		int size = Math.min(width, height) * 5 / 8;
		Rect frame = new Rect((width - size) / 2, (height - size) / 2, (width + size) / 2, (height + size) / 2);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0x60000000);
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);
		if (resultBitmap != null) {
			canvas.drawBitmap(resultBitmap, null, frame, paint);
		} else {
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(0xFF00FF00);
			canvas.drawRect(frame, paint);
		}
	}
}
