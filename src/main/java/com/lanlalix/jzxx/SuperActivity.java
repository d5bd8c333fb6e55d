/*
 * Base activity whose helpers the app's screens share: network and storage checks, login state,
 * screen navigation and common dialogs. Login state lives in three places: the Setting.DATA shared
 * preferences, the cached user record in Setting.USER and ACache. isLogin needs all three to
 * agree: the is_login flag, a user record with an id, and a saved phone number. cancelLogin runs
 * the logout request on a worker thread and reports through cancelhandler on the UI thread, which
 * dismisses progressDialog. finish is overridden so every screen closes with the same slide
 * animation.
 */
package com.lanlalix.jzxx;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.lanlalix.jzxx.entity.User;
import com.lanlalix.jzxx.entity.UserRecord;
import com.lanlalix.jzxx.entity.VerifyCode;
import com.lanlalix.jzxx.hx.HXApplication;
import com.lanlalix.jzxx.util.ACache;
import com.lanlalix.jzxx.util.DialogUtil;
import com.lanlalix.jzxx.util.HttpRequest;
import com.lanlalix.jzxx.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SuperActivity extends Activity {

	private Dialog progressDialog;

	/**
	 * Returns false and shows a toast unless external storage is mounted read-write; a read-only
	 * mount also counts as missing.
	 */
	public boolean hasSDCard() {
		String status = Environment.getExternalStorageState();
		if (!status.equals(Environment.MEDIA_MOUNTED)) {
			Log.v("error", "SD card is not avaiable/writeable right now.");
			Toast.makeText(this, "未检测到SD卡", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/**
	 * Returns true only when an active network exists, reports connected and is in state
	 * CONNECTED; a missing service or any exception gives false.
	 */
	public boolean hasNetWork() {
		try {
			ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity != null) {
				NetworkInfo net = connectivity.getActiveNetworkInfo();
				if (net != null && net.isConnected()) {
					if (net.getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			Log.v("error", e.toString());
		}
		return false;
	}

	/**
	 * Loads the cached user record from ACache on first use, so later calls reuse Setting.USER. A
	 * stored is_login of "true" with no cached record or no saved phone still returns false.
	 */
	public boolean isLogin() {
		boolean flag = false;
		if (getLoginState()) {
			if (Setting.USER == null)
				Setting.USER = (UserRecord) ACache.get(this).getAsObject("user");
			if (Setting.USER != null&& StringUtil.isNotEmpty(Setting.USER.getUser().getUser_id())&& StringUtil.isNotEmpty(getLastPhoneNumber()))
				flag = true;
		}
		return flag;
	}
	
	/**
	 * Returns false right after showing the login prompt; show() does not wait, so the caller
	 * cannot act on the user's choice here.
	 */
	public boolean isLoginAndShowDialog() {
		boolean flag = false;
		if (!isLogin()) {
			showChoseDialog();
		}else{
			flag = true;
		}
		return flag;
	}

	/**
	 * 显示登录提示
	 */
	public void showChoseDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("您还没登录，现在登录吗？");
		builder.setNegativeButton("注册", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.setPositiveButton("登录", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.setCancelable(true);
		builder.create().show();
	}
	public void cancelLogin(){
		// Assigned before the thread starts because cancelhandler dismisses this dialog on both
		// outcomes.
		progressDialog = DialogUtil.createProgressDialog(SuperActivity.this,"正在注销...");
	    ImageView img = (ImageView)progressDialog.findViewById(R.id.progress_img);
		Animation animation = AnimationUtils.loadAnimation(SuperActivity.this,R.anim.progress_anim);
		img.startAnimation(animation);
		progressDialog.show();
		
		new Thread(new Runnable() {
			public void run() {
				try {
					NameValuePair phone = new BasicNameValuePair("mobile", getLastPhoneNumber());
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(phone);
					String resulJson = HttpRequest.sendPostRequest("https://m.app.example/jzxx2/index.php?c=User&a=logout", params);
					JSONObject jObj = new JSONObject(resulJson);
					// getString also accepts a numeric status, so both "1" and 1 in the reply
					// count as success.
					String s = jObj.getString("status");
					if (s.equals("1")) {
						// 清空用户信息
						Setting.USER = null;
						updateLoginState("false");
						//清空用户缓存
						ACache aCache = ACache.get(getApplicationContext());
		        		aCache.put(Setting.PHONEDATA,"");
		        		aCache.clear();
		        		HXApplication.getInstance().logout(null);
		        		cancelhandler.sendEmptyMessage(1);
					}else{
					   cancelhandler.sendEmptyMessage(-1);
				    }
				} catch (Exception ex) {
					Log.e("JZXX", "退出系统异常"+ex.getMessage());
					// Any exception reports -1, including one thrown after the local login state
					// was already cleared.
					cancelhandler.sendEmptyMessage(-1);
				}
			}
		}).start();
	}
	
	/**
	 * Created with the activity on the UI thread; 1 returns to MainActivity and finishes this
	 * screen, -1 only closes the dialog and shows a toast.
	 */
	private Handler cancelhandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				progressDialog.dismiss();
				moveToActivity(MainActivity.class, true);
				Toast.makeText(getApplicationContext(), "成功退出", Toast.LENGTH_SHORT).show();
				break;
			case -1://系统异常或退出失败
				progressDialog.dismiss();
				Toast.makeText(getApplicationContext(), "暂时无法退出", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * A true flag finishes the current activity after starting the new one, so it is removed from
	 * the back stack.
	 */
	public void moveToActivity(Class<?> actClass, boolean flag) {
		Intent intent = new Intent();
		intent.setClass(this, actClass);
		startActivity(intent);
		if (flag) {
			this.finish();
		}
	}

	/**
	 * Each map entry becomes a string extra under the same key; a null map starts the activity
	 * with no extras.
	 */
	public void moveToActivity(Class<?> actClass, Map<String, String> params,
			boolean flag) {
		Intent intent = new Intent();
		if (params != null) {
			Set<String> keys = params.keySet();
			for (String key : keys) {
				intent.putExtra(key, params.get(key));
			}
		}
		intent.setClass(this, actClass);
		startActivity(intent);
		if (flag) {
			this.finish();
		}
	}

	/**
	 * commit writes synchronously, so the values are stored when this returns; getLastPhoneNumber
	 * and getLastPassword read them back, with "" as the default.
	 */
	public void saveLogin(String phoneNumber, String password) {
		SharedPreferences userSettingPrefrences = getApplicationContext()
				.getSharedPreferences(Setting.DATA, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = userSettingPrefrences.edit();
		editor.putString(Setting.PHONE_NUMBER, phoneNumber);
		editor.putString(Setting.PASSWORD, password);
		editor.commit();
	}

	public String getLastPhoneNumber() {
		SharedPreferences userSettingPrefrences = getApplicationContext()
				.getSharedPreferences(Setting.DATA, Context.MODE_PRIVATE);
		return userSettingPrefrences.getString(
				Setting.PHONE_NUMBER, "");
	}
	
	public String getLastNickname() {
		SharedPreferences userSettingPrefrences = getApplicationContext()
				.getSharedPreferences(Setting.DATA, Context.MODE_PRIVATE);
		return userSettingPrefrences.getString(
				Setting.NICKNAME, "");
	}
	
	public String getLastPassword() {
		SharedPreferences userSettingPrefrences = getApplicationContext()
				.getSharedPreferences(Setting.DATA, Context.MODE_PRIVATE);
		return userSettingPrefrences.getString(
				Setting.PASSWORD, "");
	}

	/**
	 * Login state is stored as the string "true" or "false"; anything else, including an unset
	 * key, reads as logged out.
	 */
	public boolean getLoginState() {

		SharedPreferences userSettingPrefrences = getApplicationContext()
				.getSharedPreferences(Setting.DATA, Context.MODE_PRIVATE);
		String isLogin = userSettingPrefrences.getString("is_login", "");
		if ("true".equals(isLogin)) {
			return true;
		}
		return false;
	}

	public String getLoginUserId() {
		SharedPreferences userSettingPrefrences = getApplicationContext()
				.getSharedPreferences(Setting.DATA, Context.MODE_PRIVATE);
		return userSettingPrefrences.getString("user_id", "");
	}

	public void saveLoginState(String userId, String isLogin) {
		SharedPreferences userSettingPrefrences = getApplicationContext()
				.getSharedPreferences(Setting.DATA, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = userSettingPrefrences.edit();
		editor.putString("user_id", userId);
		editor.putString("is_login", isLogin);
		editor.commit();
	}

	/**
	 * Changes only is_login and leaves user_id, so logout does not erase the stored id.
	 */
	public void updateLoginState(String isLogin) {
		SharedPreferences userSettingPrefrences = getApplicationContext()
				.getSharedPreferences(Setting.DATA, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = userSettingPrefrences.edit();
		editor.putString("is_login", isLogin);
		editor.commit();
	}

	/**
	 * Stores the four fields under fixed keys in the same preferences file as the login data;
	 * getVerifyCode rebuilds an object from them, with "" for any field never saved.
	 */
	public void saveVerifyCode(VerifyCode verifyCode) {
		SharedPreferences verifyCodePrefrences = getApplicationContext()
				.getSharedPreferences(Setting.DATA, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = verifyCodePrefrences.edit();
		editor.putString("phoneNnumber", verifyCode.getPhoneNnumber());
		editor.putString("verifyCode", verifyCode.getVerifyCode());
		editor.putString("inserted", verifyCode.getInserted());
		editor.putString("expireTime", verifyCode.getExpireTime());
		editor.commit();
	}

	public VerifyCode getVerifyCode() {
		VerifyCode vc = new VerifyCode();
		SharedPreferences verifyCodePrefrences = getApplicationContext()
				.getSharedPreferences(Setting.DATA, Context.MODE_PRIVATE);
		String phoneNnumber = verifyCodePrefrences.getString("phoneNnumber", "");
		String verifyCode = verifyCodePrefrences.getString("verifyCode", "");
		String inserted = verifyCodePrefrences.getString("inserted", "");
		String expireTime = verifyCodePrefrences.getString("expireTime", "");
		vc.setPhoneNnumber(phoneNnumber);
		vc.setVerifyCode(verifyCode);
		vc.setInserted(inserted);
		vc.setExpireTime(expireTime);
		return vc;
	}

	public User getLoginUser() {
		User user = new User();
		SharedPreferences userSettingPrefrences = getApplicationContext()
				.getSharedPreferences(Setting.DATA, Context.MODE_PRIVATE);
		// user_id defaults to "", so parseInt throws NumberFormatException when no id has been
		// saved; a saved "42" becomes 42.
		user.setUserId(Integer.parseInt(userSettingPrefrences.getString(
				"user_id", "")));
		user.setPhoneNum(userSettingPrefrences.getString("phone_number", ""));
		user.setNickName(userSettingPrefrences.getString("nickname", ""));
		user.setSex(userSettingPrefrences.getString("sex", ""));
		return user;
	}

	public void setService(boolean isopen){
		SharedPreferences userSettingPrefrences = getApplicationContext()
				.getSharedPreferences(Setting.DATA, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = userSettingPrefrences.edit();
		editor.putBoolean(Setting.SERVICE_IS_OPEN, isopen);
		editor.commit();
	}
	
	/**
	 * Defaults to true, so the service counts as on until setService(false) is stored.
	 */
	public boolean getService(){
		SharedPreferences userSettingPrefrences = getApplicationContext()
				.getSharedPreferences(Setting.DATA, Context.MODE_PRIVATE);
		if (userSettingPrefrences!=null) {
			return userSettingPrefrences.getBoolean(Setting.SERVICE_IS_OPEN, true);
		}
		return true;
	}
	
	/**
	 * Opens the system location settings only when the GPS provider is off; otherwise nothing
	 * happens.
	 */
	public void openGPSSettings() { 
		boolean gpsIsEnabled = Settings.Secure.isLocationProviderEnabled( 
				getContentResolver(), LocationManager.GPS_PROVIDER); 
		if (gpsIsEnabled) { 
			// GPS 已开启
		} else {
			startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
		}		 
	}

	protected final int ADD_CONTACT_TXL_KEY = 0x01;
	protected final int ADD_CONTACT_SEARCH_KEY = 0x02; 
	protected final int CONTACT_VIEW_KEY = 0x03; 
	protected final int CONTACT_GROUP_SELECT = 0x04;
	protected final int CONTACT_GROUP_SELECT_OK = 1;
	
	/**
	 * Returns 0 when the package info cannot be read.
	 */
	public int getAppVersionCode() {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			return pi.versionCode;
		} catch (Exception e) {
			return 0;
		}
	}
	
	/**
	 * 显示添加好友提示框
	 */
	public void showAddFriendDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("您还没有好友，现在就去邀请？");
		builder.setNegativeButton("邀请", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				moveToActivity(FriendAddActivity.class, false);
			}
		});
		builder.setPositiveButton("放弃", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.setCancelable(true);
		builder.create().show();
	}
	
	/**
	 * Stores the phone under Setting.PHONEDATA in ACache, the same entry cancelLogin blanks on
	 * logout.
	 */
	public void saveUserLocationPhone(String phonenumber){
		ACache aCache = ACache.get(getApplicationContext());
		aCache.put(Setting.PHONEDATA,phonenumber);
	}
	
	public void saveLocation(){
		
	}
	
	
	/**
	 * Every close of a subclass, including those triggered from dialogs and handlers, goes through
	 * here and plays the slide transition.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}
	/**
	 * The dialog is built on the given activity, but when finish is true both buttons close this
	 * activity rather than the one passed in.
	 */
	public void showDialog(String message, Activity activity, final boolean finish){
		CustomDialog.Builder builder = new CustomDialog.Builder(activity);
        builder.setMessage(message);
        builder.setTitle("消息提示");
        builder.setPositiveButton("确 定",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which){
                dialog.dismiss();
                if(finish){
                	finish();
                }
            }
        });
        builder.setNegativeButton("取 消",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if(finish){
                	finish();
                }
            }
        });
        builder.create().show();
	}
	/**
	 * "[0-9]*" must match the whole string, so "123" and "" return true and "12a" returns false; a
	 * null argument throws.
	 */
	public boolean isDigit(String str) {
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher matcher = pattern.matcher(str);
		if (matcher.matches()) {
			return true;
		} else {
			return false;
		}
	}
	
	public void saveServerSms(String smsContent){
		ACache aCache = ACache.get(getApplicationContext());
		aCache.put(Setting.SMSCONTENT,smsContent);
	}
}
