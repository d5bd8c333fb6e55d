// Stand-in for the chat cloud SDK (com.easemob): gives the Intent started when the user taps the
// new-message notification.
package com.easemob.chat;

import android.content.Intent;

public interface OnNotificationClickListener {

	Intent onNotificationClick(EMMessage message);
}
