package com.drarivel.books.cache;

import com.lidroid.xutils.BitmapUtils;
import com.drarivel.books.util.CommonUtils;

// 图片请求的帮助类
public class BitmapHelper {

	// 请求工具类
	private static BitmapUtils bitmapUtils;

	private BitmapHelper() {
	}

	/**
	 * Double-checked lazy init. The field is not volatile, so safe publication relies on the
	 * synchronized block.
	 */
	public static BitmapUtils getBitmapUtils() {
		if (bitmapUtils == null) {
			synchronized (BitmapHelper.class) {
				if (bitmapUtils == null) {
					bitmapUtils = new BitmapUtils(CommonUtils.getAppContext());
				}
			}
		}
		return bitmapUtils;
	}

}
