/*
 * File cache for advert images. Each URL maps to a PNG file name in one folder, getImage reads it
 * back if present, and saveBitmap writes through ImgUtil under the same name.
 */
package com.lanlalix.jzxx.adv;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.lanlalix.jzxx.Setting;
import com.lanlalix.jzxx.util.ImgUtil;

import java.io.File;

/**
 * 广告图片的文件缓存：外部存储/ROOT_PATH/adv/ 下，每个 URL 一个文件
 */
public class ImageFileCache {

	/**
	 * The folder is resolved when the cache object is created.
	 */
	private final File dir = new File(Environment.getExternalStorageDirectory(), Setting.ROOT_PATH + "/adv");

	/** 缓存中没有时返回 null */
	public Bitmap getImage(String url) {
		File file = file(url);
		return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}

	public void saveBitmap(Bitmap bitmap, String url) {
		ImgUtil.saveBitmapToSDCard(dir.getPath(), file(url).getName(), bitmap);
	}

	private File file(String url) {
		// The name is the URL's hashCode in hex; for example the URL "a" has hashCode 97, giving
		// "61.png". URLs with equal hashCode share one file.
		return new File(dir, Integer.toHexString(url.hashCode()) + ".png");
	}
}
