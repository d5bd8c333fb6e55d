package com.lanlalix.jzxx.util;

import android.app.Dialog;
import android.content.Context;

/**
 * 使用指定主题的对话框（如选择头像来源的对话框）
 */
public class MyDialog extends Dialog {

	public MyDialog(Context context, int theme) {
		super(context, theme);
	}
}
