/*
 * Runs the signed-in user's account screen: it shows the name and avatar and the emergency
 * contacts, opens sub-screens, handles logout, and changes the avatar. Emergency contacts come
 * from the list held in Setting.USER when it is non-empty. Otherwise a background thread fetches
 * them from the server, caches the user record and signals the UI thread through the handler with
 * codes 1, 0 or -1. Changing the avatar chains activity results: gallery or camera, then crop,
 * then a background upload that reports through handler code 2. The fields info, emergentContants
 * and imageBitmap are shared between UI callbacks and these worker threads.
 */
package com.lanlalix.jzxx;

import android.app.Dialog;
import android.content.DialogInterface;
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
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlalix.jzxx.adapter.EmergentAdapter;
import com.lanlalix.jzxx.entity.EmergentContant;
import com.lanlalix.jzxx.entity.UserRecord;
import com.lanlalix.jzxx.util.ACache;
import com.lanlalix.jzxx.util.AsyncImageLoader;
import com.lanlalix.jzxx.util.DialogUtil;
import com.lanlalix.jzxx.util.FileUpLoader;
import com.lanlalix.jzxx.util.HttpRequest;
import com.lanlalix.jzxx.util.ImgUtil;
import com.lanlalix.jzxx.util.MyDialog;
import com.lanlalix.jzxx.widget.RoundImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的界面
 * 
 */
public class MycountActivity extends SuperActivity implements View.OnClickListener{
	private Button backbtn;
	private LinearLayout myacclay;
	private LinearLayout myremind;
	private LinearLayout mycontact;
	private FrameLayout myemail;
	private Button change_my_avatar;
	private RoundImageView myAvatar;
	/* 用来标识请求裁剪图片的activity */
	private static final int IMAGE_CUT = 0;
	/* 用来标识请求gallery的activity */
	private static final int IMAGE_CUT_USER = 2;
	/* 用来标识请求camera的activity */
	private static final int IMAGE_CUT_PHOTO = 3;

	/**
	 * Display size, read only to size the crop output to half the screen width.
	 */
	private DisplayMetrics dm;

	private LinearLayout myaccountTop;
	/**
	 * Set on the UI thread by the crop result and read by the upload thread, so it must be
	 * assigned before that thread starts.
	 */
	private Bitmap imageBitmap = null;
	private TextView emergent;
	private AsyncImageLoader imageLoader ;

	private TextView fullname; //我的名字
	private Button off_btn;
	/**
	 * Created only when contacts must be fetched; handler codes 1, 0 and -1 dismiss it.
	 */
	private Dialog progressDialog;
	private ImageView no_emergent;
	private ListView contacts_list;
	private EmergentAdapter emergentAdapter;
	/**
	 * Camera output path relative to external storage, set before the camera starts and read back
	 * when it returns.
	 */
	private String murlImage;
	private String name = "";
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_account_main);
		imageLoader = new AsyncImageLoader();
		dm = getResources().getDisplayMetrics();
		init();
	}
	/**
	 * Backs the list adapter and item clicks; the fetch thread replaces it with the user record's
	 * own list, so both share one list.
	 */
	List<EmergentContant> emergentContants = new ArrayList<EmergentContant>();

	/**
	 * Message text written by worker threads and shown by the handler's code 2 toast.
	 */
	private String info = "";

	/**
	 * Created during construction on the UI thread, so handleMessage runs there and may touch
	 * views. Codes: 2 toasts info, 1 binds the fetched list, 0 shows the empty-state image, -1
	 * only closes the progress dialog.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				Toast.makeText(MycountActivity.this,info, 2000).show();
				break;
			case 1:
				emergentAdapter = new EmergentAdapter(MycountActivity.this, emergentContants);
				contacts_list.setAdapter(emergentAdapter);
				progressDialog.dismiss();
				break;
			case 0:
				progressDialog.dismiss();
				contacts_list.setVisibility(View.GONE);
				no_emergent.setVisibility(View.VISIBLE);
				break;
			case -1:
				progressDialog.dismiss();
				break;
			}

		}
	};
	/*
	通过Runnable,Handler 来处理请求紧急联系人
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("mobile", getLastPhoneNumber())); //手机号
			try {
				/*
				 紧急联系人
				 */
				String json = HttpRequest.sendPostRequest("https://m.app.example/jzxx2/index.php?c=Contact&a=getMyEmergency", params);
				JSONObject jsObj = new JSONObject(json);
				// Status 1 means success, 0 a server-reported failure with info text, and anything
				// else is a generic error.
				Integer status = jsObj.getInt("status");
				UserRecord user = Setting.USER;
				// Parsed contacts are appended to whatever the user record already holds; init
				// starts this thread only when that list is empty. For example, an empty list and
				// a 2-element array give 2 rows.
				emergentContants = user.getListEmergentContants();
				if (status == 1) {
					JSONArray arr = jsObj.getJSONArray("emergency_arr");
					// An empty array is treated like having no contacts, so code 0 shows the
					// placeholder image.
					if (arr.length() > 0) {
						for (int i = 0; i < arr.length(); i++) {
							EmergentContant emergentContant = new EmergentContant();
							JSONObject obj = arr.getJSONObject(i);
							emergentContant.setContact_id(obj.getString("contact_id"));
							emergentContant.setContact_user_id(obj.getString("contact_user_id"));
							emergentContant.setContact_group_id(obj.getString("contact_group_id"));
							emergentContant.setAvatar_url(obj.getString("avatar_url"));
							emergentContant.setFullname(obj.getString("fullname"));
							emergentContant.setSex(obj.getString("sex"));
							emergentContants.add(emergentContant);
						}
						user.setListEmergentContants(emergentContants);
						// Saves the updated user record in ACache under "user".
						ACache.get(MycountActivity.this).put("user", user);
						// Views are never touched here because this runs off the UI thread; the
						// handler binds the adapter.
						handler.sendEmptyMessage(1);
					}else {
						handler.sendEmptyMessage(0);
					}
				}else if(status == 0){
					info = jsObj.getString("info");
					handler.sendEmptyMessage(0);
				} else {
					info = "网络异常";
					handler.sendEmptyMessage(-1);
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				info = "网络异常";
				handler.sendEmptyMessage(-1);
			} catch (IOException e) {
				e.printStackTrace();
				info = "网络异常";
				handler.sendEmptyMessage(-1);
			} catch (JSONException e) {
				e.printStackTrace();
				info = "网络异常";
				handler.sendEmptyMessage(-1);
			}
		}
	};
	private String messageString = "";

	/**
	 * 通过Runnable,Handler 上传用户的头像。
	 */
	private Runnable imageUploadRunnable = new Runnable() {
		/**
		 * 上传用户的头像，并提示上传结果
		 */
		@Override
		public void run() {
			// When no cropped bitmap exists, file stays null and nothing is uploaded or reported.
			File file = null;
			if (imageBitmap != null) {
				// The file name is the phone number plus PHOTO_NAME, which is the same path init
				// decodes, so the new avatar appears locally on the next visit.
				String Name = getLastPhoneNumber() + Setting.PHOTO_NAME;
				ImgUtil.saveBitmapToSDCard(
						Environment.getExternalStorageDirectory()
								+ "/" + Setting.ROOT_PATH
								+ Setting.PHOTO_PATH, Name,
						imageBitmap);
				file = new File(Environment.getExternalStorageDirectory()
						+ "/" + Setting.ROOT_PATH + Setting.PHOTO_PATH
						+ Name);
			}
			if (file != null) {
				Map<String, String> postMap = new HashMap<String, String>();
				postMap.put("mobile", getLastPhoneNumber() + "");
				try {
					// Multipart upload of the saved file, with the phone number as the "mobile"
					// form field.
					String json = FileUpLoader.upLoad(file, postMap, "https://m.app.example/jzxx2/index.php?c=User&a=updateAvatar");
					Log.e("UPload Avatar==>", json);
					JSONObject jsObj = new JSONObject(json);
					Integer status = jsObj.getInt("status");
					// info is read before the status check, so statuses 1 and 0 both toast the
					// server's text; any other status sends no message.
					info = jsObj.getString("info");
					if (status == 1) {
						handler.sendEmptyMessage(2);
					} else if(status == 0){
						handler.sendEmptyMessage(2);
					}
				} catch (Exception e) {
					e.printStackTrace();
					messageString = e.getMessage();
					handler.sendEmptyMessage(2);
				}
			}
		}
	};

	/**
	 * 初始化控件
	 */
	private void init() {
		backbtn = (Button) findViewById(R.id.back_btn);
		backbtn.setOnClickListener(this);
		myacclay = (LinearLayout) findViewById(R.id.my_account_01);
		myacclay.setOnClickListener(this);
		myremind = (LinearLayout) findViewById(R.id.my_account_02);
		myremind.setOnClickListener(this);
		mycontact = (LinearLayout) findViewById(R.id.my_account_03);
		mycontact.setOnClickListener(this);
		myemail =  (FrameLayout) findViewById(R.id.my_email);
		myemail.setOnClickListener(this);
		change_my_avatar = (Button) findViewById(R.id.change_my_avatar);
		change_my_avatar.setOnClickListener(this);
		myAvatar = (RoundImageView)findViewById(R.id.my_avatar);
		myAvatar.setOnClickListener(this);

		myaccountTop = (LinearLayout) findViewById(R.id.my_account_top);
		emergent = (TextView) findViewById(R.id.set_emergent);
		emergent.setOnClickListener(this);
		fullname = (TextView) findViewById(R.id.user_fullname);

		// The display name falls back to the phone number when the member record is missing or the
		// name is null or empty.
		if(Setting.USER!=null && Setting.USER.getMember()!= null){
			name = Setting.USER.getMember().getFullname();
		}
		if(name==null || "".equals(name)){
			name = getLastPhoneNumber();
		}
		fullname.setText(name);
		off_btn = (Button) findViewById(R.id.off_btn);
		off_btn.setOnClickListener(this);
		String uri = "";
		 // Views are bound before this check, but returning here skips avatar and contact loading
		 // for users who are not logged in.
		 if (!isLogin()) {
			moveToActivity(LoginActivity.class,true);
			return;
		}

		if(Setting.USER!=null && Setting.USER.getMember()!= null){
			uri = Setting.USER.getMember().getAvatar_url();
		}
		// A locally saved avatar file takes priority over the remote URL; the URL is downloaded
		// only when decoding fails and uri is non-empty.
		String Name = getLastPhoneNumber() + Setting.PHOTO_NAME;
		Bitmap _bitmap = BitmapFactory.decodeFile(Environment
				.getExternalStorageDirectory()
				+ "/"
				+ Setting.ROOT_PATH + Setting.PHOTO_PATH + Name);
		if (_bitmap != null) {
			myAvatar.setImageBitmap(_bitmap);
		}else{
			if(!"".equals(uri)){
				imageLoader.loadDrawable(uri,
						new AsyncImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(Drawable imageDrawable,
													String imageUrl) {
								myAvatar.setImageDrawable(imageDrawable);
							}
						});
			}
		}



		no_emergent = (ImageView) findViewById(R.id.no_emergent);
		contacts_list = (ListView)findViewById(R.id.contacts_list);
		// Cached contacts are shown at once; only an empty list triggers the network fetch.
		if (Setting.USER.getListEmergentContants().size()>0) {
			emergentContants = Setting.USER.getListEmergentContants();
			emergentAdapter = new EmergentAdapter(MycountActivity.this, emergentContants);
			contacts_list.setAdapter(emergentAdapter);
		}else {
			progressDialog = DialogUtil.createProgressDialog(
					this, "正在加载数据，请稍后...");
			ImageView img = (ImageView) progressDialog
					.findViewById(R.id.progress_img);
			Animation animation = AnimationUtils.loadAnimation(this,
					R.anim.progress_anim);
			img.startAnimation(animation);
			progressDialog.show();
		// The request runs on its own thread; results return through the handler.
		Thread thread=new Thread(runnable);
			thread.start();
		}


		//点击事件
		contacts_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position indexes emergentContants, the same list the current adapter was built
				// from.
				EmergentContant cp = emergentContants.get(position);
				if (cp != null) {

					Map<String, String> param = new HashMap<String, String>();
					param.put("contactId", cp.getContact_id()+"");
					param.put("key", "3");
					param.put("phonenumber", "");
					MycountActivity.this.moveToActivity(
							ContactDetailActivity.class, param,false);
					overridePendingTransition(R.anim.slide_right_in,
							R.anim.slide_left_out);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		
		// Both the avatar image and the change button open the photo chooser; the navigation rows
		// use a slide-in animation.
		switch (v.getId()) {
		case R.id.back_btn:
			moveToActivity(MainActivity.class,true);
			finish();
			break;
		case R.id.my_email:
			moveToActivity(MyEmailActivity.class,false);
			overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_left_out);
			break;
		case R.id.my_avatar:
			showChangePhotoDialog();
			break;
		case R.id.change_my_avatar:
			showChangePhotoDialog();
			break;
		case R.id.my_account_01:
			moveToActivity(MycountDetailActivity.class,false);
			overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_left_out);
			break;
		case R.id.my_account_02:
			moveToActivity(MyRemindActivity.class,false);
			overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_left_out);
			break;
		case R.id.my_account_03:
			moveToActivity(ContactActivity.class,false);
			overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_left_out);
			break;
		case R.id.set_emergent:
			moveToActivity(SetEmergentContactActivity.class,false);
			overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_left_out);
			break;
		case R.id.off_btn:
			showCancelDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * Asks for confirmation before logout. "否" does nothing, and the dialog cannot be cancelled,
	 * so the user must pick a button.
	 */
	public void showCancelDialog() {
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(MycountActivity.this);
		builder.setTitle("提示");
		builder.setMessage("确定要注销登录吗？");
		builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				cancelLogin();
				
			}
		});
		builder.setCancelable(false);
		builder.create().show();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Only the first back-key event is handled, because repeats have a count above 0. It
		// returns to MainActivity with the reverse slide and finishes; other keys go to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			this.moveToActivity(MainActivity.class,false);
			this.overridePendingTransition(R.anim.slide_left_in,
					R.anim.slide_right_out);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 修改头像界面的对话框
	 */
	public void showChangePhotoDialog() {

		// Custom dialog with gallery, camera and cancel entries; each entry dismisses the dialog
		// before acting.
		final Dialog builder = new MyDialog(MycountActivity.this, R.style.MyDialog);
		builder.setContentView(R.layout.chose_photo_dialog);
		LinearLayout userPhotoBtn = (LinearLayout) builder.findViewById(R.id.user_photo);
		LinearLayout userCameraBtn = (LinearLayout) builder.findViewById(R.id.user_camera);
		Button cancel = (Button) builder.findViewById(R.id.cancel);
		userPhotoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				builder.dismiss();
				selectImageFromPhoto();
			}
		});
		userCameraBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				builder.dismiss();
				selectFromCamera();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				builder.dismiss();
			}
		});
		builder.show();
	}

	protected void saveAvatarToServer() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent imageCaptureData) {
		// Results other than RESULT_OK are ignored, so a cancelled gallery, camera or crop step
		// ends the chain silently.
		if (resultCode == RESULT_OK) {
			if (requestCode == IMAGE_CUT) {
				Log.e("IMAGE_CUT========>", "GO-->IMAGE_CUT");
				// The crop request sets return-data, so the cropped bitmap arrives in the "data"
				// extra instead of as a file.
				imageBitmap = imageCaptureData.getParcelableExtra("data");
				// Rounds the corners with radius 5 before display and upload.
				imageBitmap = ImgUtil.getRoundedCornerBitmap(imageBitmap, 5.0f);
				myAvatar.setImageBitmap(imageBitmap);
				// The upload runs off the UI thread; imageBitmap is already set, which the
				// runnable requires.
				Thread thread = new Thread(imageUploadRunnable);
				thread.start();

			} else if (requestCode == IMAGE_CUT_PHOTO) {
				Log.e("IMAGE_CUT_PHOTO========>", "GO-->IMAGE_CUT_PHOTO");
				// Rebuilds the path the camera was told to write to, since that path came from
				// murlImage.
				File picture = new File(Environment
						.getExternalStorageDirectory() + murlImage);
				selectImageFromPhotograph(Uri.fromFile(picture));
			} else if (requestCode == IMAGE_CUT_USER) {
				Log.e("IMAGE_CUT_USER========>", "GO-->IMAGE_CUT_USER");
				// Tries to turn a content Uri into a file path through the DATA column. A missing
				// column (index -1) or a null value leaves path null.
				String[] proj = { MediaStore.Images.Media.DATA };
				Cursor cursor = managedQuery(imageCaptureData.getData(), proj,
						null, null, null);
				int column_index = cursor
						.getColumnIndex(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				String path = column_index < 0 ? null : cursor.getString(column_index);
				// 文档或云端提供者不给文件路径时，裁剪它给的地址
				selectImageFromPhotograph(path == null ? imageCaptureData.getData() : Uri.fromFile(new File(path)));
			}
		}
	}

	/**
	 * 从相册中取图片
	 */
	private void selectImageFromPhoto() {
		// Any image type is accepted; the result comes back under IMAGE_CUT_USER and then goes to
		// cropping.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		intent.putExtra("return-data", true);
		startActivityForResult(intent, IMAGE_CUT_USER);
	}

	/**
	 * 拍照
	 */
	public void selectFromCamera() {
		// A random UUID name gives each capture a fresh file; a file left at that name is deleted
		// first.
		murlImage = "/" + UUID.randomUUID() + ".jpg";
		File file = new File(Environment.getExternalStorageDirectory() + murlImage);
		if (file.exists()) {
			file.delete();
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT makes the camera write the full image to this file, so the IMAGE_CUT_PHOTO
		// branch reads the file and not the returned Intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), murlImage)));
		intent.putExtra("orientation", 0);
		startActivityForResult(intent, IMAGE_CUT_PHOTO);
	}

	/**
	 * 对图片进行裁剪
	 * 
	 * @param uri
	 */
	private void selectImageFromPhotograph(Uri uri) {
		// Crops to a 1:1 square whose side is half the screen width, for example 1080 px wide
		// gives 540 x 540. The read-permission flag lets the cropper open content Uris, and the
		// result returns under IMAGE_CUT.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", dm.widthPixels / 2);
		intent.putExtra("outputY", dm.widthPixels / 2);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, IMAGE_CUT);
	}

}
