/*
 * Shows three reminder lists in a swipeable pager and runs a chain of popups that creates a
 * reminder for the signed-in user and schedules a local alarm for it. The radio group and the
 * ViewPager drive each other. Checking a button animates an indicator and moves the pager, and on
 * a tab's first visit it starts a worker thread that fills one of three lists. RemindHandler then
 * shows that list or its empty view on the main thread. To create a reminder the user goes from
 * the type popup to the period popup to one of five editor popups; each editor stores its widgets
 * and loop type in shared fields. Send runs `runable` on a new thread, and `handler` reports the
 * result; on success it schedules the alarm through addAlarmNotify and reloads the self list.
 */
package com.lanlalix.jzxx;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.TimePicker.OnTimeChangedListener;
import android.widget.Toast;

import com.lanlalix.jzxx.adapter.MyRemindItemAdapter;
import com.lanlalix.jzxx.broadcastreceiver.AlarmReceiver;
import com.lanlalix.jzxx.entity.Member;
import com.lanlalix.jzxx.entity.Remind;
import com.lanlalix.jzxx.entity.Remindentity;
import com.lanlalix.jzxx.util.DateUtil;
import com.lanlalix.jzxx.util.DialogUtil;
import com.lanlalix.jzxx.util.HttpRequest;
import com.lanlalix.jzxx.util.StringUtil;
import com.lanlalix.jzxx.widget.XListView.IXListViewListener;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的提醒
 */
public class MyRemindActivity extends SuperActivity implements
		OnCheckedChangeListener, IXListViewListener, OnClickListener {
	/**
	 * Hint text. Each editor popup puts alarm_type and a colon in front of it.
	 */
	private String mMessageString = "请输入提醒内容(160字以内)";
	/**
	 * 定义控件
	 */
	private RadioGroup mRadioGroup;
	private RadioButton mRadioButton1;
	private RadioButton mRadioButton2;
	private RadioButton mRadioButton3;
	private ImageView mImageView;
	/**
	 * mCurrentCheckedRadioLeft是当前被选中的RadioButton距离左侧的距离 结合HorizontalScrollView自动滚动
	 */
	private float mCurrentCheckedRadioLeft;
	private HorizontalScrollView mHorizontalScrollView;// 上面的水平滚动控件
	/**
	 * ViewPager初始化内容填充
	 */
	private ViewPager mViewPager;// 下面的可横向滚动的控件
	/**
	 * Five pages in a fixed order: blank, self list, sd list, fc list, blank. Page indexes 1–3
	 * match btn1–btn3, and onPageSelected sends the two blank end pages back to their neighbours.
	 */
	private ArrayList<View> mViews;

	/**
	 * Each flag is true while its list still needs fetching. The getRemind…date methods set it
	 * false when a fetch starts, so later tab switches keep the loaded list. Only myselfflag is
	 * set back to true in this class, after a reminder is added.
	 */
	private boolean myfcflag = true;
	private boolean mysdflag = true;
	private boolean myselfflag = true;
	/**
	 * When false, reloading the self list shows no progress dialog. handler case 1 sets it false
	 * so the reload after a send stays quiet, and nothing here sets it back to true.
	 */
	private boolean refresh = true;
	/**
	 * Worker threads fill these lists and RemindHandler hands them to adapters. fc holds rows
	 * queried by from_mobile, sd holds rows queried by to_mobile, and the self list holds rows
	 * queried by both. The first two drop rows whose sender and recipient are the same number.
	 */
	private List<Remindentity> myfclist = new ArrayList<Remindentity>();
	private List<Remindentity> mysdlist = new ArrayList<Remindentity>();
	private List<Remindentity> myselflist = new ArrayList<Remindentity>();
	private ListView myremind_fc_list;
	private LinearLayout myremind_fc_nodate;
	private ListView myremind_sd_list;
	private LinearLayout myremind_sd_nodate;
	private ListView myremind_zj_list;
	private LinearLayout myremind_zj_nodate;
	private LinearLayout myacclay;
	/**
	 * Shared by the list loaders and the send flow. Each new load or send replaces it, and the
	 * next handler message that arrives dismisses whichever dialog is current.
	 */
	private Dialog progressDialog;
	private Button backbtn;
	private Button cancel;//发送弹出框
	/**
	 * Label picked in the type popup. It is each editor's title and part of the hint, and it is
	 * put with a colon in front of both the sent content and the local alarm content.
	 */
	private String alarm_type = "";
	private Button senfSelf;
	private String toChatUsername;
	/**
	 * 我的提醒handler
	 */
	private Handler RemindHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				// A new adapter is set on every load, so the view shows exactly what the last
				// worker put into myfclist.
				if (myfclist.size() > 0) {
					myremind_fc_nodate.setVisibility(View.GONE);
					myremind_fc_list.setVisibility(View.VISIBLE);
					myremind_fc_list.setAdapter(new MyRemindItemAdapter(
							MyRemindActivity.this, myfclist));
				} else {
					myremind_fc_nodate.setVisibility(View.VISIBLE);
					myremind_fc_list.setVisibility(View.GONE);
				}
				break;
			case 2:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				Toast.makeText(MyRemindActivity.this, (String) msg.obj, 2000)
						.show();
				break;
			case 3:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				if (mysdlist.size() > 0) {
					myremind_sd_nodate.setVisibility(View.GONE);
					myremind_sd_list.setVisibility(View.VISIBLE);
					myremind_sd_list.setAdapter(new MyRemindItemAdapter(
							MyRemindActivity.this, mysdlist));
				} else {
					myremind_sd_nodate.setVisibility(View.VISIBLE);
					myremind_sd_list.setVisibility(View.GONE);
				}
				break;
			case 4:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				Toast.makeText(MyRemindActivity.this, (String) msg.obj, 2000)
						.show();
				break;
			case 7:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				if (myselflist.size() > 0) {
					myremind_zj_nodate.setVisibility(View.GONE);
					myremind_zj_list.setVisibility(View.VISIBLE);
					myremind_zj_list.setAdapter(new MyRemindItemAdapter(
							MyRemindActivity.this, myselflist));
					// After the self list loads, the indicator animates to btn1's position and the
					// pager goes back to page 1, whichever tab was showing. Both branches run the
					// same steps.
					AnimationSet animationSet = new AnimationSet(true);
					TranslateAnimation translateAnimation = new TranslateAnimation(
							mCurrentCheckedRadioLeft, getResources()
									.getDimension(R.dimen.rdo1), 0, 0);
					animationSet.addAnimation(translateAnimation);
					animationSet.setFillBefore(true);
					animationSet.setFillAfter(true);
					animationSet.setDuration(100);
					mImageView.startAnimation(animationSet);
					mViewPager.setCurrentItem(1);
					// Read after setCurrentItem, so it takes the offset of whichever radio button
					// is checked by then. The scroll subtracts the rdo2 dimension, the same way
					// onCheckedChanged does.
					mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft();
					mHorizontalScrollView
							.smoothScrollTo(
									(int) mCurrentCheckedRadioLeft
											- (int) getResources().getDimension(
													R.dimen.rdo2), 0);
				} else {
					myremind_zj_nodate.setVisibility(View.VISIBLE);
					myremind_zj_list.setVisibility(View.GONE);
					mViewPager.refreshDrawableState();
					AnimationSet animationSet = new AnimationSet(true);
					TranslateAnimation translateAnimation = new TranslateAnimation(
							mCurrentCheckedRadioLeft, getResources()
									.getDimension(R.dimen.rdo1), 0, 0);
					animationSet.addAnimation(translateAnimation);
					animationSet.setFillBefore(true);
					animationSet.setFillAfter(true);
					animationSet.setDuration(100);
					mImageView.startAnimation(animationSet);
					mViewPager.setCurrentItem(1);
					mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft();
					mHorizontalScrollView
							.smoothScrollTo(
									(int) mCurrentCheckedRadioLeft
											- (int) getResources().getDimension(
													R.dimen.rdo2), 0);
				}

				break;
			case 8:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				Toast.makeText(MyRemindActivity.this, (String) msg.obj, 2000)
						.show();
				break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_remind_main);
		init();
	}

	private void init() {
		// 返回
		backbtn = (Button) findViewById(R.id.back_btn);
		backbtn.setOnClickListener(this);

		// Views must be looked up before iniListener attaches listeners to them and before
		// iniVariable gives the pager its adapter.
		iniController();
		iniListener();
		// Runs after iniListener, so a state change here reaches onCheckedChanged.
		// mCurrentCheckedRadioLeft is still 0 at that moment, so any indicator animation starts
		// from the left edge.
		mRadioButton1.setChecked(true);
		mViewPager.setCurrentItem(1);
		// Records btn1's offset as the starting point for the first tab animation.
		mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft();
		iniVariable();
		// Only the self list is fetched at start. The other two load when their tab is first
		// chosen.
		getRemindzjdate();
	}

	/**
	 * 初始化变量
	 */
	private void iniVariable() {
		// 初始化全部内容
		mViews = new ArrayList<View>();
		// v_0 and v_1 are two separate inflations of the same blank layout, because a View can
		// have only one parent and each end of the pager needs its own.
		View v_0 = getLayoutInflater().inflate(R.layout.my_remind_item_layout_0,
				null);
		View v_fc = getLayoutInflater().inflate(
				R.layout.my_remind_item_layout_myfc, null);
		View v_sd = getLayoutInflater().inflate(
				R.layout.my_remind_item_layout_mysd, null);
		View v_zj = getLayoutInflater().inflate(
				R.layout.my_remind_item_layout_myzj, null);
		View v_1 = getLayoutInflater().inflate(R.layout.my_remind_item_layout_0,
				null);
		myremind_fc_list = (ListView) v_fc
				.findViewById(R.id.myremind_fc_list);

		myremind_fc_nodate = (LinearLayout) v_fc
				.findViewById(R.id.myremind_fc_nodate);

		myremind_sd_list = (ListView) v_sd
				.findViewById(R.id.myremind_sd_list);

		myremind_sd_nodate = (LinearLayout) v_sd
				.findViewById(R.id.myremind_sd_nodate);

		myremind_zj_list = (ListView) v_zj
				.findViewById(R.id.myremind_zj_list);

		myremind_zj_nodate = (LinearLayout) v_zj
				.findViewById(R.id.myremind_zj_nodate);

		// The send-to-self button is on the self page and opens the popup chain through onClick.
		senfSelf=(Button)v_zj.findViewById(R.id.sendtoself);
		senfSelf.setOnClickListener(this);

		// The order of these adds sets the page indexes that onCheckedChanged, onPageSelected and
		// RemindHandler use.
		mViews.add(v_0);
		mViews.add(v_zj);
		mViews.add(v_sd);
		mViews.add(v_fc);
		mViews.add(v_1);
		mViewPager.setAdapter(new MyPagerAdapter());
	}

	private void iniListener() {
		mRadioGroup.setOnCheckedChangeListener(this);
		mViewPager.setOnPageChangeListener(new MyPagerOnPageChangeListener());
	}

	private void iniController() {
		mRadioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		mRadioButton1 = (RadioButton) findViewById(R.id.btn1);
		mRadioButton2 = (RadioButton) findViewById(R.id.btn2);
		mRadioButton3 = (RadioButton) findViewById(R.id.btn3);
		mImageView = (ImageView) findViewById(R.id.img1);
		mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
		mViewPager = (ViewPager) findViewById(R.id.pager);
	}

	/**
	 * ViewPager适配器
	 */
	private class MyPagerAdapter extends PagerAdapter {
		@Override
		public void destroyItem(View v, int position, Object obj) {
			ViewPager pViewPager = ((ViewPager) v);
			// Pages are never rebuilt. The views stay in mViews for the activity's whole life, so
			// destroy only detaches a view and instantiate re-attaches the same one.
			pViewPager.removeView(mViews.get(position));
		}

		@Override
		public void finishUpdate(View arg0) {

		}

		@Override
		public int getCount() {
			return mViews.size();
		}

		@Override
		public Object instantiateItem(View v, int position) {
			ViewPager pViewPager = ((ViewPager) v);
			pViewPager.addView(mViews.get(position));
			return mViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself as its key, so an identity test is
			// enough here.
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// Returning null means the adapter saves no page state of its own.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {

		}
	}

	/**
	 * 页卡切换监听器
	 */
	private class MyPagerOnPageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			if (position == 0) {
				// 首尾的空白页跳回相邻的内容页
				mViewPager.setCurrentItem(1);
			} else if(position == 1){
				// performClick on an unchecked radio button checks it, which fires the group's
				// onCheckedChanged and, on a first visit, that tab's fetch. Clicking a button that
				// is already checked fires nothing further.
				mRadioButton1.performClick();
			}else if (position == 2) {
				mRadioButton2.performClick();
			} else if (position == 3) {
				mRadioButton3.performClick();
			} else if (position == 4) {
				// Page 4 is the trailing blank page and jumps back to page 3, the same way page 0
				// jumps to page 1.
				mViewPager.setCurrentItem(3);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回功能
		case R.id.back_btn:
			finish();
			break;
		case R.id.my_account_01:
			moveToActivity(MycountDetailActivity.class, false);
			// 实现侧边栏效果
			overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_left_out);
			break;
		// Opens the chain: type popup, then period popup, then an editor popup.
		case R.id.sendtoself:
			showPopwindowType();
			break;
		}
	}

	@Override
	public void onRefresh() {
	}

	// 加载更多
	@Override
	public void onLoadMore() {
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		// One set per call holds a single 100 ms translation from the indicator's current x to the
		// chosen button's dimension. Fill before and after keep the image drawn at the end
		// position, because a view animation does not move the view's layout.
		AnimationSet animationSet = new AnimationSet(true);

		if (checkedId == R.id.btn1) {
			  TranslateAnimation translateAnimation = new TranslateAnimation(
			  mCurrentCheckedRadioLeft, getResources()
			  .getDimension(R.dimen.rdo1), 0, 0);
			
			animationSet.addAnimation(translateAnimation);
			animationSet.setFillBefore(true);
			animationSet.setFillAfter(true);
			animationSet.setDuration(100);
			mImageView.startAnimation(animationSet);
			// btn1 starts no fetch. The self list is loaded in init and again after each
			// successful send.
			mViewPager.setCurrentItem(1);
		} else if (checkedId == R.id.btn2) {
			  TranslateAnimation translateAnimation = new TranslateAnimation(
			  mCurrentCheckedRadioLeft, getResources()
			  .getDimension(R.dimen.rdo2), 0, 0);
			animationSet.addAnimation(translateAnimation);
			animationSet.setFillBefore(true);
			animationSet.setFillAfter(true);
			animationSet.setDuration(100);
			mImageView.startAnimation(animationSet);
			mViewPager.setCurrentItem(2);
			// Fetches only while mysdflag is true; otherwise the cached list stays.
			getRemindsddate();
		} else if (checkedId == R.id.btn3) {
			  TranslateAnimation translateAnimation = new TranslateAnimation(
			  mCurrentCheckedRadioLeft, getResources()
			  .getDimension(R.dimen.rdo3), 0, 0);
			animationSet.addAnimation(translateAnimation);
			animationSet.setFillBefore(true);
			animationSet.setFillAfter(true);
			animationSet.setDuration(100);
			mImageView.startAnimation(animationSet);
			mViewPager.setCurrentItem(3);
			// Fetches only while myfcflag is true.
			getRemindfcdate();
		}

		// Updated last, so the next animation starts where this one ended. Scrolling to (left −
		// rdo2) places the checked button rdo2 from the strip's left edge. For example, checking
		// btn3 scrolls to rdo3 − rdo2.
		mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft();
		mHorizontalScrollView.smoothScrollTo((int) mCurrentCheckedRadioLeft
				- (int) getResources().getDimension(R.dimen.rdo2), 0);

	}

	/**
	 * Maps the checked button to its dimension. Returns 0 when no button is checked, which is the
	 * case before anything has been checked.
	 */
	private float getCurrentCheckedRadioLeft() {
		if (mRadioButton1.isChecked()) {
			return getResources().getDimension(R.dimen.rdo1);
		} else if (mRadioButton2.isChecked()) {
			return getResources().getDimension(R.dimen.rdo2);
		} else if (mRadioButton3.isChecked()) {
			return getResources().getDimension(R.dimen.rdo3);
		}
		return 0;
	}

	/**
	 * 获取关注提醒数据
	 */
	private void getRemindfcdate() {
		// Runs only while myfcflag holds. The list is cleared before the worker appends to it, and
		// message 1 then sets a new adapter over the refilled list.
		if (myfcflag) {
			myfclist.clear();
			myfcflag = false;
			progressDialog = DialogUtil.createProgressDialog(
					MyRemindActivity.this, "数据加载中，请稍后...");
			progressDialog.show();
			new Thread(
					new RemindfcRunnable(
							"https://api.remind.example/jzxx2/index.php?c=Remind&a=getList",
							getLastPhoneNumber())).start();
		} else {
			// Already loaded. Message 5 has no case in RemindHandler, so the shown list is left as
			// it is.
			RemindHandler.sendEmptyMessage(5);
		}
	}

	/**
	 * 获取粉丝提醒数据
	 */
	private void getRemindsddate() {
		// Same pattern as the fc loader, with mysdflag and mysdlist. The worker reports through
		// messages 3 and 4.
		if (mysdflag) {
			mysdlist.clear();
			mysdflag = false;
			progressDialog = DialogUtil.createProgressDialog(
					MyRemindActivity.this, "数据加载中，请稍后...");
			progressDialog.show();
			new Thread(
					new RemindsdRunnable(
							"https://api.remind.example/jzxx2/index.php?c=Remind&a=getList",
							getLastPhoneNumber())).start();
		} else {
			// Message 6 has no case in RemindHandler either.
			RemindHandler.sendEmptyMessage(6);
		}
	}

	/**
	 * 获取自己提醒数据
	 */
	private void getRemindzjdate() {
		if (myselfflag) {
			// a new list for the worker thread to fill: the shown adapter keeps the old one until
			// message 7 sets the new one
			myselflist = new ArrayList<Remindentity>();
			myselfflag = false;
			// refresh is false only for the reload after a send. In that case progressDialog still
			// holds the send dialog, so handler can dismiss it.
			if (refresh) {
				progressDialog = DialogUtil.createProgressDialog(
						MyRemindActivity.this, "数据加载中，请稍后...");
				progressDialog.show();
			}
			new Thread(
					new RemindzjRunnable(
							"https://api.remind.example/jzxx2/index.php?c=Remind&a=getList",
							getLastPhoneNumber())).start();
		} else {
			RemindHandler.sendEmptyMessage(6);
		}
	}

	/**
	 * popwindow 选择提醒类型
	 */
	private void showPopwindowType() {
		// Type popup. Each of its three rows stores its label in alarm_type, closes this popup and
		// opens the period popup. The editor and runable read that label later.
		View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.set_alarmclock_type_popwindom, null);
		// 创建一个PopupWindow
		final PopupWindow window = new PopupWindow(view,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		// 获取焦点
		window.setFocusable(true);

		// 设置背景图片， 必须设置，不然动画没作用
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		window.setBackgroundDrawable(dw);

		// 设置动画
		window.setAnimationStyle(R.style.mypopwindow_anim_style);
		// 显示在屏幕底部
		window.showAtLocation((View) findViewById(R.id.sendtoself), Gravity.BOTTOM, 0,0 );
		LinearLayout alarm_birthday = (LinearLayout) view
				.findViewById(R.id.alarm_birthday);
		LinearLayout alarm_anniversary = (LinearLayout) view
				.findViewById(R.id.alarm_anniversary);
		LinearLayout alarm_others = (LinearLayout) view
				.findViewById(R.id.alarm_others);


		alarm_birthday.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				window.dismiss();
				alarm_type = "生日提醒";
				showPopwindow();
			}
		});
		alarm_anniversary.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				window.dismiss();
				alarm_type = "纪念日提醒";
				showPopwindow();
			}
		});
		alarm_others.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				window.dismiss();
				alarm_type = "其他特殊提醒";
				showPopwindow();
			}
		});

	}

	/**
	 * popwindow 选择周期
	 */
	private void showPopwindow() {
		// Period popup. Each row closes it and opens the editor that sets the matching loop type.
		View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.set_alarmclock_popwindom, null);
		// 创建一个PopupWindow
		final PopupWindow window = new PopupWindow(view,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		// 获取焦点
		window.setFocusable(true);

		// 设置背景图片， 必须设置，不然动画没作用
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		window.setBackgroundDrawable(dw);

		// 设置动画
		window.setAnimationStyle(R.style.mypopwindow_anim_style);
		// 显示在屏幕底部
		window.showAtLocation((View) findViewById(R.id.sendtoself), Gravity.BOTTOM, 0,0 );
		LinearLayout alarm_once = (LinearLayout) view
				.findViewById(R.id.alarm_once);
		LinearLayout alarm_everday = (LinearLayout) view
				.findViewById(R.id.alarm_everday);
		LinearLayout alarm_of_week = (LinearLayout) view
				.findViewById(R.id.alarm_of_week);
		LinearLayout alarm_everweek = (LinearLayout) view
				.findViewById(R.id.alarm_everweek);
		LinearLayout alarm_everymonth = (LinearLayout) view
				.findViewById(R.id.alarm_everymonth);
		LinearLayout alarm_year = (LinearLayout) view
				.findViewById(R.id.alarm_year);

		alarm_once.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				window.dismiss();
				showPopwindowOnce();
			}
		});
		alarm_everday.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				window.dismiss();
				showPopwindowDay();
			}
		});
		alarm_of_week.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				window.dismiss();
			}
		});
		alarm_everweek.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				window.dismiss();
				showPopwindowWeek();
			}
		});
		alarm_everymonth.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				window.dismiss();
				showPopwindowMonth();
			}
		});
		alarm_year.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				window.dismiss();
				showPopwindowYear();
			}
		});
	}

	/**
	 * Each editor fills these from the current Calendar when it opens. month2 is 1-based
	 * (Calendar.MONTH + 1), which is why datePicker.init receives month2 − 1.
	 */
	Calendar c2 = Calendar.getInstance();
	int year2 = 0;
	int month2 = 0;
	int day2 = 0;
	int huor2 = 0;
	int minter2 = 0;
	/**
	 * Widgets of the editor popup that is open now. Each show…() call replaces them, and runable
	 * reads them when send is pressed, so only the latest editor's values are sent.
	 */
	private DatePicker datePicker;
	private TimePicker timePicker;
	private TextView alarm_time;
	private TextView alarm_time01;
	private CheckBox check_send_mssage;
	private EditText message_edit;
	/**
	 * The open editor popup. handler dismisses it after a successful send.
	 */
	private PopupWindow window;
	/**
	 * Loop type sent as loop_type and later used as range_type for scheduling: once, day, week,
	 * month or year. Whichever editor opened last sets it.
	 */
	private String type;

	/**
	 * 添加一次性提醒
	 */
	@SuppressWarnings("deprecation")
	private void showPopwindowOnce() {
		// One-time editor. Date and time pickers start at now, picker changes are copied into
		// alarm_time as yyyy-MM-dd and into alarm_time01 as HH:mm, and the send button runs
		// runable.
		View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.once_alarmclock_popwindom, null);
		// 创建一个PopupWindow
		window = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		// 获取焦点
		window.setFocusable(true);

		// 设置背景图片， 必须设置，不然动画没作用
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		window.setBackgroundDrawable(dw);

		// 设置动画
		window.setAnimationStyle(R.style.mypopwindow_anim_style);
		// 显示在屏幕底部
		window.showAtLocation((View) findViewById(R.id.sendtoself), Gravity.BOTTOM, 0,
				0);

		Calendar c2 = Calendar.getInstance();
		year2 = c2.get(Calendar.YEAR);
		month2 = c2.get(Calendar.MONTH) + 1;
		day2 = c2.get(Calendar.DAY_OF_MONTH);
		huor2 = c2.get(Calendar.HOUR_OF_DAY);
		minter2 = c2.get(Calendar.MINUTE);

		datePicker = (DatePicker) view.findViewById(R.id.dpPicker);
		timePicker = (TimePicker) view.findViewById(R.id.tpPicker);
		alarm_time = (TextView) view.findViewById(R.id.alarm_time);
		alarm_time01 = (TextView) view.findViewById(R.id.alarm_time01);
		check_send_mssage = (CheckBox) view
				.findViewById(R.id.check_send_mssage);
		TextView mTextViewType = (TextView) view.findViewById(R.id.type_remaind);
		mTextViewType.setText(alarm_type);
		
		Button send_message = (Button) view.findViewById(R.id.send_message);
		message_edit = (EditText) view.findViewById(R.id.message_edit);
		message_edit.setHint(alarm_type+":"+mMessageString);
		Button cancel = (Button)view.findViewById(R.id.cancel);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				window.dismiss();
			}
		});
		// Set when the editor opens, not when send is pressed, so runable uses the type of the
		// editor shown last.
		type = "once";

		send_message.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The send dialog's spinner animation starts on its progress_img before the dialog
				// shows. The network work runs off the main thread in runable.
				progressDialog = DialogUtil.createProgressDialog(
						MyRemindActivity.this, "正在发送，请稍后...");
				ImageView mImageView = (ImageView) progressDialog
						.findViewById(R.id.progress_img);
				Animation mAnimation = AnimationUtils.loadAnimation(
						MyRemindActivity.this, R.anim.progress_anim);
				mImageView.startAnimation(mAnimation);
				progressDialog.show();
				Thread thread = new Thread(runable);
				thread.start();

			}

		});

		// Pads month and day by hand to match the yyyy-MM-dd pattern that runable parses. Month 3
		// and day 15 become "-03-15"; values of 10 or more pass through unchanged.
		if (month2 < 10 && day2 >= 10) {

			alarm_time.setText(year2 + "-" + "0" + month2 + "-" + day2);

		} else if (month2 >= 10 && day2 < 10) {

			alarm_time.setText(year2 + "-" + month2 + "-" + "0" + day2);

		} else if (month2 < 10 && day2 < 10) {

			alarm_time.setText(year2 + "-" + "0" + month2 + "-" + "0" + day2);

		} else {

			alarm_time.setText(year2 + "-" + month2 + "-" + day2);

		}

		// Same padding for the time: hour 9 and minute 5 give "09:05".
		if (huor2 < 10 && minter2 >= 10) {

			alarm_time01.setText("0" + huor2 + ":" + minter2);

		} else if (huor2 >= 10 && minter2 < 10) {

			alarm_time01.setText(huor2 + ":" + "0" + minter2);

		} else if (huor2 < 10 && minter2 < 10) {

			alarm_time01.setText("0" + huor2 + ":" + "0" + minter2);

		} else {

			alarm_time01.setText(huor2 + ":" + minter2);

		}

		// Shrinks the picker text and column widths. In this popup the date columns are 100 px
		// wide and the time columns 60 px.
		setNumberPickerTextSize(datePicker);
		resizeDatePicker(datePicker);
		setNumberPickerTextSize(timePicker);
		resizeTimerPicker(timePicker, 60);
		// Pan mode moves the popup instead of resizing it when the keyboard opens for
		// message_edit, and the keyboard starts hidden.
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		window.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
			}
		});

		window.isShowing();

		// month2 − 1 gives back the 0-based month the picker expects. The listener rewrites
		// alarm_time with the same padding, adding 1 to monthOfYear.
		datePicker.init(year2, month2 - 1, day2,
				new DatePicker.OnDateChangedListener() {

					@SuppressLint({ "DefaultLocale", "SimpleDateFormat" })
					public void onDateChanged(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						Calendar calendar = Calendar.getInstance();
						calendar.set(year, monthOfYear, dayOfMonth);
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy年MM月dd日  HH:mm");
						if (monthOfYear + 1 < 10 && dayOfMonth >= 10) {

							alarm_time.setText(year + "-" + "0" + (monthOfYear + 1) + "-" + dayOfMonth);

						} else if (dayOfMonth < 10 && monthOfYear + 1 >= 10) {

							alarm_time.setText(year + "-" + (monthOfYear + 1) + "-" + "0" + dayOfMonth);

						} else if (monthOfYear + 1 < 10 && dayOfMonth < 10) {

							alarm_time.setText(year + "-" + "0" + (monthOfYear + 1) + "-" + "0" + dayOfMonth);

						} else {

							alarm_time.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);

						}
					}

				});
		// The 24-hour view keeps hourOfDay in 0–23, which matches the HH that the once parser
		// expects. Only the hour is set explicitly here.
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(huor2);
		timePicker.setOnTimeChangedListener(new OnTimeChangedListener() {

			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay,
					int minute) {
				// Pads whichever of hour and minute is below 10: 14 and 7 give "14:07", and 8 and
				// 30 give "08:30".
				if (minute < 10 && hourOfDay >= 10) {

					alarm_time01.setText(hourOfDay + ":" + "0" + minute);

				} else if (hourOfDay < 10 && minute >= 10) {

					alarm_time01.setText("0" + hourOfDay + ":" + minute);

				} else if (hourOfDay < 10 && minute < 10) {

					alarm_time01.setText("0" + hourOfDay + ":" + "0" + minute);

				} else {

					alarm_time01.setText(hourOfDay + ":" + minute);

				}
			}

		});

	}

	/**
	 * 添加每天提醒
	 */
	@SuppressWarnings("deprecation")
	private void showPopwindowDay() {
		// Daily editor with only a time picker. alarm_time01 holds HH:mm, and runable sends that
		// alone as datetime_str.
		View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.day_alarmclock_popwindom, null);
		// 创建一个PopupWindow
		window = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		// 获取焦点
		window.setFocusable(true);

		// 设置背景图片， 必须设置，不然动画没作用
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		window.setBackgroundDrawable(dw);

		// 设置动画
		window.setAnimationStyle(R.style.mypopwindow_anim_style);
		// 显示在屏幕底部
		window.showAtLocation((View) findViewById(R.id.sendtoself), Gravity.BOTTOM, 0,
				0);
		
		
		TextView mTextViewType = (TextView) view.findViewById(R.id.type_remaind);
		mTextViewType.setText(alarm_type);

		Calendar c2 = Calendar.getInstance();
		year2 = c2.get(Calendar.YEAR);
		month2 = c2.get(Calendar.MONTH) + 1;
		day2 = c2.get(Calendar.DAY_OF_MONTH);
		huor2 = c2.get(Calendar.HOUR_OF_DAY);
		minter2 = c2.get(Calendar.MINUTE);

		timePicker = (TimePicker) view.findViewById(R.id.tpPicker);
		alarm_time = (TextView) view.findViewById(R.id.alarm_time);
		alarm_time01 = (TextView) view.findViewById(R.id.alarm_time01);
		check_send_mssage = (CheckBox) view
				.findViewById(R.id.check_send_mssage);
		Button send_message = (Button) view.findViewById(R.id.send_message);
		message_edit = (EditText) view.findViewById(R.id.message_edit);
		message_edit.setHint(alarm_type+":"+mMessageString);
		Button cancel = (Button)view.findViewById(R.id.cancel);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				window.dismiss();
			}
		});

		// Read by runable, which sends only the time for this type.
		type = "day";

		send_message.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				progressDialog = DialogUtil.createProgressDialog(
						MyRemindActivity.this, "正在发送，请稍后...");
				ImageView mImageView = (ImageView) progressDialog
						.findViewById(R.id.progress_img);
				Animation mAnimation = AnimationUtils.loadAnimation(
						MyRemindActivity.this, R.anim.progress_anim);
				mImageView.startAnimation(mAnimation);
				progressDialog.show();
				Thread thread = new Thread(runable);
				thread.start();
			}

		});

		if (huor2 < 10 && minter2 >= 10) {

			alarm_time01.setText("0" + huor2 + ":" + minter2);

		} else if (huor2 >= 10 && minter2 < 10) {

			alarm_time01.setText(huor2 + ":" + "0" + minter2);

		} else if (huor2 < 10 && minter2 < 10) {

			alarm_time01.setText("0" + huor2 + ":" + "0" + minter2);

		} else {

			alarm_time01.setText(huor2 + ":" + minter2);

		}
		setNumberPickerTextSize(timePicker);
		// Time columns are 100 px wide in this popup.
		resizeTimerPicker(timePicker, 100);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(huor2);
		timePicker.setOnTimeChangedListener(new OnTimeChangedListener() {

			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay,
					int minute) {
				if (minute < 10 && hourOfDay >= 10) {

					alarm_time01.setText(hourOfDay + ":" + "0" + minute);

				} else if (hourOfDay < 10 && minute >= 10) {

					alarm_time01.setText("0" + hourOfDay + ":" + minute);

				} else if (hourOfDay < 10 && minute < 10) {

					alarm_time01.setText("0" + hourOfDay + ":" + "0" + minute);

				} else {

					alarm_time01.setText(hourOfDay + ":" + minute);

				}
			}

		});

	}

	/**
	 * 添加每月提醒
	 */
	@SuppressWarnings("deprecation")
	private void showPopwindowMonth() {
		// Monthly editor. goneMonth and goneYear hide the first two NumberPickers that
		// findNumberPicker returns. alarm_time holds a two-digit day between a two-character
		// prefix and a suffix, and runable later slices the day out.
		View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.month_alarmclock_popwindom, null);
		// 创建一个PopupWindow
		window = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		// 获取焦点
		window.setFocusable(true);

		// 设置背景图片， 必须设置，不然动画没作用
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		window.setBackgroundDrawable(dw);

		// 设置动画
		window.setAnimationStyle(R.style.mypopwindow_anim_style);
		// 显示在屏幕底部
		window.showAtLocation((View) findViewById(R.id.sendtoself), Gravity.BOTTOM, 0,
				0);
		
		TextView mTextViewType = (TextView) view.findViewById(R.id.type_remaind);
		mTextViewType.setText(alarm_type);

		Calendar c2 = Calendar.getInstance();
		year2 = c2.get(Calendar.YEAR);
		month2 = c2.get(Calendar.MONTH) + 1;
		day2 = c2.get(Calendar.DAY_OF_MONTH);
		huor2 = c2.get(Calendar.HOUR_OF_DAY);
		minter2 = c2.get(Calendar.MINUTE);

		datePicker = (DatePicker) view.findViewById(R.id.dpPicker);
		timePicker = (TimePicker) view.findViewById(R.id.tpPicker);
		alarm_time = (TextView) view.findViewById(R.id.alarm_time);
		alarm_time01 = (TextView) view.findViewById(R.id.alarm_time01);
		check_send_mssage = (CheckBox) view
				.findViewById(R.id.check_send_mssage);
		Button send_message = (Button) view.findViewById(R.id.send_message);
		message_edit = (EditText) view.findViewById(R.id.message_edit);

		message_edit.setHint(alarm_type+":"+mMessageString);
		Button cancel = (Button)view.findViewById(R.id.cancel);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				window.dismiss();
			}
		});

		type = "month";
		send_message.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				progressDialog = DialogUtil.createProgressDialog(
						MyRemindActivity.this, "正在发送，请稍后...");
				ImageView mImageView = (ImageView) progressDialog
						.findViewById(R.id.progress_img);
				Animation mAnimation = AnimationUtils.loadAnimation(
						MyRemindActivity.this, R.anim.progress_anim);
				mImageView.startAnimation(mAnimation);
				progressDialog.show();
				Thread thread = new Thread(runable);
				thread.start();
			}

		});

		// Whatever the month, the day ends up with two digits: day 5 gives "每月05日" and day 21
		// gives "每月21日".
		if (month2 < 10 && day2 >= 10) {

			alarm_time.setText("每月" + day2 + "日");

		} else if (month2 >= 10 && day2 < 10) {

			alarm_time.setText("每月0" + day2 + "日");

		} else if (month2 < 10 && day2 < 10) {

			alarm_time.setText("每月0" + day2 + "日");

		} else {

			alarm_time.setText("每月" + day2 + "日");

		}

		if (huor2 < 10 && minter2 >= 10) {

			alarm_time01.setText("0" + huor2 + ":" + minter2);

		} else if (huor2 >= 10 && minter2 < 10) {

			alarm_time01.setText(huor2 + ":" + "0" + minter2);

		} else if (huor2 < 10 && minter2 < 10) {

			alarm_time01.setText("0" + huor2 + ":" + "0" + minter2);

		} else {

			alarm_time01.setText(huor2 + ":" + minter2);

		}
		setNumberPickerTextSize(datePicker);
		resizeDatePicker(datePicker);
		// Hides the second and then the first picker that findNumberPicker returns, leaving the
		// rest visible.
		goneMonth(datePicker);
		goneYear(datePicker);
		setNumberPickerTextSize(timePicker);
		resizeTimerPicker(timePicker, 100);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		datePicker.init(year2, month2 - 1, day2,
				new DatePicker.OnDateChangedListener() {

					@SuppressLint("SimpleDateFormat")
					public void onDateChanged(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						Calendar calendar = Calendar.getInstance();
						calendar.set(year, monthOfYear, dayOfMonth);
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy年MM月dd日  HH:mm");
						if (monthOfYear + 1 < 10 && dayOfMonth >= 10) {

							alarm_time.setText("每月" + dayOfMonth + "日");

						} else if (dayOfMonth < 10 && monthOfYear + 1 >= 10) {

							alarm_time.setText("每月0" + dayOfMonth + "日");

						} else if (monthOfYear + 1 < 10 && dayOfMonth < 10) {

							alarm_time.setText("每月0" + dayOfMonth + "日");

						} else {

							alarm_time.setText("每月" + dayOfMonth + "日");

						}
					}

				});
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(huor2);
		timePicker.setOnTimeChangedListener(new OnTimeChangedListener() {

			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay,
					int minute) {
				if (minute < 10 && hourOfDay >= 10) {

					alarm_time01.setText(hourOfDay + ":" + "0" + minute);

				} else if (hourOfDay < 10 && minute >= 10) {

					alarm_time01.setText("0" + hourOfDay + ":" + minute);

				} else if (hourOfDay < 10 && minute < 10) {

					alarm_time01.setText("0" + hourOfDay + ":" + "0" + minute);

				} else {

					alarm_time01.setText(hourOfDay + ":" + minute);

				}
			}

		});

	}

	/**
	 * 添加每周提醒
	 */
	@SuppressWarnings("deprecation")
	private void showPopwindowWeek() {
		// Weekly editor. Seven check boxes, w1–w7, pick the days, and the send listener joins the
		// checked ones before starting runable.
		View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.week_alarmclock_popwindom, null);
		// 创建一个PopupWindow
		window = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		// 获取焦点
		window.setFocusable(true);

		// 设置背景图片， 必须设置，不然动画没作用
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		window.setBackgroundDrawable(dw);

		// 设置动画
		window.setAnimationStyle(R.style.mypopwindow_anim_style);
		// 显示在屏幕底部
		window.showAtLocation((View) findViewById(R.id.sendtoself), Gravity.BOTTOM, 0,
				0);
		
		TextView mTextViewType = (TextView) view.findViewById(R.id.type_remaind);
		mTextViewType.setText(alarm_type);

		Calendar c2 = Calendar.getInstance();
		year2 = c2.get(Calendar.YEAR);
		month2 = c2.get(Calendar.MONTH) + 1;
		day2 = c2.get(Calendar.DAY_OF_MONTH);
		huor2 = c2.get(Calendar.HOUR_OF_DAY);
		minter2 = c2.get(Calendar.MINUTE);

		timePicker = (TimePicker) view.findViewById(R.id.tpPicker);
		alarm_time = (TextView) view.findViewById(R.id.alarm_time);
		alarm_time01 = (TextView) view.findViewById(R.id.alarm_time01);
		check_send_mssage = (CheckBox) view
				.findViewById(R.id.check_send_mssage);
		Button send_message = (Button) view.findViewById(R.id.send_message);
		message_edit = (EditText) view.findViewById(R.id.message_edit);

		message_edit.setHint(alarm_type+":"+mMessageString);
		Button cancel = (Button)view.findViewById(R.id.cancel);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				window.dismiss();
			}
		});

		type = "week";
		final CheckBox w1 = (CheckBox) view.findViewById(R.id.w1);
		final CheckBox w2 = (CheckBox) view.findViewById(R.id.w2);
		final CheckBox w3 = (CheckBox) view.findViewById(R.id.w3);
		final CheckBox w4 = (CheckBox) view.findViewById(R.id.w4);
		final CheckBox w5 = (CheckBox) view.findViewById(R.id.w5);
		final CheckBox w6 = (CheckBox) view.findViewById(R.id.w6);
		final CheckBox w7 = (CheckBox) view.findViewById(R.id.w7);

		send_message.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Rebuilt on every press. Checking w1 and w3 gives weekParms "w1,w3" and a
				// matching weekName, with the trailing comma cut off. If no box is checked, a
				// toast appears and no request starts.
				weekName = "";
				weekParms = "";
				if (w1.isChecked()) {
					weekParms += "w1,";
					weekName += "星期一,";
				}
				if (w2.isChecked()) {
					weekParms += "w2,";
					weekName += "星期二,";
				}
				if (w3.isChecked()) {
					weekParms += "w3,";
					weekName += "星期三,";
				}
				if (w4.isChecked()) {
					weekParms += "w4,";
					weekName += "星期四,";
				}
				if (w5.isChecked()) {
					weekParms += "w5,";
					weekName += "星期五,";
				}
				if (w6.isChecked()) {
					weekParms += "w6,";
					weekName += "星期六,";
				}
				if (w7.isChecked()) {
					weekParms += "w7,";
					weekName += "星期日,";
				}

				if (!"".equals(weekParms)) {
					weekParms = weekParms.substring(0, weekParms.length() - 1);
					weekName = weekName.substring(0, weekName.length() - 1);

					progressDialog = DialogUtil.createProgressDialog(
							MyRemindActivity.this, "正在发送，请稍后...");
					ImageView mImageView = (ImageView) progressDialog
							.findViewById(R.id.progress_img);
					Animation mAnimation = AnimationUtils.loadAnimation(
							MyRemindActivity.this, R.anim.progress_anim);
					mImageView.startAnimation(mAnimation);
					progressDialog.show();
					Thread thread = new Thread(runable);
					thread.start();
				} else {
					Toast.makeText(MyRemindActivity.this, "请选择星期", 2000).show();
				}

			}

		});
		

		if (huor2 < 10 && minter2 >= 10) {

			alarm_time01.setText("0" + huor2 + ":" + minter2);

		} else if (huor2 >= 10 && minter2 < 10) {

			alarm_time01.setText(huor2 + ":" + "0" + minter2);

		} else if (huor2 < 10 && minter2 < 10) {

			alarm_time01.setText("0" + huor2 + ":" + "0" + minter2);

		} else {

			alarm_time01.setText(huor2 + ":" + minter2);

		}
		setNumberPickerTextSize(timePicker);
		// Time columns are 100 px wide in this popup.
		resizeTimerPicker(timePicker, 100);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(huor2);
		timePicker.setOnTimeChangedListener(new OnTimeChangedListener() {

			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay,
					int minute) {
				if (minute < 10 && hourOfDay >= 10) {

					alarm_time01.setText(hourOfDay + ":" + "0" + minute);

				} else if (hourOfDay < 10 && minute >= 10) {

					alarm_time01.setText("0" + hourOfDay + ":" + minute);

				} else if (hourOfDay < 10 && minute < 10) {

					alarm_time01.setText("0" + hourOfDay + ":" + "0" + minute);

				} else {

					alarm_time01.setText(hourOfDay + ":" + minute);

				}
			}

		});

	}

	/**
	 * 添加每年提醒
	 */
	@SuppressWarnings("deprecation")
	private void showPopwindowYear() {
		// Yearly editor. It hides the first date picker, keeps the other two, and writes month and
		// day into alarm_time with two digits each, for runable to slice.
		View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.year_alarmclock_popwindom, null);
		// 创建一个PopupWindow
		window = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		// 获取焦点
		window.setFocusable(true);

		// 设置背景图片， 必须设置，不然动画没作用
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		window.setBackgroundDrawable(dw);

		// 设置动画
		window.setAnimationStyle(R.style.mypopwindow_anim_style);
		// 显示在屏幕底部
		window.showAtLocation((View) findViewById(R.id.sendtoself), Gravity.BOTTOM, 0,
				0);

		
		TextView mTextViewType = (TextView) view.findViewById(R.id.type_remaind);
		mTextViewType.setText(alarm_type);
		
		Calendar c2 = Calendar.getInstance();
		year2 = c2.get(Calendar.YEAR);
		month2 = c2.get(Calendar.MONTH) + 1;
		day2 = c2.get(Calendar.DAY_OF_MONTH);
		huor2 = c2.get(Calendar.HOUR_OF_DAY);
		minter2 = c2.get(Calendar.MINUTE);

		datePicker = (DatePicker) view.findViewById(R.id.dpPicker);
		timePicker = (TimePicker) view.findViewById(R.id.tpPicker);
		alarm_time = (TextView) view.findViewById(R.id.alarm_time);
		alarm_time01 = (TextView) view.findViewById(R.id.alarm_time01);
		check_send_mssage = (CheckBox) view
				.findViewById(R.id.check_send_mssage);
		Button send_message = (Button) view.findViewById(R.id.send_message);
		message_edit = (EditText) view.findViewById(R.id.message_edit);

		message_edit.setHint(alarm_type+":"+mMessageString);
		Button cancel = (Button)view.findViewById(R.id.cancel);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				window.dismiss();
			}
		});
		type = "year";
		send_message.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				progressDialog = DialogUtil.createProgressDialog(
						MyRemindActivity.this, "正在发送，请稍后...");
				ImageView mImageView = (ImageView) progressDialog
						.findViewById(R.id.progress_img);
				Animation mAnimation = AnimationUtils.loadAnimation(
						MyRemindActivity.this, R.anim.progress_anim);
				mImageView.startAnimation(mAnimation);
				progressDialog.show();
				Thread thread = new Thread(runable);
				thread.start();
			}

		});
		// Month 3 and day 15 give "每年03月15日", so characters 2–4 hold the month and 5–7 the day.
		if (month2 < 10 && day2 >= 10) {
			alarm_time.setText("每年0" + month2 + "月" + day2 + "日");
		} else if (month2 >= 10 && day2 < 10) {
			alarm_time.setText("每年" + month2 + "月0" + day2 + "日");
		} else if (month2 < 10 && day2 < 10) {
			alarm_time.setText("每年0" + month2 + "月0" + day2 + "日");
		} else {

			alarm_time.setText("每年" + month2 + "月" + day2 + "日");

		}

		if (huor2 < 10 && minter2 >= 10) {

			alarm_time01.setText("0" + huor2 + ":" + minter2);

		} else if (huor2 >= 10 && minter2 < 10) {

			alarm_time01.setText(huor2 + ":" + "0" + minter2);

		} else if (huor2 < 10 && minter2 < 10) {

			alarm_time01.setText("0" + huor2 + ":" + "0" + minter2);

		} else {

			alarm_time01.setText(huor2 + ":" + minter2);

		}

		setNumberPickerTextSize(datePicker);
		resizeDatePicker(datePicker);
		goneYear(datePicker);
		setNumberPickerTextSize(timePicker);
		// Time columns are 80 px wide in this popup.
		resizeTimerPicker(timePicker, 80);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		datePicker.init(year2, month2 - 1, day2,
				new DatePicker.OnDateChangedListener() {

					@SuppressLint("SimpleDateFormat")
					public void onDateChanged(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						Calendar calendar = Calendar.getInstance();
						calendar.set(year, monthOfYear, dayOfMonth);
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy年MM月dd日  HH:mm");
						if (monthOfYear + 1 < 10 && dayOfMonth >= 10) {

							alarm_time.setText("每年0" + (monthOfYear + 1) + "月"
									+ dayOfMonth + "日");

						} else if (dayOfMonth < 10 && monthOfYear + 1 >= 10) {

							alarm_time.setText("每年" + (monthOfYear + 1) + "月0"
									+ dayOfMonth + "日");

						} else if (monthOfYear + 1 < 10 && dayOfMonth < 10) {

							alarm_time.setText("每年0" + (monthOfYear + 1) + "月0"
									+ dayOfMonth + "日");

						} else {

							alarm_time.setText("每年" + (monthOfYear + 1) + "月"
									+ dayOfMonth + "日");

						}
					}

				});
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(huor2);
		timePicker.setOnTimeChangedListener(new OnTimeChangedListener() {

			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay,
					int minute) {
				if (minute < 10 && hourOfDay >= 10) {

					alarm_time01.setText(hourOfDay + ":" + "0" + minute);

				} else if (hourOfDay < 10 && minute >= 10) {

					alarm_time01.setText("0" + hourOfDay + ":" + minute);

				} else if (hourOfDay < 10 && minute < 10) {

					alarm_time01.setText("0" + hourOfDay + ":" + "0" + minute);

				} else {

					alarm_time01.setText(hourOfDay + ":" + minute);

				}
			}

		});

	}

	/**
	 * 隐藏月份
	 * 
	 * @param viewGroup
	 */
	private void goneMonth(ViewGroup viewGroup) {
		// Index 1 of the list that findNumberPicker returns. Which field that is depends on the
		// child order of the platform's DatePicker.
		List<NumberPicker> ss = findNumberPicker(viewGroup);
		NumberPicker picker = ss.get(1);
		picker.setVisibility(View.GONE);
	}

	/**
	 * 隐藏年
	 * 
	 * @param viewGroup
	 */
	private void goneYear(ViewGroup viewGroup) {
		// Index 0 of the list that findNumberPicker returns.
		List<NumberPicker> ss = findNumberPicker(viewGroup);
		NumberPicker picker = ss.get(0);
		picker.setVisibility(View.GONE);
	}

	/**
	 * 获取 Number Picker
	 * 
	 * @param viewGroup
	 * @return
	 */
	@SuppressLint("NewApi")
	private List<NumberPicker> findNumberPicker(ViewGroup viewGroup) {
		// Depth-first search that returns as soon as a nested LinearLayout yields any pickers. The
		// result is therefore the pickers of the first such layout, in child order. NumberPickers
		// that are direct children of the group passed in are returned only when no LinearLayout
		// child yields any. A null group or no pickers gives an empty list.
		List<NumberPicker> npList = new ArrayList<NumberPicker>();
		View child = null;
		if (null != viewGroup) {
			for (int i = 0; i < viewGroup.getChildCount(); i++) {
				child = viewGroup.getChildAt(i);
				if (child instanceof NumberPicker) {
					npList.add((NumberPicker) child);
				} else if (child instanceof LinearLayout) {
					List<NumberPicker> result = findNumberPicker((ViewGroup) child);
					if (result.size() > 0) {
						return result;
					}
				}
			}
		}
		return npList;
	}

	/**
	 * 得到viewGroup里面的第一层的edittext
	 * */

	private EditText findEditText(NumberPicker viewGroup) {
		// Returns the first direct EditText child, or null. setNumberPickerTextSize relies on
		// every picker it finds having one.
		View child = null;
		if (null != viewGroup) {
			for (int i = 0; i < viewGroup.getChildCount(); i++) {
				child = viewGroup.getChildAt(i);
				if (child instanceof EditText) {
					return (EditText) child;
				}

			}
		}

		return null;
	}

	/**
	 * 修改 Number Picker 字体大小
	 * 
	 * @param viewGroup
	 */
	private void setNumberPickerTextSize(ViewGroup viewGroup) {
		// Makes each picker's text field non-focusable so tapping it does not open the keyboard,
		// centres the text and sets it to 16 sp.
		List<NumberPicker> npList = findNumberPicker(viewGroup);
		if (null != npList) {

			for (NumberPicker np : npList) {
				EditText et = findEditText(np);
				et.setFocusable(false);
				et.setGravity(Gravity.CENTER);
				et.setTextSize(16);

			}

		}

	}

	/**
	 * 修改每个 Number Picker 尺寸大小
	 * 
	 * @param tp
	 */
	private void resizeTimerPicker(TimePicker tp, int width) {
		// Width is in pixels and applies to every NumberPicker found, with margins of 1 px at the
		// sides and 2 px at top and bottom.
		List<NumberPicker> npList = findNumberPicker(tp);
		for (NumberPicker np : npList) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width,
					LayoutParams.WRAP_CONTENT);
			lp.setMargins(1, 2, 1, 2);
			np.setLayoutParams(lp);
		}

	}

	/**
	 * 修改每个 Number Picker 尺寸大小
	 * 
	 * @param tp
	 */
	private void resizeDatePicker(DatePicker tp) {
		// Every date column gets a fixed width of 100 px.
		List<NumberPicker> npList = findNumberPicker(tp);
		for (NumberPicker np : npList) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(100,
					LayoutParams.WRAP_CONTENT);
			lp.setMargins(1, 2, 1, 2);
			np.setLayoutParams(lp);
		}
	}

	/**
	 * The week editor's send button fills these on the main thread, and runable reads them on the
	 * worker thread.
	 */
	private String weekParms = "";
	private String weekName = "";

	/**
	 * alarmTime is the datetime_str sent to the server and later the schedule string that
	 * addAlarmNotify parses. alarmContent is the raw text from message_edit.
	 */
	private String alarmTime = "";
	private String alarmContent = "";

	private String alarmType = "";
	/**
	 * info is the toast text that handler shows for every outcome. inserted_id holds the id the
	 * server returns on success.
	 */
	private String info = "";
	private String inserted_id = "";

	/**
	 * Worker body shared by every send button. It checks the login and the content, turns the
	 * editor's text into datetime_str according to the loop type, and posts the add request. It
	 * reports through handler 1 on success or 2 on any failure, always setting info first because
	 * handler reads it.
	 */
	private Runnable runable = new Runnable() {
		@Override
		public void run() {
			String yesOrno;
			// "y" asks for an SMS as well, based on the check box.
			if (check_send_mssage.isChecked()) {
				yesOrno = "y";
			} else {
				yesOrno = "n";
			}
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			// If Setting.USER is missing or has no user, nothing is sent.
			if (Setting.USER == null || Setting.USER.getUser() == null) {
				info = "你还未登录,请登录后重新操作";
				handler.sendEmptyMessage(2);
			} else {
				// The same number is used as sender and recipient, so reminders from this screen
				// always go to the user's own mobile.
				String numberString = Setting.USER.getUser().getMobile();
				NameValuePair from_mobile = new BasicNameValuePair(
						"from_mobile", numberString);
				NameValuePair to_mobile = new BasicNameValuePair("to_mobile",
						numberString);
				NameValuePair loop_type = new BasicNameValuePair("loop_type",
						type);
				NameValuePair msg_type = new BasicNameValuePair("msg_type",
						"text");

				alarmContent = message_edit.getText().toString();
				// Whitespace-only text counts as empty. The content sent is the untrimmed text
				// with alarm_type and a colon in front.
				if ("".equals(message_edit.getText().toString().trim())) {
					info = "发的内容 不能为空";
					handler.sendEmptyMessage(2);
					return;
				} else {
					NameValuePair content = new BasicNameValuePair("content",
							alarm_type + ":" + message_edit.getText().toString());
					String time = alarm_time.getText().toString().trim();
					String time01 = alarm_time01.getText().toString();
					// once: "yyyy-MM-dd HH:mm" built from the two text views. It is rejected
					// unless strictly later than now, so a time in the current minute fails, since
					// its seconds are zero.
					if ("once".equals(type)) {
						alarmType = time + " " + time01;
						alarmTime = time + " " + time01;

						// 判断时间是否小于当前时间
						Calendar now = Calendar.getInstance();
						Calendar target = Calendar.getInstance();
						SimpleDateFormat format = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm");
						try {
							target.setTime(format.parse(alarmTime));
							if (!target.after(now)) {
								info = "设置时间不能小于当前时间";
								handler.sendEmptyMessage(2);
								return;
							}
						} catch (ParseException e) {
							info = "格式不正确";
							e.printStackTrace();
						}

					} else if ("day".equals(type)) {
						// day: just "HH:mm", for example "09:30".
						alarmType = "每天" + time01;
						alarmTime = time01;
					} else if ("month".equals(type)) {
						// month: from "每月05日", substring(2,4) gives "05", and the value sent is
						// "05 09:30".
						String day = time.substring(2, 4);
						alarmTime = day + " " + time01;
						alarmType = "每月" + day + "号" + " " + time01;
					} else if ("year".equals(type)) {
						// year: from "每年03月15日", the slices give "03" and "15", and the value sent
						// is "03-15 09:30".
						String m = time.substring(2, 4);
						String date = time.substring(5, 7);
						alarmTime = m + "-" + date + " " + time01;
						alarmType = "每年" + alarmTime;
					} else if ("week".equals(type)) {
						// week: for example "w1,w3 09:30", the form that addAlarmNotify splits on
						// the space.
						alarmTime = weekParms + " " + time01;
						alarmType = "每周" + weekName + " " + time01;
					}
					NameValuePair datetime_str = new BasicNameValuePair(
							"datetime_str", alarmTime);
					NameValuePair sms = new BasicNameValuePair("sms", yesOrno);
					pairs.add(from_mobile);
					pairs.add(to_mobile);
					pairs.add(loop_type);
					pairs.add(msg_type);
					pairs.add(content);
					pairs.add(datetime_str);
					pairs.add(sms);
					try {
						String json = HttpRequest.sendPostRequest(
								"https://api.remind.example/jzxx2/index.php?c=Remind&a=add", pairs);
						// Status 1 is success and carries inserted_id and info. Status 0 is a
						// failure reported by the server with its own info. Any other status or
						// any exception becomes a generic error text.
						JSONObject jsonObject = new JSONObject(json);
						int stauts = jsonObject.getInt("status");
						if (stauts == 1) {
							inserted_id = jsonObject.getString("inserted_id");
							info = jsonObject.getString("info");
							handler.sendEmptyMessage(1);
						} else if (stauts == 0) {
							info = jsonObject.getString("info");
							handler.sendEmptyMessage(2);
						} else {
							info = "系统异常";
							handler.sendEmptyMessage(2);
						}
					} catch (ClientProtocolException e) {
						e.printStackTrace();
						info = "系统异常";
						handler.sendEmptyMessage(2);
					} catch (IOException e) {
						e.printStackTrace();
						info = "系统异常";
						handler.sendEmptyMessage(2);
					} catch (JSONException e) {
						e.printStackTrace();
						info = "系统异常";
						handler.sendEmptyMessage(2);
					}
				}
			}
		}
	};
	/**
	 * Main-thread receiver for runable. Case 1 closes the editor, builds a local Remind from the
	 * fields runable filled, schedules it and reloads the self list. Cases 2 and 3 only show info
	 * and close the dialog.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				window.dismiss();
				String alarmTime01 = alarmTime;
				String alarmContent01 = alarmContent;
				String range_type = type;
				Member member = new Member();
				String from_user_name = Setting.USER.getMember().getFullname();
				Random rnum = new Random();
				// A random int serves as the local id; it may be negative. It becomes the
				// PendingIntent request code, which is what tells this alarm apart from earlier
				// ones.
				String remind_id = rnum.nextInt() + "";
				Remind remind = new Remind();
				remind.setDatetime_str(alarmTime01);
				remind.setRange_type(range_type);
				remind.setContent(alarm_type+ ":"+alarmContent01);
				remind.setFrom_user_name("小秘书");
				remind.setRemind_id(Integer.valueOf(remind_id));
				addAlarmNotify(remind);
				Toast.makeText(MyRemindActivity.this, info, 2000).show();
				// The order matters. Setting the flag reopens the self fetch, and refresh = false
				// stops getRemindzjdate from replacing progressDialog, so the dismiss below closes
				// the send dialog.
				myselfflag = true;
				refresh = false;
				getRemindzjdate();
				progressDialog.dismiss();
				break;
			case 2:
				Toast.makeText(MyRemindActivity.this, info, 2000).show();
				progressDialog.dismiss();
				break;
			case 3:
				Toast.makeText(MyRemindActivity.this, info, 2000).show();
				progressDialog.dismiss();
				break;
			}
		}
	};

	/**
	 * Loads reminders by from_mobile into myfclist, skipping rows whose from and to numbers match.
	 * It sends message 1 with the result or message 2 with failure text.
	 */
	class RemindfcRunnable implements Runnable {
		private String url;
		private String mobile;

		public RemindfcRunnable(String url, String mobile) {
			this.url = url;
			this.mobile = mobile;
		}

		public void run() {
			try {
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();

				NameValuePair mis = new BasicNameValuePair("from_mobile",
						mobile);
				pairs.add(mis);
				String json = HttpRequest.sendPostRequest(url, pairs);
				JSONObject jsonObject = new JSONObject(json);
				// status is compared as the string "1". getString throws on a missing key, so one
				// bad row lands in the catch. The list then keeps only the rows added before it,
				// and message 2 is sent.
				if (jsonObject.getString("status").equals("1")) {
					JSONArray mydaArray = jsonObject.getJSONArray("data");

					for (int i = 0; i < mydaArray.length(); i++) {
						JSONObject tp = mydaArray.getJSONObject(i);
						if (tp.getString("from_mobile").equals(
								tp.getString("to_mobile"))) {
							continue;
						}
						Remindentity rd = new Remindentity();
						rd.setContent(tp.getString("content"));
						rd.setDatetime_str(tp.getString("datetime_str"));
						rd.setFrom_avatar(tp.getString("from_avatar"));
						rd.setFrom_fullname(tp.getString("from_fullname"));
						rd.setFrom_mobile(tp.getString("from_mobile"));
						rd.setLoop_type(tp.getString("loop_type"));
						rd.setMsg_type(tp.getString("msg_type"));
						rd.setRemind_id(tp.getString("remind_id"));
						rd.setSms(tp.getString("sms"));
						rd.setTo_avatar(tp.getString("to_avatar"));
						rd.setTo_fullname(tp.getString("to_fullname"));
						rd.setTo_mobile(tp.getString("to_mobile"));
						myfclist.add(rd);
					}
					Message msg = new Message();
					msg.what = 1;
					RemindHandler.sendMessage(msg);

				} else {
					Message msg = new Message();
					msg.what = 2;
					msg.obj = jsonObject.getString("info");
					RemindHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				Message msg = new Message();
				msg.what = 2;
				msg.obj = "系统异常";
				RemindHandler.sendMessage(msg);
			}
		}

	}

	/**
	 * Loads reminders by to_mobile into mysdlist, again skipping self-addressed rows, and reports
	 * through messages 3 and 4.
	 */
	class RemindsdRunnable implements Runnable {
		private String url;
		private String mobile;

		public RemindsdRunnable(String url, String mobile) {
			this.url = url;
			this.mobile = mobile;
		}

		public void run() {
			try {
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				NameValuePair mis = new BasicNameValuePair("to_mobile", mobile);
				pairs.add(mis);
				String json = HttpRequest.sendPostRequest(url, pairs);
				JSONObject jsonObject = new JSONObject(json);
				if (jsonObject.getString("status").equals("1")) {
					JSONArray mydaArray = jsonObject.getJSONArray("data");
					for (int i = 0; i < mydaArray.length(); i++) {
						JSONObject tp = mydaArray.getJSONObject(i);
						if (tp.getString("from_mobile").equals(
								tp.getString("to_mobile"))) {
							continue;
						}
						Remindentity rd = new Remindentity();
						rd.setContent(tp.getString("content"));
						rd.setDatetime_str(tp.getString("datetime_str"));
						rd.setFrom_avatar(tp.getString("from_avatar"));
						rd.setFrom_fullname(tp.getString("from_fullname"));
						rd.setFrom_mobile(tp.getString("from_mobile"));
						rd.setLoop_type(tp.getString("loop_type"));
						rd.setMsg_type(tp.getString("msg_type"));
						rd.setRemind_id(tp.getString("remind_id"));
						rd.setSms(tp.getString("sms"));
						rd.setTo_avatar(tp.getString("to_avatar"));
						rd.setTo_fullname(tp.getString("to_fullname"));
						rd.setTo_mobile(tp.getString("to_mobile"));
						mysdlist.add(rd);
					}
					Message msg = new Message();
					msg.what = 3;
					RemindHandler.sendMessage(msg);

				} else {
					Message msg = new Message();
					msg.what = 4;
					msg.obj = jsonObject.getString("info");
					RemindHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				Message msg = new Message();
				msg.what = 4;
				msg.obj = "数据异常";
				RemindHandler.sendMessage(msg);
			}
		}

	}

	/**
	 * Sends both to_mobile and from_mobile with no self filter. It fills the myselflist that
	 * getRemindzjdate has just replaced and reports through messages 7 and 8.
	 */
	class RemindzjRunnable implements Runnable {
		private String url;
		private String mobile;

		public RemindzjRunnable(String url, String mobile) {
			this.url = url;
			this.mobile = mobile;
		}

		public void run() {
			try {
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				NameValuePair to_mobile = new BasicNameValuePair("to_mobile",
						mobile);
				NameValuePair from_mobile = new BasicNameValuePair(
						"from_mobile", mobile);
				pairs.add(to_mobile);
				pairs.add(from_mobile);
				String json = HttpRequest.sendPostRequest(url, pairs);
				JSONObject jsonObject = new JSONObject(json);
				if (jsonObject.getString("status").equals("1")) {
					JSONArray mydaArray = jsonObject.getJSONArray("data");

					for (int i = 0; i < mydaArray.length(); i++) {
						JSONObject tp = mydaArray.getJSONObject(i);
						Remindentity rd = new Remindentity();
						rd.setContent(tp.getString("content"));
						rd.setDatetime_str(tp.getString("datetime_str"));
						rd.setFrom_avatar(tp.getString("from_avatar"));
						rd.setFrom_fullname(tp.getString("from_fullname"));
						rd.setFrom_mobile(tp.getString("from_mobile"));
						rd.setLoop_type(tp.getString("loop_type"));
						rd.setMsg_type(tp.getString("msg_type"));
						rd.setRemind_id(tp.getString("remind_id"));
						rd.setSms(tp.getString("sms"));
						rd.setTo_avatar(tp.getString("to_avatar"));
						rd.setTo_fullname(tp.getString("to_fullname"));
						rd.setTo_mobile(tp.getString("to_mobile"));
						myselflist.add(rd);
					}
					Message msg = new Message();
					msg.what = 7;
					RemindHandler.sendMessage(msg);

				} else {
					Message msg = new Message();
					msg.what = 8;
					msg.obj = jsonObject.getString("info");
					RemindHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				Message msg = new Message();
				msg.what = 8;
				msg.obj = "数据异常";
				RemindHandler.sendMessage(msg);
			}
		}

	}

	/**
	 * 添加定时闹钟 初始化 闹钟处理广播接收器
	 */
	@SuppressWarnings("unused")
	private void addAlarmNotify(Remind remind) {

		// The extras carry the reminder to AlarmReceiver. remind_id also serves as the request
		// code, so with FLAG_UPDATE_CURRENT a later call with the same id updates this pending
		// intent's extras.
		Intent alarmIntent = new Intent(this, AlarmReceiver.class);
		alarmIntent.putExtra("remind_id", remind.getRemind_id() + "");
		alarmIntent.putExtra("remind_time", remind.getDatetime_str());
		alarmIntent.putExtra("remind_content", remind.getContent());
		alarmIntent.putExtra("remind_range_type", remind.getRange_type());
		alarmIntent.putExtra("from_user_name", remind.getFrom_user_name());

		PendingIntent sender = PendingIntent.getBroadcast(this,
				remind.getRemind_id(), alarmIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		String timeStr = remind.getDatetime_str();
		// An empty time string schedules nothing. Any parse or index error in the branches below
		// is caught and logged, and that reminder is left unscheduled.
		if (!StringUtil.isEmpty(timeStr)) {
			try {
				Calendar cal = Calendar.getInstance();
				AlarmManager aManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
				String rangeType = remind.getRange_type();
				if (StringUtil.isNotEmpty(rangeType)) {

					/*
					 * 每天都会响
					 */
					if (rangeType.equals("day")) {
						Log.e("Clock==>", "DAY");
						// "09:30" becomes today at 09:30:00.000, or tomorrow if that time has
						// passed. The alarm then repeats every INTERVAL_DAY.
						String timeStrs[] = timeStr.split(":");
						cal.setTime(new Date());
						cal.set(Calendar.HOUR_OF_DAY,
								Integer.parseInt(timeStrs[0]));
						cal.set(Calendar.MINUTE, Integer.parseInt(timeStrs[1]));
						cal.set(Calendar.SECOND, 0);
						cal.set(Calendar.MILLISECOND, 0);
						Calendar cal_now = Calendar.getInstance();
						cal_now.setTime(new Date());

						/*
						 * 时间比当前小 说明需要下一次通知
						 */
						if (cal.before(cal_now)) {
							cal.add(Calendar.DAY_OF_MONTH, 1);
						}
						aManager.setRepeating(AlarmManager.RTC_WAKEUP,
								cal.getTimeInMillis(), AlarmManager.INTERVAL_DAY,
								sender);

						/*
						 * 每周 指定星期
						 */
					} else if (rangeType.equals("week")) {
						Log.e("Clock==>", "WEEK");
						// A timeStr such as "w1,w3 09:30" splits into the day list (part 0) and
						// the time (part 1).
						String weeks[] = timeStr.split(" ");
						if (weeks == null || weeks.length == 0) {
							return;
						}
						String timeStrs[] = timeStr.split(" ")[1].split(":");
						cal.setTime(new Date());
						cal.set(Calendar.HOUR_OF_DAY,
								Integer.parseInt(timeStrs[0]));
						cal.set(Calendar.MINUTE, Integer.parseInt(timeStrs[1]));
						cal.set(Calendar.SECOND, 0);
						cal.set(Calendar.MILLISECOND, 0);
						Calendar cal_now = Calendar.getInstance();
						cal_now.setTime(new Date());

						String[] weekArr = weeks[0].split(",");
						if (weekArr == null || weekArr.length == 0) {
							return;
						}

						// i numbers the listed days 1, 2, … so that each gets its own request
						// code, −(id·8 + i). Each day therefore has its own weekly repeating
						// alarm.
						int i = 0;
						// week_now comes from DateUtil.getWeekDay for today. It must use the same
						// "w" plus digit form as the day list, or the equality test and the
						// charAt(1) arithmetic will not line up.
						String week_now = DateUtil.getWeekDay(cal);
						for (String w : weekArr) {
							i++;
							// Resets the date to today on every pass, keeping the hour and minute,
							// because the previous pass may have moved cal forward.
							cal.set(cal_now.get(Calendar.YEAR), cal_now.get(Calendar.MONTH), cal_now.get(Calendar.DAY_OF_MONTH));
							PendingIntent sender_week = PendingIntent
									.getBroadcast(this,
											-(remind.getRemind_id() * 8 + i),
											alarmIntent,
											PendingIntent.FLAG_UPDATE_CURRENT);

							/*
							 * 当天时间和星期都对上
							 */
							if (week_now.equals(w)) {

								/*
								 * 比当前时间小 说明需要在加一周
								 */
								if (cal.before(cal_now)) {
									// Same weekday as today: the alarm is set for today at the
									// chosen time, or a week later if that time has passed.
									cal.add(Calendar.DAY_OF_MONTH, 7);
								}
								// 604800000 ms is 7 × 24 × 3600 × 1000, one week.
								aManager.setRepeating(
										AlarmManager.RTC_WAKEUP,
										cal.getTimeInMillis(),
										604800000L, sender_week);

								/*
								 * 当天时间不符合 计算距离下一个提醒时间的天数
								 */
							} else {
								char week_num = w.charAt(1);
								char week_num_now = week_now.charAt(1);

								/*
								 * 当前星期跟下一个需要的星期比对 例如 week_now=w5 ,w=w3
								 */
								if (week_num_now > week_num) {
									// Digit chars subtract as numbers. With today w5 and wanted
									// w3, the alarm is set 7 − (5 − 3) = 5 days ahead.
									cal.add(Calendar.DAY_OF_MONTH, 7
											- (week_num_now - week_num));
									aManager.setRepeating(
											AlarmManager.RTC_WAKEUP,
											cal.getTimeInMillis(),
											604800000L, sender_week);

									/*
									 * 例如 week_now=w3 ,w=w5
									 */
								} else if (week_num_now < week_num) {
									// With today w3 and wanted w5, the alarm is set 5 − 3 = 2 days
									// ahead.
									cal.add(Calendar.DAY_OF_MONTH,
											week_num - week_num_now);
									aManager.setRepeating(
											AlarmManager.RTC_WAKEUP,
											cal.getTimeInMillis(),
											604800000L, sender_week);
								}
							}
						}

						/*
						 * 指定月份的天
						 */
					} else if (rangeType.equals("month")) {
						Log.e("Clock==>", "MONTH");
						// "05 09:30" becomes day 5 of the current month at 09:30, or next month if
						// that has passed. It repeats every fixed 30 days, and the 30L keeps the
						// product a long.
						String day_of_month[] = timeStr.split(" ");
						if (day_of_month == null || day_of_month.length == 0) {
							return;
						}
						String timeStrs[] = day_of_month[1].split(":");
						cal.setTime(new Date());
						cal.set(Calendar.DAY_OF_MONTH,
								Integer.parseInt(day_of_month[0]));
						cal.set(Calendar.HOUR_OF_DAY,
								Integer.parseInt(timeStrs[0]));
						cal.set(Calendar.MINUTE, Integer.parseInt(timeStrs[1]));
						cal.set(Calendar.SECOND, 0);
						cal.set(Calendar.MILLISECOND, 0);
						Calendar cal_now = Calendar.getInstance();
						cal_now.setTime(new Date());
						if (cal.before(cal_now)) {
							cal.add(Calendar.MONTH, 1);
						}
						aManager.setRepeating(AlarmManager.RTC_WAKEUP,
								cal.getTimeInMillis(), 30L * 24 * 60 * 60 * 1000,
								sender);
						/*
						 * 每年的第N 天 指定月份
						 */
					} else if (rangeType.equals("year")) {
						Log.e("Clock==>", "YEAR");
						// "03-15 09:30": MONTH is 0-based, so 3 becomes 2, and the alarm moves to
						// next year if the date has passed. It repeats every fixed 365 days.
						String year[] = timeStr.split(" ");
						if (year == null || year.length == 0) {
							return;
						}

						String timeStrs[] = year[1].split(":");
						String yearStrs[] = year[0].split("-");

						if (timeStrs == null || timeStrs.length == 0
								|| yearStrs == null || yearStrs.length == 0) {
							return;
						}

						cal.setTime(new Date());
						cal.set(Calendar.MONTH,
								Integer.parseInt(yearStrs[0]) - 1);
						cal.set(Calendar.DAY_OF_MONTH,
								Integer.parseInt(yearStrs[1]));
						cal.set(Calendar.HOUR_OF_DAY,
								Integer.parseInt(timeStrs[0]));
						cal.set(Calendar.MINUTE, Integer.parseInt(timeStrs[1]));
						cal.set(Calendar.SECOND, 0);
						cal.set(Calendar.MILLISECOND, 0);
						Calendar cal_now = Calendar.getInstance();
						cal_now.setTime(new Date());
						if (cal.before(cal_now)) {
							cal.add(Calendar.YEAR, 1);
						}

						aManager.setRepeating(AlarmManager.RTC_WAKEUP,
								cal.getTimeInMillis(), 365L * 24 * 60 * 60 * 1000,
								sender);
						/*
						 * 指定时间 一次性
						 */
					} else if (rangeType.equals("once")) {
						Log.e("Clock==>", "ONCE");
						// once: the date part goes through DateUtil.strToDate and the time is set
						// on top of it. aManager.set fires once, and there is no past check here
						// because runable has already rejected past times.
						String timeStrs[] = timeStr.split(" ")[1].split(":");
						cal.setTime(DateUtil.strToDate(timeStr.split(" ")[0]));
						cal.set(Calendar.HOUR_OF_DAY,
								Integer.parseInt(timeStrs[0]));
						cal.set(Calendar.MINUTE, Integer.parseInt(timeStrs[1]));
						cal.set(Calendar.SECOND, 0);
						cal.set(Calendar.MILLISECOND, 0);
						aManager.set(AlarmManager.RTC_WAKEUP,
								cal.getTimeInMillis(), sender);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				Log.e("DemoHXSDKHelper", "时间格式错误，无法设定提醒");
			}
		}

	}

}
