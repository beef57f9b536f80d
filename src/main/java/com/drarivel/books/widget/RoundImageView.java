/*
 * An image view drawn as a circle: the normal image is rendered into an offscreen bitmap, which
 * then fills the largest centered circle.
 */
package com.drarivel.books.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片(头像)
 */
public class RoundImageView extends ImageView {
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth(), height = getHeight();
		// Draws nothing without an image or before layout, because a bitmap can't be created with
		// a zero size.
		if (getDrawable() == null || width == 0 || height == 0) {
			return;
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		super.onDraw(new Canvas(bitmap));
		paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		// The radius is half the shorter side, so 100x80 gives radius 40 centered at (50, 40).
		canvas.drawCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, paint);
	}
}
