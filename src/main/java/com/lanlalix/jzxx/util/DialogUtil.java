package com.lanlalix.jzxx.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import com.lanlalix.jzxx.CustomDialog;
import com.lanlalix.jzxx.R;

public class DialogUtil {

	/** 带转圈图片（progress_img）和提示文字的等待框，调用方负责动画和 show() */
	public static Dialog createProgressDialog(Context context, String msg) {
		Dialog dialog = new Dialog(context, R.style.dialog_progress);
		dialog.setContentView(R.layout.progress_dialog);
		((TextView) dialog.findViewById(R.id.progress_msg)).setText(msg);
		dialog.setCancelable(false);
		return dialog;
	}

	/** 消息提示框，点确定后关闭；finish 为 true 时同时关闭 activity */
	public static void showMsgDialog(String msg, final Activity activity, final boolean finish) {
		CustomDialog.Builder builder = new CustomDialog.Builder(activity);
		builder.setMessage(msg);
		builder.setTitle("消息提示");
		builder.setPositiveButton("确 定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (finish) {
					activity.finish();
				}
			}
		});
		builder.create().show();
	}
}
