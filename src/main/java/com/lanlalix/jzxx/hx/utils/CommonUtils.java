package com.lanlalix.jzxx.hx.utils;

import android.content.Context;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

public class CommonUtils {

	/**
	 * 消息的摘要文字，用于通知栏和会话列表
	 */
	public static String getMessageDigest(EMMessage message, Context context) {
		String digest = "";
		if (message.getType() == EMMessage.Type.TXT) {
			TextMessageBody txtBody = (TextMessageBody) message.getBody();
			digest = txtBody.getMessage();
		}
		return digest;
	}
}
