package com.drarivel.books.cache;

import com.lidroid.xutils.BitmapUtils;
import com.drarivel.books.util.CommonUtils;

// 图片请求的帮助类
public class BitmapHelper {

	// 请求工具类
	private static volatile BitmapUtils bitmapUtils;

	private BitmapHelper() {
	}

	/**
	 * Double-checked lazy init; the field is volatile, so the unsynchronized read sees a fully
	 * built instance.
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
