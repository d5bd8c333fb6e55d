package com.lanlalix.jzxx.adv;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;

/**
 * Looks up drawables first in a soft-reference memory cache, then in ImageFileCache, then on the
 * network, and delivers them through ImageCallback.
 */
public class AsyncAdvImageLoader {
    private HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
    private ImageFileCache fileCache;

    public AsyncAdvImageLoader(){
    	this.fileCache = new ImageFileCache();
    }
    
    public Drawable loadDrawable(final String imageUrl, final ImageCallback imageCallback) {
        // This Handler is bound to the calling thread, so the callback runs there and not on the
        // download thread, and that thread must have a Looper.
        final Handler handler = new Handler() {
            public void handleMessage(Message message) {
                imageCallback.imageLoaded((Drawable) message.obj, imageUrl);
            }
        };
        Drawable resDraw;
        // If a cached key's soft reference has been cleared, the image is downloaded again and the
        // file cache is not checked.
        if (imageCache.containsKey(imageUrl)) {
            SoftReference<Drawable> softReference = imageCache.get(imageUrl);
            resDraw = softReference.get();
            if (resDraw != null) {
                Message message = handler.obtainMessage(0, resDraw);
                handler.sendMessage(message);
            }
            else{
	            new Thread(new Runnable() {
	                @Override
	                public void run() {
	                	Drawable drawable = null;
	                	drawable = loadImageFromUrl(imageUrl);
	                	// When a download fails, the callback is never called.
	                	if(drawable != null){
	                		imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
	                		fileCache.saveBitmap(DrawableBitmapUtil.drawableToBitmap(drawable), imageUrl);
	                		Message message = handler.obtainMessage(0, drawable);
	                		handler.sendMessage(message);
	                	}
	                        
	                }
	            }).start();
            }
        } else {
        	// Images found in the file cache are not put into the memory cache, so later calls
        	// read the file again.
        	Bitmap bmp = fileCache.getImage(imageUrl);
        	if(bmp == null){
	            new Thread(new Runnable() {
	                @Override
	                public void run() {
	                	Drawable drawable = null;
	                	drawable = loadImageFromUrl(imageUrl);
	                	if(drawable != null){
	                		imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
	                		fileCache.saveBitmap(DrawableBitmapUtil.drawableToBitmap(drawable), imageUrl);
	                		Message message = handler.obtainMessage(0, drawable);
	                		handler.sendMessage(message);
	                	}
	                        
	                }
	            }).start();
	            // Returns null while downloading, and the drawable then arrives only through the
	            // callback. Memory and file hits are returned here and also sent to the callback.
	            resDraw = null;
        	}
        	else{
        		resDraw = new BitmapDrawable(bmp);
        		Message message = handler.obtainMessage(0, resDraw);
        		handler.sendMessage(message);
        	}
        }
        return resDraw;
    }

    public Drawable loadImageFromUrl(String imageUrl) {
        Drawable drawable = null;
        Log.d(AsyncAdvImageLoader.class.getName(),
                "start loadImage:(" + imageUrl + ") ");

        // Reads the whole response into memory before decoding. Returns null on any exception.
        int BUFFER_SIZE = 8 * 1024;
        
        try {
            BufferedInputStream in = new BufferedInputStream(
                    new URL(imageUrl).openStream(), BUFFER_SIZE);
            ByteArrayOutputStream out = new ByteArrayOutputStream(BUFFER_SIZE);
            byte[] tem = new byte[BUFFER_SIZE];

            int i = in.read(tem);
            while (i != -1) {
                out.write(tem, 0, i);
                i = in.read(tem);
            }
            in.close();
            
            drawable = Drawable.createFromStream(
                    new ByteArrayInputStream(out.toByteArray()), "adv.png");
        }

        catch (Exception e) {
            Log.e(getClass().getName(),
                    e.getClass().getName() + ":" + e.getLocalizedMessage());
        }

        return drawable;
    }

    public interface ImageCallback {
        public void imageLoaded(Drawable drawable, String imageUrl);
    }

}
