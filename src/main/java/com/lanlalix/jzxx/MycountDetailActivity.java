/*
 * Lets the signed-in user edit their name and sex, change their avatar, and delete saved phone
 * numbers and addresses, all read from and written back to Setting.USER. Deletes, the profile save
 * and the avatar upload each run a Runnable on a new thread that posts to the server and then
 * sends a numbered message to handler, which does every UI step on the main thread. The text for a
 * message travels in the shared field info, or messageString for an avatar exception, and is
 * always set before the message is sent. Avatar changes chain three activity results: pick or
 * capture, then crop, then upload. Leaving by the back button or back key saves name and sex first
 * when they changed.
 */
package com.lanlalix.jzxx;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.Toast;

import com.lanlalix.jzxx.adapter.MemberAdapter;
import com.lanlalix.jzxx.adapter.MemberAddrAdapter;
import com.lanlalix.jzxx.entity.Member;
import com.lanlalix.jzxx.entity.MemberAddress;
import com.lanlalix.jzxx.entity.MemberPhone;
import com.lanlalix.jzxx.entity.UserRecord;
import com.lanlalix.jzxx.util.ACache;
import com.lanlalix.jzxx.util.AsyncImageLoader;
import com.lanlalix.jzxx.util.DialogUtil;
import com.lanlalix.jzxx.util.FileUpLoader;
import com.lanlalix.jzxx.util.HttpRequest;
import com.lanlalix.jzxx.util.ImgUtil;
import com.lanlalix.jzxx.util.MyDialog;
import com.lanlalix.jzxx.util.SetListViewHeight;
import com.lanlalix.jzxx.widget.NoScrollListView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的账户详细编辑 ~!
 * 姓名 性别 手机号管理 地址管理
 */
public class MycountDetailActivity extends SuperActivity implements View.OnClickListener{
	/**
	 * Request codes for startActivityForResult. Gallery pick returns IMAGE_CUT_USER and camera
	 * capture returns IMAGE_CUT_PHOTO; both lead on to a crop that returns IMAGE_CUT.
	 */
	private static final int IMAGE_CUT = 0;
	private static final int IMAGE_CUT_USER = 2;
	private static final int IMAGE_CUT_PHOTO = 3;
	/**
	 * Cropped, rounded avatar set in onActivityResult and read by imageUploadRunnable on its
	 * worker thread.
	 */
	private Bitmap imageBitmap = null;
	private MemberAdapter phoneAdapter; //手机App
	private MemberAddrAdapter addressAdapter; //地址App
	private NoScrollListView phoneListView;   // 手机Item
	private NoScrollListView  addrListView; 	// 地址Item
	/**
	 * Replaced in init by the lists from Setting.USER when those are non-empty; otherwise they
	 * stay empty and no adapter is created.
	 */
	private List<MemberPhone> phoneList = new ArrayList<MemberPhone>();
	private List<MemberAddress> addressesList = new ArrayList<MemberAddress>();
	private Button backbtn ;// 返回按钮 
	private Button resetbtn; // 重设密码按扭
	private EditText name; // 用户姓名
	private RadioButton boyBtn, girlBtn;
	/**
	 * Selection state written by the long-press listeners and read later by popup buttons and the
	 * delete runnables, so each delete acts on the row pressed last.
	 */
	private String address = "";
	private String phone  = "";
	private Integer phoneId = 0;
	private String addressId = "";
	private MemberPhone memberPhone = new MemberPhone(); // Item 点击的那个item
	private MemberAddress addr =   new MemberAddress();
	/**
	 * Current sex choice, "m" or "f" once a radio button is tapped; compared with the stored
	 * member's sex on exit to decide whether a save is needed.
	 */
	private String sex;	  //  选择的性别值
	private DisplayMetrics dm;
	protected PopupWindow popupWindow;
	private ImageView userAvatarIv;
	private Dialog progressDialog;
	private Button addNum, addAddress;
	private String fullname;
	private AsyncImageLoader imageLoader;
	
	/**
	 * Display metrics are stored before init because the crop request later sizes its output from
	 * dm.widthPixels.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_account);
		imageLoader=new AsyncImageLoader();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		dm=getResources().getDisplayMetrics();  
		init();
	}

	/**
	 * Binds views and listeners, fills the phone and address lists, and shows the current name,
	 * sex and avatar. The list views get adapters only when Setting.USER has entries, so
	 * phoneAdapter and addressAdapter may stay null.
	 */
	private void init() {
		addNum = (Button)findViewById(R.id.add_new_number);
		addAddress = (Button)findViewById(R.id.add_new_address);
		addNum.setOnClickListener(this);
		addAddress.setOnClickListener(this);
		backbtn = (Button) findViewById(R.id.back_btn);
		backbtn.setOnClickListener(this);
		resetbtn = (Button) findViewById(R.id.reset_pwd);
		resetbtn.setOnClickListener(this);
		name = (EditText) findViewById(R.id.my_account_name);
		if( Setting.USER.getListphone() != null && Setting.USER.getListphone().size() > 0)
		{
			phoneList = Setting.USER.getListphone();
			phoneListView = (NoScrollListView) findViewById(R.id.my_account_number_list);
			// Reverses the list in place, so the adapter shows entries in the opposite order to
			// the stored list.
			Collections.reverse(phoneList);
			phoneAdapter = new MemberAdapter(MycountDetailActivity.this, phoneList);
			phoneListView.setAdapter(phoneAdapter);
			phoneListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
						{
								// ACTION_DIAL opens the dialer with the tapped number filled in;
								// it does not place the call.
								Intent intent = new Intent();
								memberPhone = phoneList.get(position);
								phone = memberPhone.getNumber();
							    intent.setAction("android.intent.action.DIAL");
							    intent.setData(Uri.parse("tel:" + phone));
							    startActivity(intent);
						}
					});
					// 监听点击事件
			phoneListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
						public boolean onItemLongClick(AdapterView<?> parent,View view, int position,long id) {
							// Records the pressed phone before the popup opens, because the
							// popup's edit and delete buttons use phone and phoneId rather than a
							// position.
							memberPhone = phoneList.get(position);
							phone = memberPhone.getNumber();
							phoneId = memberPhone.getPhoneId();
							 showNumPopwindow( view);
							return  true;
						}
					});
		}
		
		if( Setting.USER.getListaddr() != null && Setting.USER.getListaddr().size() > 0)
		{
			addressesList = Setting.USER.getListaddr();
			Collections.reverse(addressesList);
			addrListView = (NoScrollListView) findViewById(R.id.my_account_address_list);
			addressAdapter = new MemberAddrAdapter(MycountDetailActivity.this, addressesList);
			addrListView.setAdapter(addressAdapter);
			// 监听点击事件
			addrListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				public boolean onItemLongClick(AdapterView<?> parent,View view, int position,long id) {
					// addressId is kept as a string because it is sent directly as the
					// member_address_id form value.
					addr = addressesList.get(position);
					address = addr.getAddress();
					addressId = addr.getAddressId()+"";
					showPopwindow(view);
					return  true;
				}
			});
		}
		userAvatarIv=(ImageView)findViewById(R.id.user_avatar);
		userAvatarIv.setOnClickListener(this);
		
		//检测用户是否有真实姓名别名
		if(Setting.USER !=null && Setting.USER.getMember().getFullname()!=null){
		   name.setText(Setting.USER.getMember().getFullname());
		}else if(Setting.USER !=null && Setting.USER.getMember() !=null){
			name.setText(getLastPhoneNumber());
		}
		boyBtn=(RadioButton)findViewById(R.id.btn_boy);
		girlBtn=(RadioButton)findViewById(R.id.btn_girl);
		// Appending "" turns the stored sex into a string. "f" checks the girl button and "m" the
		// boy button. An empty value also checks boy. Any other value leaves the layout's default.
		// The checked button gets White text and the other gets grav_color.
		sex = Setting.USER.getMember().getSex()+"";
		if("f".equals(sex))
		{
			girlBtn.setChecked(true);
			boyBtn.setChecked(false);
			girlBtn.setTextColor(getResources().getColor(R.color.White));
			boyBtn.setTextColor(getResources().getColor(R.color.grav_color));
		}
		else if("m".equals(sex))
		{
			boyBtn.setChecked(true);
			girlBtn.setChecked(false);
			boyBtn.setTextColor(getResources().getColor(R.color.White));
			girlBtn.setTextColor(getResources().getColor(R.color.grav_color));
		}
		else if(sex == null ||"".endsWith(sex))
		{
			boyBtn.setChecked(true);
			girlBtn.setChecked(false);
			boyBtn.setTextColor(getResources().getColor(R.color.White));
			girlBtn.setTextColor(getResources().getColor(R.color.grav_color));
		}
		boyBtn.setOnClickListener(this);
		girlBtn.setOnClickListener(this);
		/********************用户图像加载***************************************/
		try {
			// Tries a local copy first. imageUploadRunnable saves under this same path,
			// getLastPhoneNumber() plus Setting.PHOTO_NAME, so after one change the avatar loads
			// from storage. decodeFile gives null when the file is absent.
			String Name=getLastPhoneNumber()+Setting.PHOTO_NAME;
			Bitmap photo=BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()
					+"/"+Setting.ROOT_PATH+Setting.PHOTO_PATH+Name);
			if(photo !=null){
				userAvatarIv.setImageBitmap(photo);
			}else{
				// Without a local file, the member's avatar URL is loaded asynchronously and the
				// default drawable is shown when that URL is empty. Any exception here is only
				// logged.
				String imageUrl="";
				if(Setting.USER != null && Setting.USER.getMember() !=null){
			     imageUrl = Setting.USER.getMember().getAvatar_url();
				}
			    if(!"".equals(imageUrl)){
				imageLoader.loadDrawable(imageUrl, new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {
						userAvatarIv.setImageDrawable(imageDrawable);
						}
					});
			    }else{
		    	  userAvatarIv.setImageResource(R.drawable.user_default_avatar); 
			    }
			}
		} catch (Exception e1) {
			Log.e("头像", e1.getMessage());
		}
		if( Setting.USER != null && Setting.USER.getMember() != null){
		String temp = "https://m.service.example/jzxx2/"+Setting.USER.getMember().getAvatarSavePath()+
		Setting.USER.getMember().getAvatarFilename()+Setting.USER.getMember().getAvatarExtension();
		}
	}
	/**
	 * Called after a successful delete. Each list whose adapter exists has its height recomputed
	 * by SetListViewHeight and its adapter notified, so the list shrinks to its remaining rows.
	 */
	public void  reloadListView(){
		if(phoneAdapter != null)
		{
		    SetListViewHeight.setListViewHeightBasedOnChildren(phoneListView);
			phoneAdapter.notifyDataSetChanged();
		}
		if(addressAdapter != null)
		{
		    SetListViewHeight.setListViewHeightBasedOnChildren(addrListView);
			addressAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * Handles the screen's buttons and also the buttons inside both popups, since showPopwindow
	 * and showNumPopwindow register this activity as their listener.
	 */
	public void onClick(View v) {
		switch( v.getId() )
		{
		case R.id.back_btn:
			if(hasNetWork())
			{
				// Saves only when the name text or the sex differs from the stored member. The
				// save thread leaves the screen itself via message 4 when it succeeds, so finish
				// is called here only on the unchanged path.
				if( !name.getText().toString().equals(Setting.USER.getMember().getFullname()) || !(Setting.USER.getMember().getSex()+"").equals(sex))
				{
					Thread  thread = new Thread(runable);
					thread.start();
				}else
				{
					moveToActivity(MycountActivity.class, true);
					finish();
				}
				
			}else
			{
				Toast.makeText(this,"没有连接网络，图像修改失败", 2000).show();
				finish();
			}
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
		
			break;
		case R.id.user_avatar :
			showChangePhotoDialog();
			break;
		case R.id.btn_boy:
			boyBtn.setChecked(true);
			girlBtn.setChecked(false);
			boyBtn.setTextColor(getResources().getColor(R.color.White));
			girlBtn.setTextColor(getResources().getColor(R.color.grav_color));
			sex = "m";
			break;
		case R.id.btn_girl:
			girlBtn.setChecked(true);
			boyBtn.setChecked(false);
			girlBtn.setTextColor(getResources().getColor(R.color.White));
			boyBtn.setTextColor(getResources().getColor(R.color.grav_color));
			sex="f";
			break;
		case R.id.add_new_number:
			moveToActivity(MycountAddNumActivity.class,false);
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			finish();
			break;
		case R.id.add_new_address:
			moveToActivity(MycountAddressActivity.class,false);
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			finish();
			break;
		// Opens MycountAddNumActivity with the long-pressed number passed under the key "phone".
		case R.id.phone_edit:
			Map<String, String> params = new HashMap<String, String>();
			params.put("phone", phone);
			moveToActivity(MycountAddNumActivity.class, params, false);
		    break;
		case R.id.reset_pwd:
			moveToActivity(resetPwdlActivity.class,false);
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			break;
		// A progress dialog with a spinning image covers the request. It and the popup are
		// dismissed by handler message 6 or 7 once deletePhone finishes.
		case R.id.phone_delete:
			progressDialog=DialogUtil.createProgressDialog(MycountDetailActivity.this, "正在删除，请稍后...");
			ImageView img=(ImageView)progressDialog.findViewById(R.id.progress_img);
			Animation animation=AnimationUtils.loadAnimation(this, R.anim.progress_anim);
			img.startAnimation(animation);
			progressDialog.show();
			Thread thread = new Thread(deletePhone);
			thread.start();
			break;
		case R.id.phone_cancel:
			popupWindow.dismiss();
			break;
		// Deletes the long-pressed address off the main thread. Messages 8, 9 or 10 close the
		// dialog and popup.
		case R.id.address_delete:
			progressDialog=DialogUtil.createProgressDialog(MycountDetailActivity.this, "正在删除，请稍后...");
			progressDialog.show();
			Thread addressDeteleThread = new Thread(addressDetele);
			addressDeteleThread.start();
			break;
		case R.id.address_cancel:
			popupWindow.dismiss();
			break;
		}
	}
	
	/**
	 * Posts mobile, fullname and sex to the server. On status 1 it updates the in-memory member,
	 * stores the whole UserRecord in ACache under "user" and sends 4 to leave the screen. Status 0
	 * and any exception send 5 so info is shown. Any other status sends nothing.
	 */
	private Runnable runable = new Runnable() {
		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("mobile", getLastPhoneNumber()));
			params.add(new BasicNameValuePair("fullname", name.getText().toString()));
			params.add(new BasicNameValuePair("sex", sex));
			UserRecord user = Setting.USER;
			Member  member =  user.getMember();
			String result;
			try {
				result = HttpRequest.sendPostRequest("https://m.service.example/jzxx2/index.php?c=User&a=updateFullnameSex", params);
				JSONObject jsonObject = new JSONObject(result);
				Integer status = jsonObject.getInt("status");
				if(status == 1)
				{
					info = jsonObject.getString("info");
					// The server call has already succeeded here, so the local record is changed
					// only after the server accepts the change; sex is stored as its first
					// character.
					member.setSex(sex.charAt(0));
					member.setFullname(name.getText().toString());
					ACache.get(MycountDetailActivity.this).put("user", user);
					handler.sendEmptyMessage(4);
				}else if(status == 0)
				{
					info = jsonObject.getString("info");
					handler.sendEmptyMessage(5);
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				info = e.getMessage();
				handler.sendEmptyMessage(5);
			} catch (IOException e) {
				e.printStackTrace();
				info = e.getMessage();
				handler.sendEmptyMessage(5);
			}
			catch (JSONException e) {
				// Toasts must be shown on the UI thread
				info = e.getMessage();
				handler.sendEmptyMessage(5);
			}	
		}
	};
	
	/**
	 * Posts mobile and member_address_id. Status 1 removes the chosen address from the user's
	 * list, caches the user and sends 8. Status 0 sends 9. Any other status, and every exception,
	 * sends 10.
	 */
	private Runnable addressDetele = new Runnable() {
		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("mobile", getLastPhoneNumber()));
			params.add(new BasicNameValuePair("member_address_id", addressId));
			String result = "";
			try {
				result = HttpRequest.sendPostRequest("https://m.service.example/jzxx2/index.php?c=User&a=deleteAddress", params);
				JSONObject object = new JSONObject(result);
				Integer status = object.getInt("status");
				if(status == 1)
				{
					info = object.getString("info");
					UserRecord user = Setting.USER;
					List<MemberAddress> addresses = user.getListaddr();
					// Removes the object chosen on long press. The visible list changes only when
					// getListaddr returns the same list the adapter was built on.
					addresses.remove(addr);
					ACache.get(MycountDetailActivity.this).put("user", user);
					handler.sendEmptyMessage(8);
					
				}else if(status == 0)
				{
					info = object.getString("info");
					handler.sendEmptyMessage(9);
				}
				else
				{
					// A status other than 0 or 1 has no usable info from the server, so a fixed
					// message is shown instead.
					info="系统异常";
					handler.sendEmptyMessage(10);
				}
			} catch (ClientProtocolException e) {
				info = e.getMessage();
				e.printStackTrace();
				handler.sendEmptyMessage(10);
			} catch (IOException e) {
				info = e.getMessage();
				e.printStackTrace();
				handler.sendEmptyMessage(10);
			} catch (JSONException e) {
				info = e.getMessage();
				e.printStackTrace();
				handler.sendEmptyMessage(10);
			}
		}
	};
	
	/**
	 * Same flow as addressDetele but for phones, keyed by member_phone_id. Status 1 removes
	 * memberPhone, caches the user and sends 6. Every other status and every exception sends 7.
	 */
	private Runnable deletePhone  = new Runnable() {
		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("mobile", getLastPhoneNumber()));
			params.add(new BasicNameValuePair("member_phone_id", phoneId  +""));
			String result = "";
			try {
				result = HttpRequest.sendPostRequest("https://m.service.example/jzxx2/index.php?c=User&a=deletePhone", params);
				JSONObject object = new JSONObject(result);
				Integer status = object.getInt("status");
				if(status == 1)
				{
					info = object.getString("info");
					UserRecord user = Setting.USER;
					List<MemberPhone> phones = user.getListphone();
					phones.remove(memberPhone);
					ACache.get(MycountDetailActivity.this).put("user", user);
					handler.sendEmptyMessage(6);
					
				}else
				{
					info = object.getString("info");
					handler.sendEmptyMessage(7);
				}
			} catch (ClientProtocolException e) {
				info=e.getMessage();
				e.printStackTrace();
				handler.sendEmptyMessage(7);
			} catch (IOException e) {
				info=e.getMessage();
				e.printStackTrace();
				handler.sendEmptyMessage(7);
			} catch (JSONException e) {
				info=e.getMessage();
				e.printStackTrace();
				handler.sendEmptyMessage(7);
			}
		}
	};
	
	/**
	 * Text for the next toast, written by worker threads just before they send a message. Handler
	 * reads it on the main thread, so it holds the latest writer's text.
	 */
	private String info = "";
	
	/**
	 * Runs on the main thread and turns worker results into UI changes. 1 and 2 are the avatar
	 * upload result, 3 an upload exception, 4 a profile saved, 5 a profile failure, 6 and 7 a
	 * phone delete, and 8 to 10 an address delete.
	 */
	Handler handler = new Handler() 
	{
		public void handleMessage(Message msg) {
			switch(msg.what)
			{
			// Avatar upload status 1 shows the server's info text.
			case 1:
				Toast.makeText(MycountDetailActivity.this, info, 2000).show();
				break;
			case 2:
				Toast.makeText(MycountDetailActivity.this, info, 2000).show();
				break;
			case 3:
				Toast.makeText(MycountDetailActivity.this,messageString, 2000).show();
				break;
			// Profile saved: return to MycountActivity with the same slide animation the back
			// button uses.
			case 4:
					moveToActivity(MycountActivity.class, true);
					finish();
					overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
				break;
			case 5:
				Toast.makeText(MycountDetailActivity.this, info, 2000).show();
				break;
			// The phone list was already shortened by deletePhone, so the list is reloaded before
			// the server's message is shown.
			case 6:
				popupWindow.dismiss();
				progressDialog.dismiss();
				reloadListView();
				Toast.makeText(MycountDetailActivity.this, info, 2000).show();
				break;
			// popupWindow and progressDialog are both set before this message can arrive, because
			// a delete is only started from a popup button that also opens the dialog.
			case 7:
				popupWindow.dismiss();
				progressDialog.dismiss();
				Toast.makeText(MycountDetailActivity.this, info, 2000).show();
				break;
			case 8:
				popupWindow.dismiss();
				progressDialog.dismiss();
				reloadListView();
				Toast.makeText(MycountDetailActivity.this, info, 2000).show();
				break;
			case 9:
				popupWindow.dismiss();
				progressDialog.dismiss();
				Toast.makeText(MycountDetailActivity.this, info, 2000).show();
				break;
			case 10:
				popupWindow.dismiss();
				progressDialog.dismiss();
				Toast.makeText(MycountDetailActivity.this, info, 2000).show();
				break;
			}
		}
		
	};
	
	/**
	 * Offers gallery, camera or cancel. The dialog is dismissed before each choice so it is gone
	 * when the picker or camera returns.
	 */
	public void showChangePhotoDialog(){
	final	Dialog builder=new MyDialog(MycountDetailActivity.this,R.style.MyDialog);
		builder.setContentView(R.layout.chose_photo_dialog);
		LinearLayout userPhotoBtn=(LinearLayout)builder.findViewById(R.id.user_photo);
		LinearLayout userCameraBtn=(LinearLayout)builder.findViewById(R.id.user_camera);
		        Button cancel=(Button)builder.findViewById(R.id.cancel);
		userPhotoBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				builder.dismiss();
				selectImageFromPhoto();
			}
		});
		userCameraBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				builder.dismiss();
				selectFromCamera();
			}
		}); 
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				builder.dismiss();
			}
		});
		builder.show();
	}
	
	/**
	 * Exception text from the avatar upload, shown by handler message 3.
	 */
	private String messageString="";
	/**
	 * Ignores any result that is not RESULT_OK, so a cancelled pick, capture or crop changes
	 * nothing. Gallery and camera results are both sent to the crop step, and only the crop result
	 * reaches the upload.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// The crop was asked for return-data, so the bitmap comes back in the "data" extra. It
			// gets 5-pixel rounded corners, is shown at once and is uploaded on a new thread.
			if (requestCode == IMAGE_CUT) {// 从裁剪之后返回的结果
				imageBitmap = data.getParcelableExtra("data");
				imageBitmap=ImgUtil.getRoundedCornerBitmap(imageBitmap, 5.0F);
				userAvatarIv.setImageBitmap(imageBitmap);
				Thread thread = new Thread(imageUploadRunnable);
				thread.start();
			}else if(requestCode ==IMAGE_CUT_PHOTO){
				File picture=new File(android.os.Environment.getExternalStorageDirectory() +"/temp.jpg");
				selectImageFromPhotograph(Uri.fromFile(picture));
			}else if(requestCode==IMAGE_CUT_USER){
				// Asks the media provider for a file path for the chosen image. If the DATA column
				// is missing the index is -1, and then the path is null.
				String[] proj = {MediaStore.Images.Media.DATA};
				Cursor cursor = managedQuery(data.getData(), proj, null, null, null);
				int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				String path = column_index < 0 ? null : cursor.getString(column_index);
				// 文档或云端提供者不给文件路径时，裁剪它给的地址
				selectImageFromPhotograph(path == null ? data.getData() : Uri.fromFile(new File(path)));
			}
		}
	}
	
	
	/**
	 * Opens any image picker. The result comes back as IMAGE_CUT_USER with the content URI in
	 * data.getData().
	 */
	private void selectImageFromPhoto(){
	    Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
	    intent.setType("image/*");
	    intent.putExtra("return-data", true);
	    startActivityForResult(intent, IMAGE_CUT_USER);
	}
	
	/**
	 * Any old temp.jpg is deleted first, so the file cropped after capture can only come from this
	 * capture.
	 */
	public void selectFromCamera(){
		File file = new File(Environment.getExternalStorageDirectory()+"/temp.jpg");
		// A missing file needs no delete; File.delete would simply return false.
		if(file.exists()){
			file.delete();
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(),"temp.jpg")));  
		startActivityForResult(intent,IMAGE_CUT_PHOTO);
	}
	
	/**
	 * Starts the crop activity on the given image with a 1:1 frame. The read-permission flag lets
	 * it open content URIs passed on from the gallery.
	 */
	private void selectImageFromPhotograph(Uri uri){
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);// 裁剪框比例
		intent.putExtra("aspectY", 1);
		// Output is a square half the screen width; on a screen 1080 pixels wide the avatar comes
		// back 540 by 540.
		intent.putExtra("outputX", dm.widthPixels/2);// 输出图片大小
		intent.putExtra("outputY", dm.widthPixels/2);
		intent.putExtra("return-data", true); 
		startActivityForResult(intent, IMAGE_CUT);
	}
	
	
	
	protected void saveAvatarToServer() {
	}
	/**
	 * Shows the address action popup centred over the pressed row. It replaces popupWindow, so
	 * later dismiss calls close this popup.
	 */
	private void showPopwindow(View view)
	{
		View contentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.my_popwindow, null);
		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setFocusable(true);
        popupWindow.update();
		popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
		Button address_edit = (Button) contentView.findViewById(R.id.address_edit);
		Button address_delete = (Button) contentView.findViewById(R.id.address_delete);
		Button address_cancel = (Button) contentView.findViewById(R.id.address_cancel);
		address_edit.setOnClickListener(this);
		address_cancel.setOnClickListener(this);
		address_delete.setOnClickListener(this);
	}
	
	/**
	 * Phone version of showPopwindow. Its edit, delete and cancel buttons are handled in onClick
	 * by id.
	 */
	private void showNumPopwindow(View view)
	{
		View contentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.my_num_popwindow, null);
		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setFocusable(true);
        popupWindow.update();
		popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
		Button phone_edit = (Button) contentView.findViewById(R.id.phone_edit);
		Button phone_delete = (Button) contentView.findViewById(R.id.phone_delete);
		Button phone_cancel = (Button) contentView.findViewById(R.id.phone_cancel);
		phone_edit.setOnClickListener(this);
		phone_cancel.setOnClickListener(this);
		phone_delete.setOnClickListener(this);
	}
	
	/**
	 * Writes the cropped bitmap to the same local path init reads, then uploads that file with the
	 * mobile number. Status 1 sends 1 and status 0 sends 2. Any exception sends 3 with
	 * messageString. When imageBitmap is null no file is made and no message is sent.
	 */
	private Runnable imageUploadRunnable=new Runnable() {
		public void run() {
			File file=null;
			if (imageBitmap != null) {
				// Saving under the user's number means the next init finds this avatar locally and
				// needs no network load.
				String Name=getLastPhoneNumber()+Setting.PHOTO_NAME;
				ImgUtil.saveBitmapToSDCard(Environment.getExternalStorageDirectory()
						+"/"+Setting.ROOT_PATH+Setting.PHOTO_PATH, Name, imageBitmap);
			    file=new File(Environment.getExternalStorageDirectory()
			    		+"/"+Setting.ROOT_PATH+Setting.PHOTO_PATH+Name);
			}
			if (file!=null) {
				Map<String, String> postMap = new HashMap<String, String>();
				postMap.put("mobile", getLastPhoneNumber()+"");
				try {
					String result = FileUpLoader.upLoad(file, postMap,"https://m.service.example/jzxx2/index.php?c=User&a=updateAvatar") ;
					Log.e("UPload Avatar==>", result);
					JSONObject object = new JSONObject(result);
					Integer status = object.getInt("status");
					// info is read before the status check, so it holds the server's text for
					// either reply.
					info = object.getString("info");
					if(status == 1)
					{
						handler.sendEmptyMessage(1);
					}else if(status == 0)
					{
						handler.sendEmptyMessage(2);
					}
				} catch (Exception e) {
					e.printStackTrace();
					messageString=e.getMessage();
					handler.sendEmptyMessage(3);
				}
			}
		}
	};
	
	  /**
	   * The back key follows the same save-or-leave logic as the back button in onClick.
	   */
	  @Override
	     public boolean onKeyDown(int keyCode, KeyEvent event) {

	             // Only the first press is handled, since a repeat count of 0 means the key is not
	             // being held. A held back key or any other key goes to the default handling.
	             if (keyCode == KeyEvent.KEYCODE_BACK

	                       && event.getRepeatCount() == 0) {

	            if(hasNetWork())
	     		{
	     			if( !name.getText().toString().equals(Setting.USER.getMember().getFullname()) || !(Setting.USER.getMember().getSex()+"").equals(sex))
	     			{
	     				Thread  thread = new Thread(runable);
	     				thread.start();
	     			}else
	     			{
	     				moveToActivity(MycountActivity.class, true);
	     				finish();
	     			}
	     			
	     		}else
	     		{
	     			Toast.makeText(this,"没有连接网络，图像修改失败", 2000).show();
		    		finish();
	     		}

			      overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_right_out);

	            } else {

	                   return super.onKeyDown(keyCode, event);

	           }

	           // Returning true consumes the back press, so the default finish does not also run.
	           return true;  

	    }
	
}
