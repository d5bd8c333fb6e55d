/*
 * The constructor takes a message list and a context and stores neither, so an instance holds no
 * state.
 */
package com.lanlalix.jzxx.adapter;

import java.util.List;

import android.content.Context;

import com.lanlalix.jzxx.entity.Message;

/**
 * 好友列表的适配器。发送健康便签时只构造它，好友由单选对话框列出，它不挂到任何列表上，所以只有构造方法。
 */
public class HealthInfoAddShowContactsAdapter {

	public HealthInfoAddShowContactsAdapter(List<Message> data, Context context) {
	}
}
