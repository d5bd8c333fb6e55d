/*
 * Shows the logged-in user's BingLiGroup entries in a two-level expandable list and lets the user
 * open, delete or add entries, with each network step running on a new Thread. Worker runnables
 * call HttpRequest, parse the reply with JsonUtil and report back by sending an integer code to
 * one of four Handlers. Those Handlers run on the UI thread, dismiss the shared progressDialog,
 * and update views or show a toast. The adapter reads the data field on every call, so a reload
 * swaps data in handler case 2 and rebinds the adapter. Deletion stores the chosen group in
 * tempBingLi; adding first loads friendData, lets the user pick one friend whose position is kept
 * in indexs, then posts that friend and reloads on success. progressDialog must exist before
 * fresh() or any handler runs, which onCreate ensures.
 */
package com.lanlalix.jzxx;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlalix.jzxx.adapter.HealthInfoAddShowContactsAdapter;
import com.lanlalix.jzxx.entity.BingLiGroup;
import com.lanlalix.jzxx.entity.BingLiGroupItem;
import com.lanlalix.jzxx.entity.Parent;
import com.lanlalix.jzxx.util.DialogUtil;
import com.lanlalix.jzxx.util.HttpRequest;
import com.lanlalix.jzxx.util.JsonUtil;
import com.lanlalix.jzxx.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Implements View.OnClickListener so that a single onClick can dispatch every navigation and
 * action button by its view id.
 */
public class DianZiBingLiActivity extends SuperActivity implements View.OnClickListener {
	private Button nvaBackBtn;
	/**
	 * Static, so other code can set it without a reference to this instance; onResume reloads only
	 * when it is true and then clears it. The local of the same name in delBingLiRunnable is a
	 * separate variable.
	 */
	public static boolean isUpdated = false;
	private Button addBtn;

	/** 定义底部导航按钮 */
	private Button bottomBarIndexBtn;
	private Button bottomBarLocationBtn;
	private Button bottomBarFindPerson;
	private Button bottomBarSetting;
	private ExpandableListView expandableListView;
	private PopupWindow window;
	private LinearLayout noDataLayout;
	private LinearLayout bingliLisLayout;
	/**
	 * Shared by every request path, and each handler branch dismisses it. The long-press delete
	 * and friend lookup paths replace it with a new dialog, so later fresh() calls show whichever
	 * dialog was created last.
	 */
	private Dialog progressDialog;
	private Button addBingLiBtn;
	
	/**
	 * Rebuilt from friendData on each friend result, one "name(mobile)" label per friend in the
	 * same order.
	 */
	List<String> contacts = new ArrayList<String>();

	/*
	 * 病历列表
	 */
	private List<BingLiGroup> data = new ArrayList<BingLiGroup>();
	// a loaded list, taken into data on the UI thread by message 2 (the list view reads data)
	private List<BingLiGroup> newData;
	/**
	 * The group picked for deletion. It is set on the UI thread before delBingLiRunnable starts;
	 * if it is still null, the runnable reports failure without sending a request.
	 */
	private BingLiGroup tempBingLi = null;
	/**
	 * Replaced by MessageRunnable on its worker thread just before it sends code 2; indexs is a
	 * position in this list.
	 */
	private List<com.lanlalix.jzxx.entity.Message> friendData = new ArrayList<com.lanlalix.jzxx.entity.Message>();

	/**
	 * The position chosen in the friend picker. It is also passed as the initially checked item,
	 * so the last pick stays preselected the next time the picker opens.
	 */
	private int indexs = 0;
	/**
	 * Codes: 1 rebinds the adapter; 2 takes newData and shows the list; 3 shows the empty layout;
	 * 4 toasts a network error; 5, 6 and 7 are the results sent by deletParentItem. Every case
	 * dismisses progressDialog first.
	 */
	private Handler handler = new Handler() {// 创建消息处理器对象

		public void handleMessage(Message msg) {// 处理消息
			// 更新ListView
			switch (msg.what) {
			case 1:
				progressDialog.dismiss();
				expandableListView.setAdapter(expandableListAdapterd);
				break;
			case 2:
				progressDialog.dismiss();
				// The swap happens here, on the UI thread, just before setAdapter, so the list
				// rebuilds from the new groups and the adapter never sees data change between its
				// own calls.
				data = newData;
				noDataLayout.setVisibility(View.GONE);
				bingliLisLayout.setVisibility(View.VISIBLE);
				expandableListView.setAdapter(expandableListAdapterd);
				break;
			case 3:
				progressDialog.dismiss();
				noDataLayout.setVisibility(View.VISIBLE);
				bingliLisLayout.setVisibility(View.GONE);
				break;
			case 4:
				progressDialog.dismiss();
				Toast.makeText(DianZiBingLiActivity.this, getString(R.string.internet_error), 1000).show();
				break;
			case 5:
				progressDialog.dismiss();
				Toast.makeText(DianZiBingLiActivity.this, "删除成功！", Toast.LENGTH_SHORT).show();
				expandableListView.setAdapter(expandableListAdapterd);
				break;
			case 6:
				progressDialog.dismiss();
				Toast.makeText(DianZiBingLiActivity.this, "删除失败", 1000).show();
				break;
			case 7:
				progressDialog.dismiss();
				Toast.makeText(DianZiBingLiActivity.this, "通信失败", 1000).show();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Sends a GET with user_id. A non-empty reply that parses to a non-null list sends 2, and this
	 * includes an empty list, which shows the list with zero groups. A null parse sends 3, the
	 * empty state. An empty reply or any exception sends 4.
	 */
	private Runnable freshRunnable = new Runnable() {
		public void run() {
			Map<String, String> params = new HashMap<String, String>();
			params.put("user_id", getLoginUserId());
			try {
				String json = HttpRequest.sendGetRequest(Setting.BINGLILIST, params);
				if (!StringUtil.isEmpty(json)) {
					List<BingLiGroup> groupList = JsonUtil.dianZiBingLiFromJson(json);
					if (groupList != null) {
						// Stored before the message is sent, so that case 2 reads this list.
						newData = groupList;
						handler.sendEmptyMessage(2);
					} else {
						handler.sendEmptyMessage(3);
					}
				} else {
					handler.sendEmptyMessage(4);
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(4);
				e.printStackTrace();
			}
		}
	};
	
	
	/**
	 * Sends a GET with the chosen group's bingli_id. A parsed true result sends 1 and false sends
	 * 2; an empty reply, or no chosen group, sends 3; an exception sends 4.
	 */
	private Runnable delBingLiRunnable = new Runnable() {
		public void run() {
			if (tempBingLi == null) {
				delBingLiHandler.sendEmptyMessage(3);
			} else {
				Map<String, String> params = new HashMap<String, String>();
				params.put("bingli_id", "" + tempBingLi.getBingliId());
				try {
					String json = HttpRequest.sendGetRequest(Setting.BINGLIDEL, params);
					if (!StringUtil.isEmpty(json)) {
						boolean isUpdated = JsonUtil.resultFromJson(json);
						if (isUpdated) {
							delBingLiHandler.sendEmptyMessage(1);
						} else {
							delBingLiHandler.sendEmptyMessage(2);
						}
					} else {
						delBingLiHandler.sendEmptyMessage(3);
					}
				} catch (Exception e) {
					delBingLiHandler.sendEmptyMessage(4);
					e.printStackTrace();
				}
			}
		}
	};
	
	/**
	 * On success it starts freshRunnable straight away without showing the progress dialog again;
	 * the reload's own case 2 or 3 then swaps in the updated list or shows the empty layout.
	 */
	private Handler delBingLiHandler = new Handler() {// 创建消息处理器对象
		public void handleMessage(Message msg) {// 处理消息
			// 更新ListView
			switch (msg.what) {
			case 1:
				progressDialog.dismiss();
				Toast.makeText(DianZiBingLiActivity.this, "删除成功", 1000).show();
				new Thread(freshRunnable).start();
				break;
			case 2:
				progressDialog.dismiss();
				Toast.makeText(DianZiBingLiActivity.this, "删除失败", 1000).show();
				break;
			case 3:
				progressDialog.dismiss();
				Toast.makeText(DianZiBingLiActivity.this, "删除失败", 1000).show();
				break;
			case 4:
				progressDialog.dismiss();
				Toast.makeText(DianZiBingLiActivity.this, "网络异常，请稍后再试", 1000).show();
				break;
			default:
				break;
			}
		}
	};
	/*
	 * 实现二级列表
	 */
	final ExpandableListAdapter expandableListAdapterd = new BaseExpandableListAdapter() {
		// Children must be selectable for the OnChildClickListener set in initExpandableListView
		// to receive taps.
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		// The ids are simply the positions returned by getGroupId and getChildId.
		public boolean hasStableIds() {
			return true;
		}
		
		// Builds a full-width row 64 pixels high with gray text at size 18 and a left padding of
		// 36; the group and child views restyle it as needed.
		TextView getTextView() {  
	        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 64);  
	        TextView textView = new TextView(DianZiBingLiActivity.this);  
	        textView.setLayoutParams(lp);  
	        textView.setGravity(Gravity.CENTER_VERTICAL);  
	        textView.setPadding(36, 0, 0, 0);  
	        textView.setTextSize(18);  
	        textView.setTextColor(Color.GRAY);  
	        return textView;  
	    }  

		// A new row is built on every call and convertView is not reused. The label is the group
		// name, two spaces, then getSize() followed by the record-count suffix, in black with a
		// deeper indent of 60.
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			LinearLayout ll = new LinearLayout(DianZiBingLiActivity.this);  
	        ll.setOrientation(LinearLayout.HORIZONTAL);  
	        TextView textView = getTextView();  
	        textView.setTextColor(Color.BLACK);  
	        textView.setPadding(60, 0, 0, 0);  
	        BingLiGroup group = (BingLiGroup)getGroup(groupPosition);
	        textView.setText(group.getBingliName() + "  " + group.getSize() + "条记录");  
	        ll.addView(textView);  
	        // The long-click listener receives a flat list position that counts expanded children,
	        // so it reads the group index from this tag; a child_id of -1 marks the row as a
	        // group.
	        ll.setTag(R.id.group_id, groupPosition);
	        ll.setTag(R.id.child_id, -1);
	        return ll;  
		}

		// Reads the current data field, so the count follows whichever list case 2 last installed.
		public int getGroupCount() {
			return data.size();
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		// Shows the item's hospital and time separated by two spaces, and tags the row with both
		// indexes so a long press can tell it is a child.
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			LinearLayout ll = new LinearLayout(DianZiBingLiActivity.this);  
	        ll.setOrientation(LinearLayout.HORIZONTAL);  
	        TextView textView = getTextView();  
	        BingLiGroupItem item = (BingLiGroupItem)getChild(groupPosition, childPosition);
	        textView.setText(item.getBingliHospital() + "  " + item.getBingliTime());  
	        ll.addView(textView);  
	        ll.setTag(R.id.group_id, groupPosition);
	        ll.setTag(R.id.child_id, childPosition);
	        return ll;  
		}

		// Expects getItems() to return a list for every group, since it is dereferenced directly.
		public int getChildrenCount(int groupPosition) {
			return data.get(groupPosition).getItems().size();
		}

		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		// Both getGroup and getChild index into data, so positions must come from the list that is
		// currently bound.
		public Object getGroup(int groupPosition) {
			return data.get(groupPosition);
		}

		public Object getChild(int groupPosition, int childPosition) {
			return data.get(groupPosition).getItems().get(childPosition);
		}
	};
	
	/*
	 * 好友查询结果处理
	 */
	private Handler otherhandler = new Handler() {
		// Handles MessageRunnable's codes: 3 means no friends or an empty reply and calls
		// showAddFriendDialog; 2 opens the picker; 4 means a network exception; 5 means the reply
		// could not be parsed into a list.
		public void handleMessage(Message msg) {// 处理消息
			switch (msg.what) {
				case 3://没有好友
					progressDialog.dismiss();
					showAddFriendDialog();
					break;
				case 2:
					progressDialog.dismiss();
					HealthInfoAddShowContactsAdapter adapter = new HealthInfoAddShowContactsAdapter(friendData,DianZiBingLiActivity.this);
					// The labels are built in friendData order, so which in the click maps back to
					// the same friend. For example, friends [A, B] give the labels "A(..)" and
					// "B(..)"; tapping the second gives which = 1, and then friendData.get(1) is
					// posted.
					contacts = new ArrayList<String>();
					for(com.lanlalix.jzxx.entity.Message message : friendData){
						contacts.add(message.getMsgReceiveName()+"("+message.getMsgReceiveMobile()+")");
					}
					contacts.toArray();
					String[] array1 = contacts.toArray(new String[contacts.size()]);
					new AlertDialog.Builder(DianZiBingLiActivity.this).setTitle("请选择好友").setIcon(R.drawable.moreitems_setting_icon)
							   .setSingleChoiceItems(array1, indexs, new DialogInterface.OnClickListener(){
							       public void onClick(DialogInterface dialog, int which) {
									indexs = which;
									new Thread(addFriendRunnable).start();
									dialog.dismiss();
								}
							}).setNegativeButton("取消", null).show();
					break;
				case 4:
					progressDialog.dismiss();
					Toast.makeText(DianZiBingLiActivity.this, getString(R.string.internet_error), 1000).show();
					break;
				case 5:
					progressDialog.dismiss();
					Toast.makeText(DianZiBingLiActivity.this, "远程服务器错误！请重新尝试", 1000).show();
					break;
				default:
					break;
			}
		}
	};
	/**
	 * POSTs the logged-in user id, the picked friend's mobile and name, and action addBingLiUser.
	 * The server's message text travels in msg.obj: code 1 if the result is true, code 2
	 * otherwise. Any exception, including a parse failure, sends 3.
	 */
	private Runnable addFriendRunnable=new Runnable() {
		
		public void run() {
			BasicNameValuePair user_idPair = new BasicNameValuePair("bingli_user_id", ""+getLoginUser().getUserId());
			BasicNameValuePair bingli_mobilePair = new BasicNameValuePair("bingli_mobile", friendData.get(indexs).getMsgReceiveMobile());
			BasicNameValuePair bingli_namePair = new BasicNameValuePair("bingli_name", friendData.get(indexs).getMsgReceiveName());
			
			BasicNameValuePair actionPair = new BasicNameValuePair("action", "addBingLiUser");
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(user_idPair);
			params.add(bingli_mobilePair);
			params.add(bingli_namePair);
			params.add(actionPair);
			
			try {
				String resultJson = HttpRequest.sendPostRequest(Setting.BINGLIUSEEACTION, params);
				Message msg = new Message();
				// Both the message text and the boolean result are read from the same reply; the
				// text is shown in either case.
				String returnMsg=JsonUtil.massageFromJson(resultJson);
				boolean isSaved=JsonUtil.resultFromJson(resultJson);
				if(isSaved){
					msg.what=1;
					msg.obj=returnMsg;
					addFriendHandler.sendMessage(msg);
				}else{
					msg.what=2;
					msg.obj=returnMsg;
					addFriendHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				addFriendHandler.sendEmptyMessage(3);
			}
		}
	};
	
	/**
	 * Code 1 toasts the server text and reloads through fresh(), which shows progressDialog again;
	 * code 2 only toasts the server text; code 3 toasts a network error.
	 */
	private Handler addFriendHandler=new Handler() {
		
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				progressDialog.dismiss();
				
				fresh();
				Toast.makeText(DianZiBingLiActivity.this, (String)msg.obj, 2000).show();
				break;
			case 2:
				progressDialog.dismiss();
				Toast.makeText(DianZiBingLiActivity.this, (String)msg.obj, 2000).show();
				break;
			case 3:
				progressDialog.dismiss();
				Toast.makeText(DianZiBingLiActivity.this, "网络异常", 2000).show();
				break;
			default:
				break;
			}
		};
	};
	/**
	 * 初始化列表
	 */
	public void initExpandableListView() {
		// Wires a tap on a child row to the detail screen and a long press on a group row to a
		// delete menu.
		expandableListView = (ExpandableListView) findViewById(R.id.dianzibingli_list);
		expandableListView.setBackgroundResource(R.drawable.list_item_normal);
		// Opens the detail screen with the item's bingli_id passed as a string and then applies a
		// slide animation.
		expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				Intent intent = new Intent();
				intent.setClass(DianZiBingLiActivity.this, DianZiBingLiDetailActivity.class);
				BingLiGroupItem item = data.get(groupPosition).getItems().get(childPosition);
				intent.putExtra("bingli_id", ""+item.getBingliId());
				startActivity(intent);
				//设置切换的动画
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				// Returning false tells the list the click was not consumed.
				return false;
			}
		});
		
		// Fires for both group and child rows; the tags set by the adapter decide which kind of
		// row was pressed.
		expandableListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View v, final int position, long id) {
				// 只有分组项（病历）可以删除
				if(((Integer)v.getTag(R.id.child_id)) != -1) {
					return true;
				}
				// 列表位置包含已展开的子项，取分组下标
				final int groupPosition = (Integer) v.getTag(R.id.group_id);
				new AlertDialog.Builder(DianZiBingLiActivity.this).setItems(new String[]{"删除病历"}, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Stored in the field so delBingLiRunnable can read it on its worker
						// thread.
						tempBingLi = data.get(groupPosition);
						dialog.dismiss();
						String tempPhoneNumber = tempBingLi.getPhoneNumber();
						// Refuses to delete a group whose phone number equals
						// getLastPhoneNumber(); a group with a null phone number skips this check
						// and is deleted.
						if(tempPhoneNumber != null && tempPhoneNumber.equals(getLastPhoneNumber())) {
							Toast.makeText(DianZiBingLiActivity.this, "不能删除自己的病历", Toast.LENGTH_SHORT).show();
							return ;
						}
						getLoginUserId();
						// The new dialog replaces the field, so delBingLiHandler dismisses this
						// one.
						progressDialog = DialogUtil.createProgressDialog(DianZiBingLiActivity.this, "正在删除，请稍后...");
						ImageView img = (ImageView) progressDialog.findViewById(R.id.progress_img);
						Animation animation = AnimationUtils.loadAnimation(DianZiBingLiActivity.this, R.anim.progress_anim);// 调出animation
						img.startAnimation(animation);
						progressDialog.show();
						new Thread(delBingLiRunnable).start();
					}
				}).setTitle("操作").show();
				return true;
			}
		});
		
	}

	/**
	 * 刷新病历列表
	 */
	public void fresh() {
		// Requires progressDialog to be non-null and to contain progress_img; the spinner
		// animation starts before the dialog is shown, then freshRunnable loads the list.
		ImageView img = (ImageView) progressDialog.findViewById(R.id.progress_img);
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.progress_anim);// 调出animation
		img.startAnimation(animation);// 开始animation
		progressDialog.show();
		Thread thread = new Thread(freshRunnable);// 新建一个线程
		thread.start();// 开始线程
	}

	/**
	 * Views are found and progressDialog is created before fresh() runs at the end, because the
	 * handler cases use the layouts and the dialog.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dianzibingli_layout);
		
		noDataLayout=(LinearLayout)findViewById(R.id.no_data_layout);
		bingliLisLayout=(LinearLayout)findViewById(R.id.bingli_list_layout);
		
		// This must be set before fresh() is called below, otherwise findViewById on the dialog
		// has nothing to act on.
		progressDialog = DialogUtil.createProgressDialog(this, "正在通信，请稍后...");
		// 初始化底部导航
		initBottomBar();
		// 初始化列表
		initExpandableListView();
		addBtn = (Button) findViewById(R.id.dianzhibingli_add_btn);
		addBtn.setOnClickListener(this);
		
		nvaBackBtn = (Button) findViewById(R.id.second_nav_back);
		nvaBackBtn.setOnClickListener(this);
		
		addBingLiBtn = (Button)findViewById(R.id.addbingli_btn);
		addBingLiBtn.setOnClickListener(this);
		//刷新病历列表
		fresh();
	}

	/**
	 * 初始化底部导航
	 */
	public void initBottomBar() {
		// All four bottom buttons share this activity as their listener; onClick tells them apart
		// by id.
		bottomBarIndexBtn = (Button) findViewById(R.id.bottom_bar_index);
		bottomBarLocationBtn = (Button) findViewById(R.id.bottom_bar_location);
		bottomBarFindPerson = (Button) findViewById(R.id.bottom_bar_findperson);
		bottomBarSetting = (Button) findViewById(R.id.bottom_bar_setting);

		bottomBarIndexBtn.setOnClickListener(this);
		bottomBarLocationBtn.setOnClickListener(this);
		bottomBarFindPerson.setOnClickListener(this);
		bottomBarSetting.setOnClickListener(this);
	}

	
	
	
	/**
	 * 删除亲人列表项前弹出确认提示
	 */
	public void deletParentItem(final Parent parent) {
				// On confirm it POSTs parent's location_id. A true result removes parent from data
				// and sends 5, which rebinds the adapter; false sends 6; an empty reply or an
				// exception sends 7.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("提示");
				builder.setMessage("确定要删除吗？");

				// The negative button does nothing beyond the default dismissal.
				builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});

				builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						ImageView img = (ImageView) progressDialog.findViewById(R.id.progress_img);
						Animation animation = AnimationUtils.loadAnimation(DianZiBingLiActivity.this, R.anim.progress_anim);// 调出animation
						img.startAnimation(animation);// 开始animation
						progressDialog.show();
						new Thread(new Runnable() {
							public void run() {
								List<NameValuePair> params = new ArrayList<NameValuePair>();
								params.add(new BasicNameValuePair("location_id", "" + parent.getLocationId()));
								try {
									String json = HttpRequest.sendPostRequest(Setting.DELPARENTPHONE_ITEM_URL, params);
									if (!StringUtil.isEmpty(json)) {
										if (JsonUtil.resultFromJson(json)) {
											data.remove(parent);
											handler.sendEmptyMessage(5);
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
				// Back-press cannot dismiss the dialog, so the user must choose one of the two
				// buttons.
				builder.setCancelable(false);
				builder.create().show();
	}

	/**
	 * The navigation buttons open other screens with a slide animation; addbingli_btn starts the
	 * friend lookup; dianzhibingli_add_btn opens the add screen.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.second_nav_back:
			finish();
			break;
		case R.id.bottom_bar_index:
			moveToActivity(MainActivity.class,false);
			//设置切换的动画
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			break;
		case R.id.bottom_bar_location:
			//跳到定位表
			moveToActivity(MyLocationActivity.class,false);
			//设置切换的动画
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			break;
		case R.id.bottom_bar_findperson:
			moveToActivity(ContactActivity.class,false);
			//设置切换的动画
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			break;
		case R.id.bottom_bar_setting:
			moveToActivity(SystemSettingActivity.class,false);
			//设置切换的动画
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			break;
		case R.id.addbingli_btn:
			//查询好友列表
			progressDialog = DialogUtil.createProgressDialog(DianZiBingLiActivity.this, "正在查询好友，请稍后...");
			ImageView img2 = (ImageView) progressDialog.findViewById(R.id.progress_img);
			Animation animation2 = AnimationUtils.loadAnimation(DianZiBingLiActivity.this, R.anim.progress_anim);// 调出animation
			img2.startAnimation(animation2);// 开始animation
			progressDialog.show();
			// Requests the friend list with action "myFriend"; the result arrives in otherhandler.
			new Thread(new MessageRunnable(Setting.MESSAGEACTION,"myFriend")).start();
			
			
			break;
		case R.id.dianzhibingli_add_btn:
			//添加病历界面
			moveToActivity(DianZiBingLiAddActivity.class,false);
			//设置切换的动画
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			break;
		default:
			break;
		}
	}

	/**
	 * Reloads only when isUpdated was set, then clears it, so each setting causes one reload. On
	 * first start the flag is false, so the fresh() in onCreate is the only load.
	 */
	@Override
	protected void onResume() {
		// 刷新列表
		if (isUpdated) {
			fresh();
		}
		isUpdated = false;
		super.onResume();
	}
	
	
	/*
	 * 没有病历的提示
	 */
	public void addNullLayout() {
		// Clears the list container and puts in one centered gray message telling the user there
		// are no entries yet.
		RelativeLayout relayout = (RelativeLayout) findViewById(R.id.bingli_list_layout);
		relayout.setGravity(Gravity.CENTER);
		relayout.removeAllViews();
		
		relayout.setBackgroundResource(R.drawable.health_index_bg);
		
		LinearLayout  linerLayout= new LinearLayout(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		linerLayout.setOrientation(LinearLayout.VERTICAL);
		linerLayout.setGravity(Gravity.CENTER);
		linerLayout.setPadding(10, 30, 10, 0);
		
		TextView tv = new TextView(this);
		tv.setLayoutParams(params);
		tv.setText("您还没有任何电子病历哦!\n点击(+)添加吧！");
		tv.setTextColor(Color.GRAY);
		tv.setTextSize(18);
		
		
		linerLayout.addView(tv);
		
		
		relayout.addView(linerLayout);
	}
	
	/**
	 * Sends a GET with the last phone number and the given action. A null parse sends 5; an empty
	 * list or an empty reply sends 3, the no-friends path; a non-empty list is stored and sends 2;
	 * an exception sends 4.
	 */
	class MessageRunnable implements Runnable {

		private String url;
		private String action;

		public MessageRunnable(String url, String action) {
			this.url = url;
			this.action = action;
		}

		public void run() {
			Map<String, String> params = new HashMap<String, String>();
			params.put("send_mobile", getLastPhoneNumber());
			params.put("action", action);

			try {
				String json = HttpRequest.sendGetRequest(url, params);
				if (!StringUtil.isEmpty(json)) {
					List<com.lanlalix.jzxx.entity.Message> list = JsonUtil.getMessageFromJson(json);
					if (list == null) {
						otherhandler.sendEmptyMessage(5);
					} else {
						if (list.size() == 0) {
							otherhandler.sendEmptyMessage(3);
						} else {
							// Stored before code 2 is sent, so the picker and addFriendRunnable
							// read this list.
							friendData = list;
							otherhandler.sendEmptyMessage(2);
						}
					}

				} else {
					otherhandler.sendEmptyMessage(3);
				}
			} catch (Exception e) {
				otherhandler.sendEmptyMessage(4);
				e.printStackTrace();
			}
		}
	}
}
