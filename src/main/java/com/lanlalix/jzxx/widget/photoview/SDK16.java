/*
 * Wraps View.postOnAnimation, which was added in API 16, behind a JELLY_BEAN target annotation.
 */
package com.lanlalix.jzxx.widget.photoview;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SDK16 {
	public static void postOnAnimation(View view, Runnable r){
		view.postOnAnimation(r);
	}
}
