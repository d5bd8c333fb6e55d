package com.lanlalix.jzxx;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.util.EMLog;
import com.lanlalix.jzxx.entity.EmergentContant;
import com.lanlalix.jzxx.entity.Member;
import com.lanlalix.jzxx.entity.MemberAddress;
import com.lanlalix.jzxx.entity.MemberPhone;
import com.lanlalix.jzxx.entity.UserEntity;
import com.lanlalix.jzxx.entity.UserRecord;
import com.lanlalix.jzxx.hx.HXApplication;
import com.lanlalix.jzxx.hx.db.UserDao;
import com.lanlalix.jzxx.hx.domain.User;
import com.lanlalix.jzxx.util.ACache;
import com.lanlalix.jzxx.util.DialogUtil;
import com.lanlalix.jzxx.util.HttpRequest;
import com.lanlalix.jzxx.util.MD5;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends SuperActivity implements View.OnClickListener {
	private boolean progressShow;
	private boolean autoLogin = false;

	private Button backBtn;
	private Button loginBtn;
	private TextView registTextView;
	private TextView findPwdTextView;
	private EditText phoneEdit;
	private EditText passwordEdit;
	private Dialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);

		initView();
	}

	public void initView() {
		backBtn = (Button) findViewById(R.id.back_btn);
		phoneEdit = ((EditText) findViewById(R.id.phone_edit));
		passwordEdit = (EditText) findViewById(R.id.password_edit);
		loginBtn = (Button) findViewById(R.id.login_btn);
		registTextView = ((TextView) findViewById(R.id.regist_textview));
		findPwdTextView = ((TextView) findViewById(R.id.find_pwd_textview));

		backBtn.setOnClickListener(this);
		loginBtn.setOnClickListener(this);
		registTextView.setOnClickListener(this);
		findPwdTextView.setOnClickListener(this);

		phoneEdit.setText(getLastPhoneNumber());
	}

	public void onClick(View v) {
		Animation progressAnim;
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.login_btn:

			if (!hasNetWork()) {
				Toast.makeText(LoginActivity.this, "您还没有连接网络哦", 1000).show();
				break;
			}

			if (!checkUserName()) {
				Toast.makeText(LoginActivity.this, "填写的手机号码不正确", 1000)
						.show();
				break;
			}

			if (!checkPasswordSize()) {
				Toast.makeText(LoginActivity.this, "密码不能少于6位", 1000).show();
				break;
			}
			if (!checkPasswordChat()) {
				Toast.makeText(LoginActivity.this, "密码不能有空格哦", 1000).show();
				break;
			}
			progressDialog = DialogUtil.createProgressDialog(LoginActivity.this,
					"正在登录，请稍后...");		
			ImageView img = (ImageView) progressDialog.findViewById(R.id.progress_img);
			progressAnim = AnimationUtils.loadAnimation(LoginActivity.this, R.anim.progress_anim);
			img.startAnimation(progressAnim);
			
			progressDialog.show();

			Thread thread = new Thread(runnable);
			thread.start();
			break;
		case R.id.regist_textview:
			moveToActivity(RegistSendVeriActivity.class, false);
			overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_left_out);
			break;
		case R.id.find_pwd_textview:
			moveToActivity(FindPwdStepOneActivity.class, false);
			overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_left_out);
			break;
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				progressDialog.dismiss();
				Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
				saveLoginState(Setting.USER.getUser().getUser_id()+"", "true");
				getSharedPreferences(Setting.DATA, MODE_PRIVATE).edit()
						.putString(Setting.NICKNAME, Setting.USER.getMember().getFullname()).commit();
				saveLogin(phoneEdit.getText().toString().trim(),
						passwordEdit.getText().toString().trim());
				saveUserLocationPhone(phoneEdit.getText().toString().trim());
				moveToActivity(MainActivity.class, true);
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_right_out);
				break;
			case 2:
				progressDialog.dismiss();
				Toast.makeText(LoginActivity.this, (String) msg.obj,
						Toast.LENGTH_LONG).show();
				break;
			case 3:
				progressDialog.dismiss();
				Toast.makeText(LoginActivity.this,
						getString(R.string.internet_error), Toast.LENGTH_LONG)
						.show();
				break;
			default:
				break;
			}
		};
	};

	public boolean checkUserName() {
		return phoneEdit.getText().toString().length() >= 11;
	}

	public boolean checkPasswordSize() {
		return passwordEdit.getText().toString().length() >= 6;
	}

	public boolean checkPasswordChat() {
		String psw = passwordEdit.getText().toString();
		boolean checkOk = true;
		for (int i = 0; i < psw.length(); i++) {
			if (psw.charAt(i) == ' ') {
				checkOk = false;
				break;
			}
		}
		return checkOk;
	}

	private Runnable runnable = new Runnable() {
		public void run() {

			BasicNameValuePair phoneNameValuePair = new BasicNameValuePair(
					"mobile", phoneEdit.getText().toString());
			BasicNameValuePair passwordNameValuePair = new BasicNameValuePair(
					"password", passwordEdit.getText().toString());
			BasicNameValuePair ajpush_id = new BasicNameValuePair("ajpush_id",
					JPushInterface.getRegistrationID(LoginActivity.this));
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(phoneNameValuePair);
			params.add(passwordNameValuePair);
			params.add(ajpush_id);
			try {
				JSONObject object;
				String result = HttpRequest.sendPostRequest(
						"https://server.example/jzxx2/index.php?c=User&a=login", params);
				object = new JSONObject(result);

				UserEntity userEntity = new UserEntity();
				Member member = new Member();

				List<MemberAddress> memberaddressList = new ArrayList<MemberAddress>();
				List<MemberPhone> memberPhonesList = new ArrayList<MemberPhone>();
				List<EmergentContant> emergentContants = new ArrayList<EmergentContant>();

				String tempstatus = object.getString("status");

				final String info = object.getString("status");

				if (tempstatus.equals("1")) {
					JSONObject obj = object.getJSONObject("record");
					userEntity.setUser_id(obj.getString("user_id"));
					userEntity.setMobile(obj.getString("mobile"));
					userEntity.setPassword(obj.getString("password"));
					userEntity.setMember_id(obj.getString("member_id"));
					userEntity.setEmail(obj.getString("email"));
					userEntity.setLast_login_time(obj
							.getString("last_login_time"));
					userEntity.setLast_login_ip(obj.getString("last_login_ip"));
					userEntity.setEnabled(obj.getString("enabled"));
					userEntity.setInserted(obj.getString("inserted"));
					userEntity.setUpdated(obj.getString("updated"));
					userEntity.setTracked(obj.getString("is_tracked"));
					userEntity.setTracked(obj.getString("is_tracked"));
					// 赋值member类
					if (obj.has("fullname")) {
						member.setFullname(obj.getString("fullname"));
					}
					
					if (obj.has("sex")) {
						char[] chars = obj.getString("sex").toCharArray();
						if (chars != null && chars.length > 0) {
							member.setSex(chars[0]);
						}
					}
					if (obj.has("avatar_savepath")) {
						member.setAvatarSavePath(obj.getString("avatar_savepath"));
					}
					if (obj.has("avatar_url")) {
						member.setAvatar_url(obj.getString("avatar_url"));
					}
					if (obj.has("avatar_large_blur_url")) {
						member.setAvatar_large_blur_url(obj.getString("avatar_large_blur_url"));
					}

					// 赋值memberaddress
					if (obj.has("address")) {
						JSONArray addressArray = obj.getJSONArray("address");

						for (int i = 0; i < addressArray.length(); i++) {
							MemberAddress memberaddress = new MemberAddress();
							JSONObject adds = addressArray.getJSONObject(i);
							memberaddress.setTitle(adds.getString("title"));
							memberaddress.setAddress(adds.getString("address"));
							memberaddress.setLongitude(adds
									.getString("longitude"));
							memberaddress.setLatitude(adds
									.getString("latitude"));
							memberaddress.setAddressId(adds
									.getInt("member_address_id"));
							memberaddressList.add(memberaddress);
						}
					}
					// 赋值memberPhone
					if (obj.has("phones")) {
						JSONArray memberPhoneArray = obj.getJSONArray("phones");
						for (int i = 0; i < memberPhoneArray.length(); i++) {
							MemberPhone memberPhone = new MemberPhone();
							JSONObject Phones = memberPhoneArray
									.getJSONObject(i);
							memberPhone.setTitle(Phones.getString("title"));
							memberPhone.setNumber(Phones.getString("number"));
							memberPhone.setPhoneId(Phones
									.getInt("member_phone_id"));
							memberPhonesList.add(memberPhone);
						}
					}

					if (obj.has("emergency_arr")) {
						JSONArray emergencys = obj.getJSONArray("emergency_arr");
						if (emergencys.length() > 0) {
							for (int i = 0; i < emergencys.length(); i++) {
								EmergentContant emergentContant = new EmergentContant();
								JSONObject emgobj = emergencys.getJSONObject(i);
								emergentContant.setContact_id(emgobj
										.getString("contact_id"));
								emergentContant.setContact_user_id(emgobj
										.getString("contact_user_id"));
								emergentContant.setContact_group_id(emgobj
										.getString("contact_group_id"));
								emergentContant.setAvatar_url(emgobj
										.getString("avatar_url"));
								emergentContant.setFullname(emgobj
										.getString("fullname"));
								emergentContant.setSex(emgobj.getString("sex"));
								emergentContants.add(emergentContant);
							}
						}
					}

					UserRecord user = new UserRecord();
					user.setLocation_first_timestamp(obj.getString("location_first_timestamp"));
					user.setLocation_last_timestamp(obj.getString("location_last_timestamp"));
					user.setIsContactCount(obj.getString("isContactCount"));
					user.setUser(userEntity);
					user.setMember(member);
					user.setListaddr(memberaddressList);
					user.setListphone(memberPhonesList);
					user.setListEmergentContants(emergentContants);

					// 将返回的用户信息存入ACache
					ACache aCache = ACache.get(LoginActivity.this);
					aCache.put("user", user);

					Setting.USER = user;
					HXApplication.currentUserNick = username;

					// 环信登录
					username = phoneEdit.getText().toString().trim();
					password = passwordEdit.getText().toString().trim();
					// 对密码采用双重md5加密
					String hxPwd = MD5.getMd5Value(MD5
							.getMd5Value(password));

					EMChatManager.getInstance().login(username, hxPwd,
							new EMCallBack() {
								@Override
								public void onSuccess() {
									HXApplication.getInstance().setUserName(username);
									HXApplication.getInstance().setPassword(
											hxPwd);
									runOnUiThread(new Runnable() {
										public void run() {
										}
									});
									try {
										EMChatManager.getInstance()
												.loadAllConversations();
										List<String> usernames = EMContactManager
												.getInstance()
												.getContactUserNames();
										EMLog.d("roster", "contacts size: "
												+ usernames.size());
										Map<String, User> userlist = new HashMap<String, User>();
										for (String username : usernames) {
											User user = new User();
											user.setUsername(username);
											userlist.put(username, user);
										}
										User newFriends = new User();
										newFriends.setUsername("item_new_friends");
										newFriends.setNick("申请与通知");
										newFriends.setHeader("");
										userlist.put("item_new_friends",
												newFriends);
										HXApplication.getInstance()
												.setContactList(userlist);
										// 保存联系人
										UserDao dao = new UserDao(
												LoginActivity.this);
										List<User> users = new ArrayList<User>(
												userlist.values());
										dao.saveContactList(users);
									} catch (Exception e) {
										e.printStackTrace();
										runOnUiThread(new Runnable() {
											public void run() {
												progressDialog.dismiss();
												HXApplication.getInstance()
														.logout(null);
												Toast.makeText(
														getApplicationContext(),
														"环信登录失败: 无法获取好友", Toast.LENGTH_LONG).show();
											}
										});
										return;
									}

									Message msg = new Message();
									msg.what = 1;
									msg.obj = info;
									handler.sendMessage(msg);
								}

								@Override
								public void onProgress(int progress,
										String status) {
									runOnUiThread(new Runnable() {
										public void run() {
										}
									});
								}

								@Override
								public void onError(int code, String message) {
									runOnUiThread(new Runnable() {
										public void run() {

										}
									});
									Message msg = new Message();
									msg.what = 2;
									msg.obj = "环信登录失败...";
									handler.sendMessage(msg);
								}
							});

				} else {
					Message msg = new Message();
					msg.what = 2;
					msg.obj = object.getString("info");
					handler.sendMessage(msg);
				}

			} catch (Exception e) {
				Log.e("login==>", e.getMessage() + "");
				Message msg = new Message();
				msg.what = 2;
				msg.obj = "系统繁忙，请重新登录";
				handler.sendMessage(msg);
			}
		}
	};
	private String username;
	private String password;

}
