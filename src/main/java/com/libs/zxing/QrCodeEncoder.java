/*
 * Turns a text string into a QR code Bitmap. The library encodes the text into a bit matrix for
 * the requested size. Each set module becomes an opaque black pixel and each clear one an opaque
 * white pixel.
 */
package com.libs.zxing;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.MultiFormatWriter;

import java.util.Hashtable;

/*
 * 
 * 二维码生成器
 * 文件名称: QrCodeEncoder.java
 */
public final class QrCodeEncoder {

	/**
	 * 
	 * 生成二维码图片
	 */
	public Bitmap createQrBitmap(String content, int widthPix, int heightPix) throws WriterException {
		try {
			// Declares UTF-8, so non-ASCII text such as Chinese is encoded as UTF-8 bytes.
			Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
			hst.put(EncodeHintType.CHARACTER_SET, "UTF-8");
			com.google.zxing.common.BitMatrix matrix = null;
			matrix = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, widthPix, heightPix, hst);
			// Sizes come from the matrix rather than the arguments, so the pixel array always
			// matches it.
			int width = matrix.getWidth();
			int height = matrix.getHeight();

			int[] pixels = new int[width * height];

			int COLOR_BLACK = 0xFF000000;

			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					if (matrix.get(x, y)) {
						// For example, a 200x200 matrix gives 40,000 pixels indexed y*200+x.
						pixels[y * width + x] = COLOR_BLACK;
					} else {
						pixels[y * width + x] = 0xFFFFFFFF;
					}
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			// The stride argument is width, matching the y*width+x layout of the array.
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			return bitmap;
		} catch (WriterException e) {
			// Encoding failures, for example text too long for a QR code, reach the caller
			// unchanged.
			throw e;
		}
	}
}
