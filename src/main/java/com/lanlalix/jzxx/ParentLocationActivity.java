/*
 * Shows the logged-in user's list of followed people with their last known position, and lets the
 * user open a row on a map, edit it, delete it or add a new person. Every network call runs on a
 * new thread and reports back with a numbered message. Loading and deleting report to handler, the
 * add-friend lookup reports to addFriendHandler, and the add request reports to
 * addFriendResultHandler. A fetched list goes to the main thread as a message, while the contacts
 * list is passed through the shared field msgData. All three flows share progressDialog, and the
 * add flow also shares indexs. A successful add calls fresh() again, which replaces the shown
 * list.
 */
package com.lanlalix.jzxx;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlalix.jzxx.adapter.HealthInfoAddShowContactsAdapter;
import com.lanlalix.jzxx.entity.Parent;
import com.lanlalix.jzxx.util.DialogUtil;
import com.lanlalix.jzxx.util.HttpRequest;
import com.lanlalix.jzxx.util.ImgUtil;
import com.lanlalix.jzxx.util.JsonUtil;
import com.lanlalix.jzxx.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ParentLocationActivity extends SuperActivity implements View.OnClickListener {

	private LinearLayout noDataLayout;
	private LinearLayout parentListLayout;
	/**
	 * Public and static, so it can be set from outside this instance; onResume reloads the list
	 * only when it is true and then clears it.
	 */
	public static boolean isUpdated = false;

	private Button bottomBarIndexBtn;// 首页
	private Button bottomBarLocationBtn;// 我的位置
	private Button bottomBarFindPerson;// 查找亲人
	private Button bottomBarSetting;
	/**
	 * One dialog field shared by loading, adding and deleting; fresh() and the add button each
	 * replace it with a new dialog, and every handler case dismisses whichever one is current.
	 */
	private Dialog progressDialog;

	private Button nvaBackBtn;
	private Button addParentBtn;

	private ListView parentListView;
	private ParentAdapter adapter;
	/**
	 * Backing list for ParentAdapter, read and changed on the main thread; message 2 replaces it
	 * as a whole and message 5 removes one item.
	 */
	private List<Parent> data = new ArrayList<Parent>();
	List<String> contacts = new ArrayList<String>();
	/**
	 * Filled by MessageRunnable on a worker thread just before it sends message 2, then read by
	 * addFriendHandler and addFriendRunnable.
	 */
	private List<com.lanlalix.jzxx.entity.Message> msgData = new ArrayList<com.lanlalix.jzxx.entity.Message>();
	/**
	 * Position chosen in the contacts dialog; it is preselected the next time the dialog opens and
	 * is the index addFriendRunnable reads from msgData.
	 */
	private int indexs=0;

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Codes 2 to 4 come from freshRunnable (list, no list, network error) and 5 to 7 from
			// the delete thread (removed, refused, failed); each case first closes the progress
			// dialog.
			switch (msg.what) {
			case 1:
				progressDialog.dismiss();
				adapter.notifyDataSetChanged();
				break;
			case 2:
				progressDialog.dismiss();
				// Message 2 carries freshRunnable's new list for data. Setting the adapter again makes
				// the list rebuild every row from that list.
				data = (List<Parent>) msg.obj;
				noDataLayout.setVisibility(View.GONE);
				parentListLayout.setVisibility(View.VISIBLE);
				parentListView.setAdapter(adapter);
				break;
			case 3:
				progressDialog.dismiss();
				// Message 3 is sent when the server text could not be turned into a list, so the
				// empty-state layout replaces the list.
				noDataLayout.setVisibility(View.VISIBLE);
				parentListLayout.setVisibility(View.GONE);
				break;
			case 4:
				progressDialog.dismiss();
				Toast.makeText(ParentLocationActivity.this,
						getString(R.string.internet_error), 1000).show();
				break;
			case 5:
				progressDialog.dismiss();
				Toast.makeText(ParentLocationActivity.this, "删除成功！",
						Toast.LENGTH_SHORT).show();
				// List.remove(Object) matches by equals; the Parent in msg.obj is the same
				// instance getView took from data, so the matching row is removed.
				data.remove(msg.obj);
				adapter.notifyDataSetChanged();
				break;
			case 6:
				progressDialog.dismiss();
				Toast.makeText(ParentLocationActivity.this, "删除失败",
						1000).show();
				break;
			case 7:
				progressDialog.dismiss();
				Toast.makeText(ParentLocationActivity.this, "通信失败",
						1000).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Views and the adapter are set up before fresh() runs, because the handler cases it
		// triggers use progressDialog, adapter and both layouts.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.parentlocation_layout);
		noDataLayout = (LinearLayout) this.findViewById(R.id.no_data_layout);
		parentListLayout = (LinearLayout) this
				.findViewById(R.id.parent_list_layout);
		initBottomBar();
		adapter = new ParentAdapter(this);
		addParentBtn = (Button) this.findViewById(R.id.addparent_btn);
		addParentBtn.setOnClickListener(this);
		nvaBackBtn = (Button) this.findViewById(R.id.second_nav_back);
		nvaBackBtn.setOnClickListener(this);
		parentListView = (ListView) this.findViewById(R.id.parent_list);
		parentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adap, View v, int position,
					long rowId) {
				// Position values are read back from the row's text views, which getView filled
				// from the Parent, not from data.
				TextView parentAddress = (TextView) v
						.findViewById(R.id.parent_item_address);
				TextView parentLatitude = (TextView) v
						.findViewById(R.id.parent_latitude);
				TextView parentLongitude = (TextView) v
						.findViewById(R.id.parent_longitude);
				String latitude = parentLatitude.getText().toString();
				String longitude = parentLongitude.getText().toString();
				// Only the exact text "0.0" in either field counts as no position; any other text,
				// such as 31.2 and 121.5, opens the detail screen.
				if (!"0.0".equals(latitude)
						&& !"0.0".equals(longitude)) {
					Intent intent = new Intent();
					intent.putExtra("latitude", latitude);
					intent.putExtra("longitude", longitude);
					// An empty address is replaced with a fixed placeholder so the detail screen
					// always gets some text.
					intent.putExtra("address", StringUtil.isNotEmpty(parentAddress
							.getText().toString()) ? parentAddress.getText()
							.toString() : "没有合适的位置名称");
					intent.setClass(ParentLocationActivity.this,ParentLocationDetailActivity.class);
					startActivity(intent);
				} else {
					Toast.makeText(ParentLocationActivity.this,
							"没有位置信息，无法显示地图", 2000).show();
				}

			}
		});

		fresh();

	}

	/**
	 * Wires three of the bottom bar buttons to this activity's onClick.
	 */
	public void initBottomBar() {
		bottomBarIndexBtn = (Button) this.findViewById(R.id.bottom_bar_index);
		bottomBarLocationBtn = (Button) this
				.findViewById(R.id.bottom_bar_location);
		bottomBarSetting = (Button) this.findViewById(R.id.bottom_bar_setting);

		bottomBarIndexBtn.setOnClickListener(this);
		bottomBarLocationBtn.setOnClickListener(this);
		bottomBarSetting.setOnClickListener(this);
	}

	/**
	 * Reads the outer data field on each call, so replacing data in message 2 changes what the
	 * list shows once the adapter is set again.
	 */
	public class ParentAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public ParentAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup viewGroup) {

			// A recycled row is reused as it is; a new one is inflated only when the list passes
			// none.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.parentlocation_item_layout,
						null);
			}

			TextView date = (TextView) convertView
					.findViewById(R.id.news_item_date);
			TextView parentName = (TextView) convertView
					.findViewById(R.id.parent_item_name);
			TextView parentAddress = (TextView) convertView
					.findViewById(R.id.parent_item_address);
			TextView parentLatitude = (TextView) convertView
					.findViewById(R.id.parent_latitude);
			TextView parentLongitude = (TextView) convertView
					.findViewById(R.id.parent_longitude);
			TextView parentId = (TextView) convertView
					.findViewById(R.id.parent_uid);

			ImageView img = (ImageView) convertView
					.findViewById(R.id.parent_item_img_default);

			// If the row lacks the name or address view, a new row is inflated and its text views
			// are looked up again.
			if (null == parentName || null == parentAddress) {
				convertView = inflater.inflate(
						R.layout.parentlocation_item_layout, null);
				date = (TextView) convertView.findViewById(R.id.news_item_date);
				parentName = (TextView) convertView
						.findViewById(R.id.parent_item_name);
				parentAddress = (TextView) convertView
						.findViewById(R.id.parent_item_address);
				parentLatitude = (TextView) convertView
						.findViewById(R.id.parent_latitude);
				parentLongitude = (TextView) convertView
						.findViewById(R.id.parent_longitude);
				parentId = (TextView) convertView.findViewById(R.id.parent_uid);
			}
			// final so the delete and edit listeners capture it; each getView call sets new
			// listeners, so a recycled row acts on the item it now shows.
			final Parent parent = data.get(position);
			if (null != parent) {
				date.setText(parent.getDate());
				// Name and address go through StringUtil.getSubString with limits 12 and 30, while
				// latitude, longitude and id are stored unchanged for the click handler to read.
				parentName
						.setText(StringUtil.getSubString(parent.getName(), 12));
				parentAddress.setText(StringUtil.getSubString(
						parent.getAddress(), 30));
				parentLatitude.setText(parent.getLatitude());
				parentLongitude.setText(parent.getLongitude());
				parentId.setText(parent.getLocationId());
				// The icon is built again on every call: the drawable is turned into a bitmap and
				// given corners of radius 10.
				img.setImageBitmap(ImgUtil.getRoundedCornerBitmap(ImgUtil
						.drawableToBitmap(getResources().getDrawable(
								R.drawable.location_parents)), 10));
			}

			Button deleteBtn = (Button) convertView
					.findViewById(R.id.parent_location_delele);
			Button editBtn = (Button) convertView
					.findViewById(R.id.parent_location_edit);

			deleteBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					deletParentItem(parent);
				}
			});

			editBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// The edit screen receives the location id, nickname and phone under these
					// three keys.
					intent.putExtra("location_id", parent.getLocationId());
					intent.putExtra("nickname", parent.getName());
					intent.putExtra("phone", parent.getPhone());
					intent.setClass(ParentLocationActivity.this,
							ParentUpdateActivity.class);
					startActivity(intent);
				}
			});

			return convertView;

		}
	}

	/**
	 * The confirm dialog cannot be cancelled, so the user must choose; "no" does nothing, and
	 * "yes" sends location_id by POST on a new thread.
	 */
	public void deletParentItem(final Parent parent) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("确定要删除吗？");
		builder.setNegativeButton("否", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
			}
		});
		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// Reuses the current progressDialog, so its text is whatever the last fresh() or
				// add action set.
				ImageView imgView = (ImageView) progressDialog
						.findViewById(R.id.progress_img);
				Animation operatingAnim = AnimationUtils.loadAnimation(
						ParentLocationActivity.this, R.anim.progress_anim);
				imgView.startAnimation(operatingAnim);
				progressDialog.show();
				new Thread(new Runnable() {

					@Override
					public void run() {
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("location_id", ""
								+ parent.getLocationId()));
						try {
							String json = HttpRequest.sendPostRequest(
									Setting.DELPARENTPHONE_ITEM_URL, params);
							// A true result gives message 5, a false one gives 6, and an empty
							// reply or any exception gives 7.
							if (!StringUtil.isEmpty(json)) {
								boolean resultJson = JsonUtil
										.resultFromJson(json);
								if (resultJson) {
									// Message 5 carries the item; the main thread removes it and
									// asks the adapter to redraw. A failed or empty
									// response leaves the list unchanged.
									Message msg = new Message();
									msg.what = 5;
									msg.obj = parent;
									handler.sendMessage(msg);
								} else {
									handler.sendEmptyMessage(6);
								}

							} else {
								handler.sendEmptyMessage(7);
							}
						} catch (Exception e) {
							handler.sendEmptyMessage(7);
							e.printStackTrace();
						}
					}
				}).start();
			}
		});
		builder.setCancelable(false);
		builder.create().show();

	}

	@Override
	public void onClick(View v) {
		// The login check comes before the switch, so a logged-out user is sent to LoginActivity
		// whichever button was pressed, including back.
		if (!isLogin()) {
			this.moveToActivity(LoginActivity.class, false);
			return;
		}
		switch (v.getId()) {
		case R.id.second_nav_back:
			this.finish();
			break;
		case R.id.bottom_bar_index:
			moveToActivity(MainActivity.class, false);
			// Applied right after the screen change so the new screen slides in from the right.
			ParentLocationActivity.this
					.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			break;
		case R.id.bottom_bar_location:
			moveToActivity(MyLocationActivity.class, false);
			ParentLocationActivity.this
					.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			break;
		case R.id.bottom_bar_findperson:
			moveToActivity(ParentLocationActivity.class, false);
			ParentLocationActivity.this
					.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			break;
		case R.id.bottom_bar_setting:
			moveToActivity(SystemSettingActivity.class, false);
			ParentLocationActivity.this
					.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			break;
		case R.id.addparent_btn:
			// A new dialog is made for this lookup, and MessageRunnable asks the MESSAGEACTION
			// address with action "myFriend"; its replies go to addFriendHandler.
			progressDialog = DialogUtil.createProgressDialog(this,
					"正在查询好友，请稍后...");
			ImageView parentAddImg = (ImageView) progressDialog
					.findViewById(R.id.progress_img);
			Animation parentAddOperatingAnim = AnimationUtils.loadAnimation(
					this, R.anim.progress_anim);
			parentAddImg.startAnimation(parentAddOperatingAnim);
			progressDialog.show();
			new Thread(new MessageRunnable(Setting.MESSAGEACTION, "myFriend"))
					.start();
			break;
		}
	}

	public void fresh() {
		// Each call makes a new dialog, starts its spinning image and runs freshRunnable on a new
		// thread; the result comes back to handler as message 2, 3 or 4.
		progressDialog = DialogUtil.createProgressDialog(this,
				"正在加载数据，请稍后...");
		ImageView img = (ImageView) progressDialog
				.findViewById(R.id.progress_img);
		Animation operatingAnim = AnimationUtils.loadAnimation(this,
				R.anim.progress_anim);
		img.startAnimation(operatingAnim);
		progressDialog.show();
		Thread thread = new Thread(freshRunnable);
		thread.start();
	}

	@Override
	protected void onResume() {
		// The flag is read and cleared before super.onResume, so one set flag causes exactly one
		// reload.
		if (isUpdated) {
			fresh();
		}
		isUpdated = false;
		super.onResume();
	}

	private Runnable freshRunnable = new Runnable() {

		@Override
		public void run() {
			Map<String, String> params = new HashMap<String, String>();
			// The list is requested by GET with the logged-in user id.
			params.put("user_id", getLoginUserId());
			try {
				String json = HttpRequest.sendGetRequest(
						Setting.GETPARENTPHONE_URL, params);
				if (!StringUtil.isEmpty(json)) {
					System.out.println("parent list json===============" + json);
					List<Parent> list = JsonUtil.parentFromJson(json);
					// A non-null but empty list still goes to message 2, which shows the list
					// layout with no rows; only a null list shows the empty-state layout.
					if (null != list) {
						Message msg = new Message();
						msg.what = 2;
						msg.obj = list;
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(3);
					}
				} else {
					// An empty reply and an exception both end as message 4, the network error
					// toast.
					handler.sendEmptyMessage(4);
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(4);
				e.printStackTrace();
			}
		}
	};
	/**
	 * Asks the given address for messages sent from the last phone number, with the given action.
	 * A null parse gives 5, an empty list or empty reply gives 3, a non-empty list gives 2, and an
	 * exception gives 4.
	 */
	class MessageRunnable implements Runnable {
		private String url;
		private String action;

		public MessageRunnable(String url, String action) {
			this.url = url;
			this.action = action;
		}

		@Override
		public void run() {
			Map<String, String> params = new HashMap<String, String>();
			params.put("send_mobile", getLastPhoneNumber());
			params.put("action", action);
			try {
				String json = HttpRequest.sendGetRequest(url, params);
				if (!StringUtil.isEmpty(json)) {
					List<com.lanlalix.jzxx.entity.Message> list = JsonUtil.getMessageFromJson(json);
					if (list == null) {
						addFriendHandler.sendEmptyMessage(5);
					} else if (list.size() == 0) {
						addFriendHandler.sendEmptyMessage(3);
					} else {
						// Stored before message 2 is sent, so the handler reads the new list.
						msgData = list;
						addFriendHandler.sendEmptyMessage(2);
					}
				} else {
					addFriendHandler.sendEmptyMessage(3);
				}
			} catch (Exception e) {
				addFriendHandler.sendEmptyMessage(4);
				e.printStackTrace();
			}
		}
	};

	private Handler addFriendHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 2:
				progressDialog.dismiss();
				new HealthInfoAddShowContactsAdapter(
						msgData, ParentLocationActivity.this);
				// Each contact is shown as name(mobile), in the same order as msgData, so the
				// chosen position indexes both.
				contacts = new ArrayList<String>();
				for (com.lanlalix.jzxx.entity.Message m : msgData) {
					contacts.add(m.getMsgReceiveName() + "("
							+ m.getMsgReceiveMobile() + ")");
				}
				contacts.toArray();
				String[] parentContacts = new String[contacts.size()];
				parentContacts = contacts.toArray(parentContacts);
				// One tap both chooses and submits: it stores the position, starts
				// addFriendRunnable and closes the dialog; "取消" closes without adding.
				new AlertDialog.Builder(ParentLocationActivity.this)
						.setTitle("请选择好友")
						.setIcon(R.drawable.moreitems_setting_icon)
						.setSingleChoiceItems(parentContacts, indexs,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialogInterface,
											final int which) {
										indexs = which;
										new Thread(addFriendRunnable).start();
										dialogInterface.dismiss();
									}
								}).setNegativeButton("取消", null).show();
				break;
			case 3:
				// With no contacts to choose from, the flow falls back to showAddFriendDialog.
				progressDialog.dismiss();
				showAddFriendDialog();
				break;
			case 4:
				progressDialog.dismiss();
				Toast.makeText(ParentLocationActivity.this,
						getString(R.string.internet_error), 1000).show();
				break;
			case 5:
				progressDialog.dismiss();
				Toast.makeText(ParentLocationActivity.this, "远程服务器错误！请重新尝试",
						1000).show();
				break;
			default:
				break;
			}
		};
	};

	private Runnable addFriendRunnable = new Runnable() {
		@Override
		public void run() {
			// Phone and nickname come from the contact at indexs, and the user id comes from the
			// logged-in user.
			NameValuePair phone = new BasicNameValuePair("phone_number",
					msgData.get(indexs).getMsgReceiveMobile());
			NameValuePair nickname = new BasicNameValuePair("nickname", msgData
					.get(indexs).getMsgReceiveName());
			BasicNameValuePair userId = new BasicNameValuePair("user_id",
					getLoginUserId());
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(phone);
			params.add(nickname);
			params.add(userId);
			try {
				String resultJson = HttpRequest.sendPostRequest(
						Setting.ADDPARENTPHONE_URL, params);
				Message msg = new Message();
				// The message text and the success flag are both read from the same reply; 1 is
				// sent on success and 2 on failure, each with the server's text.
				String returnMsg = JsonUtil.massageFromJson(resultJson);
				boolean isSaved = JsonUtil.resultFromJson(resultJson);
				if (isSaved) {
					msg.what = 1;
					msg.obj = returnMsg;
					addFriendResultHandler.sendMessage(msg);
				} else {
					msg.what = 2;
					msg.obj = returnMsg;
					addFriendResultHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				addFriendResultHandler.sendEmptyMessage(3);
			}

		}
	};
	private Handler addFriendResultHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				progressDialog.dismiss();// 说明保存成功
				// fresh() opens a new progress dialog and reloads from the server; the list shows
				// the added person once message 2 arrives.
				fresh();
				adapter.notifyDataSetChanged();
				Toast.makeText(ParentLocationActivity.this, (String) msg.obj,
						Toast.LENGTH_LONG).show();
				break;
			case 2:
				progressDialog.dismiss();
				Toast.makeText(ParentLocationActivity.this, (String) msg.obj,
						Toast.LENGTH_LONG).show();
				break;
			case 3:
				progressDialog.dismiss();
				Toast.makeText(ParentLocationActivity.this, "网络异常",
						Toast.LENGTH_LONG).show();
				break;

			default:
				break;
			}
		};
	};
}
