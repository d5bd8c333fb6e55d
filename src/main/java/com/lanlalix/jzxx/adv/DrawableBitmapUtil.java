/*
 * Turns a Drawable into a Bitmap, using the backing bitmap when one exists and otherwise handing
 * the work to ImgUtil.
 */
package com.lanlalix.jzxx.adv;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.lanlalix.jzxx.util.ImgUtil;

public class DrawableBitmapUtil {

	/** Drawable 转为同样大小的 Bitmap */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			// A BitmapDrawable already holds a bitmap, so that bitmap is returned instead of
			// drawing a new one.
			return ((BitmapDrawable) drawable).getBitmap();
		}
		return ImgUtil.drawableToBitmap(drawable);
	}
}
