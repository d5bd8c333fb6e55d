package com.lanlalix.jzxx.util;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.util.HashMap;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

/**
 * 异步加载网络图片：后台线程下载，主线程回调；已缓存的图片直接返回，同时也回调。
 */
public class AsyncImageLoader {
	private HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();

	public Drawable loadDrawable(final String imageUrl, final ImageCallback imageCallback) {
		final Handler handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message message) {
				imageCallback.imageLoaded((Drawable) message.obj, imageUrl);
			}
		};
		synchronized (imageCache) {
			SoftReference<Drawable> softReference = imageCache.get(imageUrl);
			Drawable drawable = softReference == null ? null : softReference.get();
			if (drawable != null) {
				handler.sendMessage(handler.obtainMessage(0, drawable));
				return drawable;
			}
		}
		new Thread() {
			public void run() {
				Drawable drawable = loadImageFromUrl(imageUrl);
				// 下载失败时不回调
				if (drawable != null) {
					synchronized (imageCache) {
						imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
					}
					handler.sendMessage(handler.obtainMessage(0, drawable));
				}
			}
		}.start();
		return null;
	}

	private static Drawable loadImageFromUrl(String url) {
		try {
			HttpURLConnection conn = HttpRequest.openOk(url);
			if (conn == null) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				return Drawable.createFromStream(in, "src");
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.e("AsyncImageLoader", url + ": " + e);
			return null;
		}
	}

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}
}
