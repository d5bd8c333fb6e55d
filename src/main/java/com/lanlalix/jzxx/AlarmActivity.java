/*
 * Shows a full-screen reminder built from the extras of the launching intent. When a remind_id is
 * present it plays a sound. It cancels the pending alarm for that id if the reminder time is now
 * or less than a minute away. It then shows a dialog that cannot be cancelled, and both of its
 * buttons stop the sound and close the activity. Without a remind_id only the empty full-screen
 * window appears.
 */
package com.lanlalix.jzxx;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.lanlalix.jzxx.util.StringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AlarmActivity extends Activity {

	private MediaPlayer myMediaPlayer; //音乐播放
	private AlarmManager am;
	private SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA); 
	private SimpleDateFormat sdf1 =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA); 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both window settings are made before any content is added, because requestWindowFeature
		// must come before content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);   
		//set it to be no title 
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
		                           WindowManager.LayoutParams.FLAG_FULLSCREEN);     
		//set it to be full screen 
		
		Intent intent = getIntent();
		String remind_id = intent.getStringExtra("remind_id");
		String remind_time = intent.getStringExtra("remind_time");
		String remind_content = intent.getStringExtra("remind_content");
		String remind_range_type = intent.getStringExtra("remind_range_type");
		String from_user_name = intent.getStringExtra("from_user_name");
		Log.e("AlarmActivty==>", "remind_id="+remind_id+"|alarm_time="+remind_time+"|alarm_content="+remind_content+"|range_type="+remind_range_type);
		
		// Everything below depends on remind_id, which is also the request code used to find the
		// alarm to cancel.
		if(!StringUtil.isEmpty(remind_id))
		{
			myMediaPlayer = MediaPlayer.create(this, R.raw.tx);
			try {
				if(myMediaPlayer != null)
					myMediaPlayer.stop();
					myMediaPlayer.prepare();
					myMediaPlayer.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
			long nowTime = System.currentTimeMillis();
			Date d;
			try {
				d = sdf1.parse(remind_time);
				// The alarm is cancelled when the reminder is less than a minute ahead or already
				// past. For a time 30 seconds from now, now + 60000 ms is later than it, so it is
				// cancelled; a time 5 minutes ahead is left alone.
				if(nowTime + 60 * 1000 > d.getTime())
				{
					Intent inte = new Intent(this, AlarmActivity.class); 
				    // The request code taken from remind_id picks which PendingIntent is
				    // cancelled; AlarmManager.cancel removes alarms whose intent matches this one.
				    PendingIntent pendingIntent = PendingIntent.getBroadcast(this, Integer.valueOf(remind_id), inte, 0); 
			        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE); 
			        alarmManager.cancel(pendingIntent);	
				}
			} catch (ParseException e) {
				// If remind_time does not match yyyy-MM-dd HH:mm:ss, no alarm is cancelled, but
				// the dialog is still shown.
				e.printStackTrace();
			}
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			String msg = "现在时间:"+remind_time+"\n"+"("+from_user_name+")提醒您:\n"+remind_content;
			builder.setMessage(msg);
			builder.setTitle(this.getResources().getString(R.string.app_name));  
			builder.setIcon(R.drawable.remind_clock);  
			// The dialog cannot be cancelled and the back key is swallowed (see dispatchKeyEvent),
			// so one of the two buttons is the only way out.
			builder.setCancelable(false);
			builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					myMediaPlayer.stop();
					finish();
				}
			});
			
			builder.setNegativeButton("关 闭", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					myMediaPlayer.stop();
					finish();
				}
			});
			
			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}
	
	//不让点击返回键
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Neither branch calls the superclass. Back returns false and every other key returns
		// true, so no key event reaches the default handling and back never closes the screen.
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			return false;
		}
		return true;
	}

}
