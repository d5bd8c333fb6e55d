/*
 * Shows three swipeable lists of messages and keeps them in step with a row of three radio tabs.
 * Each list is fetched over HTTP on a worker thread, and a per-list Handler turns the outcome code
 * into list, empty-state or toast changes on the main thread. Picking a radio button moves an
 * indicator image and turns the ViewPager. Turning the ViewPager clicks the matching radio button
 * and calls loadSubPager, which fetches a page only while its loaded flag is false. A long press
 * on a row saves that row in tempMsg and runs a delete request on a thread. On success the
 * affected page reloads, and the progressDialog field is replaced by every load and delete that
 * shows one.
 */
package com.lanlalix.jzxx;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.lanlalix.jzxx.adapter.MessageListViewAdapter;
import com.lanlalix.jzxx.entity.Message;
import com.lanlalix.jzxx.util.DialogUtil;
import com.lanlalix.jzxx.util.HttpRequest;
import com.lanlalix.jzxx.util.JsonUtil;
import com.lanlalix.jzxx.util.StringUtil;
import com.lanlalix.jzxx.widget.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyMessageActivity extends SuperActivity implements RadioGroup.OnCheckedChangeListener,XListView.IXListViewListener,View.OnClickListener{
	private RadioGroup mRadioGroup;
	private RadioButton mRadioButton1;
	private RadioButton mRadioButton2;
	private RadioButton mRadioButton3;
	
	private ImageView mImageView;
	private HorizontalScrollView mHorizontalScrollView;
	/**
	 * Start x of the indicator's next translate animation. It begins at 0 and, after each check,
	 * is set to the checked button's dimension by getCurrentCheckedRadioLeft.
	 */
	private float mCurrentCheckedRadioLeft;
	
	private ViewPager mViewPager;
	private ArrayList<View> mViews;
			
	private XListView myFriendListView;
	private XListView mysendListView;
	private XListView myreceiveListView;
	private View viewmyfriend ;
	private View viewmysend;
	private View viewmyrecieve;
	
	/**
	 * Shared by all three tabs. Each non-empty load replaces it, so it holds whichever tab's list
	 * arrived last; the long-click handlers take the row from their own list's adapter.
	 */
	private List<Message> data = new ArrayList<Message>();
	/**
	 * Replaced by each list handler's code 2 branch, so it is the adapter of whichever list loaded
	 * most recently.
	 */
	MessageListViewAdapter adapter = null;
	
	private Button bottomBarIndexBtn;
	private	Button bottomBarLocationBtn;
	private	Button bottomBarFindPerson;
	private	Button bottomBarSetting;
	/**
	 * One empty-state view serves all three pages. The list handlers show it on code 3 and hide it
	 * on code 2, and hidenMsgHandler hides it on every page change.
	 */
	LinearLayout ll_three ;
	RadioButton btn1;
	RadioButton btn2;
	
	private Dialog progressDialog;
	
	/**
	 * Reused to reload page 0 from onRefresh and after a friend deletion. Those callers start it
	 * without creating a progress dialog, so its handler dismisses whatever progressDialog
	 * currently holds.
	 */
	private MyFriendRunnable myFriendRunnable = new MyFriendRunnable(Setting.MESSAGEACTION,"myFriend");
	int flag=0;
	/**
	 * Each flag is set true by loadSubPager as soon as the fetch starts, not when it ends, so
	 * selecting the page again mid-load starts no second fetch. Code 3 resets it, and so does a
	 * successful send or receive deletion.
	 */
	private boolean viewMyFriendLoaded = false;
	private boolean viewMySendLoaded = false;
	private boolean viewMyReceiveLoaded = false;
	
	private View viewDefault;
	/**
	 * Index of the selected pager page. It starts at 0 to match the first page, and onRefresh,
	 * onLoadMore and onLoad use it to pick which list to act on.
	 */
	private int position = 0;
	
	/**
	 * Row picked by the most recent long-press delete, written on the main thread before the
	 * worker starts. Each delete runnable reports code 3 when it is null.
	 */
	private Message tempMsg = null;
	
	/**
	 * Both branches hide ll_three. onPageSelected posts to it so that the empty-state view of the
	 * page just left is cleared before the new page's result arrives.
	 */
	private Handler hidenMsgHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg){
			switch(msg.what){
			case 1:
				 ll_three.setVisibility(View.GONE);
				break;
			default:
				 ll_three.setVisibility(View.GONE);
				 break;
			}
		}
	};
	
	/**
	 * Runs on the main thread. Code 2 rebuilds the adapter from data with type 3. Code 3 shows the
	 * empty-state view ll_three in place of the list and lets the tab load again when it is next
	 * shown. Codes 4 and 5 only show a toast.
	 */
	private Handler myFriendHandler = new Handler(){

		@Override
		public void handleMessage(android.os.Message msg) {
	
			switch (msg.what) {
				case 2:
					progressDialog.dismiss();
					ll_three.setVisibility(View.GONE);
					myFriendListView.setVisibility(View.VISIBLE);
					// The third argument is 3 for this list, whereas the sent and received
					// handlers pass 1 and 0.
					adapter = new MessageListViewAdapter(data, MyMessageActivity.this,3);
					myFriendListView.setAdapter(adapter);
				    break;
				case 3:
					progressDialog.dismiss();
					ll_three.setVisibility(View.VISIBLE);
					myFriendListView.setVisibility(View.GONE);
					// Clearing the flag lets the next loadSubPager(0) fetch again instead of
					// leaving the empty state in place.
					viewMyFriendLoaded = false;
				    break;
			    case 4:
					progressDialog.dismiss();
					Toast.makeText(MyMessageActivity.this, getString(R.string.internet_error), 1000).show();
					 break;
				case 5:
					progressDialog.dismiss();
					Toast.makeText(MyMessageActivity.this, "远程服务器错误！请重新尝试", 1000).show();
					break;
			}
		}
	};
	
	/**
	 * Handles the same outcome codes as myFriendHandler, but for the sent list on page 2, with
	 * adapter type 1.
	 */
	private Handler mySendHandler = new Handler(){

		@Override
		public void handleMessage(android.os.Message msg) {
	
			switch (msg.what) {
				case 2:
					progressDialog.dismiss();
					ll_three.setVisibility(View.GONE);
					mysendListView.setVisibility(View.VISIBLE);
					adapter = new MessageListViewAdapter(data, MyMessageActivity.this,1);
					mysendListView.setAdapter(adapter);
				    break;
				case 3:
					progressDialog.dismiss();
					ll_three.setVisibility(View.VISIBLE);
					mysendListView.setVisibility(View.GONE);
					viewMySendLoaded = false;
				    break;
			    case 4:
					progressDialog.dismiss();
					Toast.makeText(MyMessageActivity.this, getString(R.string.internet_error), 1000).show();
					 break;
				case 5:
					progressDialog.dismiss();
					Toast.makeText(MyMessageActivity.this, "远程服务器错误！请重新尝试", 1000).show();
					break;
			}
		}
		
	};
	
	/**
	 * Handles the same outcome codes for the received list on page 1, with adapter type 0.
	 */
	private Handler myReceiveHandler = new Handler(){

		@Override
		public void handleMessage(android.os.Message msg) {
			
			switch (msg.what) {
				case 2:
					progressDialog.dismiss();
					myreceiveListView.setVisibility(View.VISIBLE);
					ll_three.setVisibility(View.GONE);
					adapter = new MessageListViewAdapter(data, MyMessageActivity.this,0);
					myreceiveListView.setAdapter(adapter);
				    break;
				case 3:
					progressDialog.dismiss();
					ll_three.setVisibility(View.VISIBLE);
					myreceiveListView.setVisibility(View.GONE);
					viewMyReceiveLoaded = false;
				    break;
			    case 4:
					progressDialog.dismiss();
					Toast.makeText(MyMessageActivity.this, getString(R.string.internet_error), 1000).show();
					 break;
				case 5:
					progressDialog.dismiss();
					Toast.makeText(MyMessageActivity.this, "远程服务器错误！请重新尝试", 1000).show();
					break;
			}
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_message_layout);
		// Looked up before anything else because the handlers use it as soon as the first load,
		// started inside iniVariable, returns.
		ll_three = (LinearLayout) findViewById(R.id.ll_three);
		iniController();
		// Must come before iniListener, because MyPagerAdapter reads mViews, which this call
		// builds.
		iniVariable();
		iniListener();
		initBottomBar();
		Button btn = (Button) findViewById(R.id.back_btn);
		btn.setOnClickListener(this);
		Button btn1 = (Button) findViewById(R.id.sendhealthInfo);
		btn1.setOnClickListener(this);
	}

	private void iniController() {
		mRadioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		mRadioButton1 = (RadioButton) findViewById(R.id.btn1);
		mRadioButton2 = (RadioButton) findViewById(R.id.btn2);
		mRadioButton3 = (RadioButton) findViewById(R.id.btn3);
		mImageView    = (ImageView) findViewById(R.id.img1);
		mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
		mViewPager = (ViewPager) findViewById(R.id.pager);
	}

	private void iniListener() {
		mViewPager.setOnPageChangeListener(new MyPagerOnPageChangeListener());
		mViewPager.setAdapter(new MyPagerAdapter());
		mRadioGroup.setOnCheckedChangeListener(this);	
	}
	
	/**
	 * Inflates the three page layouts and sets up each one's list with this activity as refresh
	 * listener and a long-press delete dialog. It then orders the pages in mViews and starts the
	 * load of page 0.
	 */
	private void iniVariable() {
		// friend_ListView
		viewmyfriend = getLayoutInflater().inflate(R.layout.qingyou_item_layout,null);
		viewmysend = getLayoutInflater().inflate(R.layout.qingyou_item_layout_1,null);
		viewmyrecieve = getLayoutInflater().inflate(R.layout.qingyou_item_layout_2,null);
		// All three layouts use the same list id. Searching inside each inflated view keeps the
		// three lists apart.
		myFriendListView = (XListView)viewmyfriend.findViewById(R.id.friend_ListView);
		myFriendListView.setPullLoadEnable(true);//设置可是能否上拉刷新
		myFriendListView.setXListViewListener(this);
		myFriendListView.setDivider(null);
		
		//针对myFriendListView 设置长按删除好友操作
		myFriendListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, 
										   View view,final int index, long id) {
				
				new android.app.AlertDialog.Builder(MyMessageActivity.this).setItems(new String[]{"删除好友"}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						progressDialog = DialogUtil.createProgressDialog(MyMessageActivity.this,"正在删除，请稍后...");
						ImageView img = (ImageView)progressDialog.findViewById(R.id.progress_img);
						final Animation animation = AnimationUtils.loadAnimation(MyMessageActivity.this, R.anim.progress_anim);
						img.startAnimation(animation);
						progressDialog.show();
						// Stored before the thread starts, since delFriendRunnable takes no
						// argument and reads the row from tempMsg.
						tempMsg = (Message) parent.getItemAtPosition(index);
						
						new Thread(delFriendRunnable).start();
					}
				}).setTitle("操作").show();
				// Returning true consumes the long press, so the list does not also dispatch a
				// normal click.
				return true;
			}
		});
		
		
		// mysend_ListView
		mysendListView = (XListView)viewmysend.findViewById(R.id.friend_ListView);
		mysendListView.setPullLoadEnable(true);
		mysendListView.setXListViewListener(this);
		mysendListView.setDivider(null);
		
		mysendListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, 
										   View view,final int index, long id) {
				
				new android.app.AlertDialog.Builder(MyMessageActivity.this)
					.setItems(new String[]{"删除发送消息"}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							progressDialog = DialogUtil.createProgressDialog(MyMessageActivity.this,"正在删除，请稍后...");
							ImageView img = (ImageView)progressDialog.findViewById(R.id.progress_img);
							final Animation animation = AnimationUtils.loadAnimation(MyMessageActivity.this, R.anim.progress_anim);
							img.startAnimation(animation);
							progressDialog.show();
							tempMsg = (Message) parent.getItemAtPosition(index);
							// Page 2's delete, handled by delSendRunnable and delSendHandler,
							// which reloads page 2 through loadSubPager on success.
							new Thread(delSendRunnable).start();
						}	
					}).setTitle("操作").show();
				return true;
			}
		});
		
		// myrecieve_ListView
		myreceiveListView = (XListView)viewmyrecieve.findViewById(R.id.friend_ListView);
		myreceiveListView.setPullLoadEnable(true);
		myreceiveListView.setXListViewListener(this);
		myreceiveListView.setDivider(null);
		
		myreceiveListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, 
										   View view,final int index, long id) {
				
				new android.app.AlertDialog.Builder(MyMessageActivity.this)
						.setItems(new String[]{"删除接收消息"}, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

								dialog.dismiss();
								progressDialog = DialogUtil.createProgressDialog(MyMessageActivity.this,"正在删除，请稍后...");
								ImageView img = (ImageView)progressDialog.findViewById(R.id.progress_img);
								final Animation animation = AnimationUtils.loadAnimation(MyMessageActivity.this, R.anim.progress_anim);
								img.startAnimation(animation);
								progressDialog.show();
								tempMsg = (Message) parent.getItemAtPosition(index);
								// Page 1's delete, handled by delReceiveRunnable and
								// delReceiveHandler, which reloads page 1 on success.
								new Thread(delReceiveRunnable).start();
							}
						}).setTitle("操作").show();
				return true;
			}
		});
		
		// Page order is friend list at 0, received at 1 and sent at 2. The inflation order
		// differs, but every index check in loadSubPager, onRefresh and the delete handlers
		// assumes this order.
		mViews = new ArrayList<View>();
		mViews.add(viewmyfriend);
		mViews.add(viewmyrecieve);
		mViews.add(viewmysend);
		// Page 0 is loaded directly here because the page-change listener, attached later in
		// iniListener, only loads a page when the selection changes.
		loadSubPager(0);
	}
	
	/**
	 * Routes all four bottom-bar buttons to onClick, which checks login first.
	 */
	public void initBottomBar(){
	  bottomBarIndexBtn = (Button)findViewById(R.id.bottom_bar_index);
	  bottomBarLocationBtn = (Button)findViewById(R.id.bottom_bar_location);
	  bottomBarFindPerson = (Button)findViewById(R.id.bottom_bar_findperson);
	  bottomBarSetting = (Button)findViewById(R.id.bottom_bar_setting);
	  bottomBarIndexBtn.setOnClickListener(this);
	  bottomBarLocationBtn.setOnClickListener(this);
	  bottomBarFindPerson.setOnClickListener(this);
	  bottomBarSetting.setOnClickListener(this);
	}
	
	/**
	 * Pull-to-refresh for the visible tab. The tab's loader runs on its own thread, as its first
	 * load does, and the refresh header stops at once.
	 */
	@Override
	public void onRefresh() {
		if(position == 0){
			new Thread(myFriendRunnable).start();	
		}else if(position == 1){
			// Pages 1 and 2 get a fresh runnable on every refresh, while page 0 reuses the
			// myFriendRunnable field. Either way, none of them shows a progress dialog.
			new Thread(new MyFriendRunnable(Setting.FRIEDNBASE,"getReceiveMessage")).start();
		}else if(position == 2){
			new Thread(new MyFriendRunnable(Setting.FRIEDNBASE,"getSendMessage")).start();	
		}
		onLoad();
		
	}
	@Override
	public void onLoadMore() {
		if(position == 0){
			myFriendListView.stopLoadMore();
		}else if(position == 1){
			myreceiveListView.stopLoadMore();
		}else if(position == 2){
			mysendListView.stopLoadMore();
		}
	}
	
	/**
	 * Stops both the refresh header and the load-more footer of the visible list, and stamps it
	 * with the current local time in year-month-day hour:minute:second form.
	 */
	private void onLoad() {
		if(position == 0){
			myFriendListView.stopRefresh();
			myFriendListView.stopLoadMore();
			myFriendListView.setRefreshTime("更新时间:"+new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		}else if(position == 1){
			myreceiveListView.stopRefresh();
			myreceiveListView.stopLoadMore();
			myreceiveListView.setRefreshTime("更新时间:"+new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		}else if(position == 2){
			mysendListView.stopRefresh();
			mysendListView.stopLoadMore();
			mysendListView.setRefreshTime("更新时间:"+new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		}
	}

	/**
	 * When not logged in, only the login screen is opened; the click is not handled by the switch
	 * below.
	 */
	@Override
	public void onClick(View v) {
		if(!isLogin()){
			moveToActivity(LoginActivity.class,false);
			return;
		}

		switch(v.getId()){
			case R.id.back_btn:
				moveToActivity(MainActivity.class,false);
				this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			 break;
			case R.id.bottom_bar_index:
				moveToActivity(MainActivity.class,false);
				this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			break;
			case R.id.bottom_bar_location:
				moveToActivity(MyLocationActivity.class,false);
				this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			  break;
			case R.id.bottom_bar_findperson:
				moveToActivity(ContactActivity.class,false);
				this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			 break;
			case R.id.bottom_bar_setting:
				moveToActivity(SystemSettingActivity.class,false);
				this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
		   	  break;
			// No transition is overridden here, so the default activity animation plays.
			case R.id.sendhealthInfo:
				moveToActivity(FriendAddActivity.class,false);
			  break;
		}
	}

	private class MyPagerOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		
		}

		/**
		 * Records the page, clears the empty-state view, syncs the radio tab and loads the page if
		 * it has not yet been loaded.
		 */
		@Override
		public void onPageSelected(int index) {
			
			position = index;
			hidenMsgHandler.sendEmptyMessage(1);
			if(index==0){
				// The click moves the indicator through onCheckedChanged, which in turn sets the
				// pager to the page it is already on.
				mRadioButton1.performClick();
			}else if(index==1){
				mRadioButton2.performClick();
			}else if(index==2){
				mRadioButton3.performClick();
			}
			loadSubPager(index);
		}

	}
	
	/**
	 * For page p whose flag is false, it shows a progress dialog with a spinning image, starts the
	 * matching MyFriendRunnable and sets the flag. The parameter hides the position field. For
	 * example, a first visit to page 1 fetches with action getReceiveMessage. A later visit does
	 * nothing unless code 3 or a successful receive deletion has cleared viewMyReceiveLoaded.
	 */
	public void loadSubPager(int position){
					    
			 if(position == 0 && viewMyFriendLoaded == false){

				    progressDialog = DialogUtil.createProgressDialog(MyMessageActivity.this,"加载好友，请稍后...");
					ImageView img = (ImageView)progressDialog.findViewById(R.id.progress_img);
					final Animation animation = AnimationUtils.loadAnimation(MyMessageActivity.this, R.anim.progress_anim);
					img.startAnimation(animation);
					progressDialog.show();
					
					Runnable messageRunnable = new MyFriendRunnable(Setting.MESSAGEACTION,"myFriend");
					new Thread(messageRunnable).start();
					viewMyFriendLoaded = true;
			 }else if (position == 1 && viewMyReceiveLoaded == false){

				    progressDialog = DialogUtil.createProgressDialog(MyMessageActivity.this,"加载收到的邀请，请稍后...");
					ImageView img = (ImageView)progressDialog.findViewById(R.id.progress_img);
					final Animation animation = AnimationUtils.loadAnimation(MyMessageActivity.this, R.anim.progress_anim);
					img.startAnimation(animation);
					progressDialog.show();
					
					Runnable messageRunnable = new MyFriendRunnable(Setting.FRIEDNBASE,"getReceiveMessage");
					new Thread(messageRunnable).start();
					viewMyReceiveLoaded = true;
			 }else if (position == 2 && viewMySendLoaded == false){

				    progressDialog = DialogUtil.createProgressDialog(MyMessageActivity.this,"加载发送的邀请，请稍后...");
					ImageView img = (ImageView)progressDialog.findViewById(R.id.progress_img);
					final Animation animation = AnimationUtils.loadAnimation(MyMessageActivity.this, R.anim.progress_anim);
					img.startAnimation(animation);
					progressDialog.show();
					
					Runnable messageRunnable = new MyFriendRunnable(Setting.FRIEDNBASE,"getSendMessage");
					new Thread(messageRunnable).start();
					viewMySendLoaded = true;
			 }
			
	}
	
	/**
	 * Animates the indicator for 100 ms from the previous left to the checked button's dimension,
	 * and fillAfter keeps it there. It then turns the pager to the matching page and scrolls the
	 * strip.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		 AnimationSet animationSet = new AnimationSet(true);
		 TranslateAnimation translateAnimation;
		 if(checkedId == R.id.btn1){
			  translateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, getResources().getDimension(R.dimen.rdo1), 0, 0);	 
			  animationSet.addAnimation(translateAnimation);
			  animationSet.setFillBefore(false);
			  animationSet.setFillAfter(true);
			  animationSet.setDuration(100);
			  mImageView.startAnimation(animationSet);
			  mViewPager.setCurrentItem(0);
		 }else if(checkedId == R.id.btn2){
			  translateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, getResources().getDimension(R.dimen.rdo2), 0, 0);	 
			  animationSet.addAnimation(translateAnimation);
              animationSet.setFillBefore(false);
              animationSet.setFillAfter(true);
              animationSet.setDuration(100); 
			  mImageView.startAnimation(animationSet);
			  mViewPager.setCurrentItem(1);
		 }else if(checkedId == R.id.btn3){
			  translateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, getResources().getDimension(R.dimen.rdo3), 0, 0);	 
			  animationSet.addAnimation(translateAnimation);
              animationSet.setFillBefore(false);
              animationSet.setFillAfter(true);
              animationSet.setDuration(100);
			  mImageView.startAnimation(animationSet);
			  mViewPager.setCurrentItem(2);
			
		 }
		 
		 // Takes the new left only after the animation is built, because the animation needs the
		 // old value as its start. For example, with rdo1=0, rdo2=100 and rdo3=200, checking btn3
		 // from btn1 animates 0→200 and then scrolls to 200−100=100.
		 mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft();
		 //使HorizontalScrollView滚动到当前RadioButton显示的位置
		 mHorizontalScrollView.smoothScrollTo((int) mCurrentCheckedRadioLeft - (int) getResources().getDimension(R.dimen.rdo2), 0);
		
	}
	
	/**
	 * Returns the dimension of whichever button is checked, or 0 when none is.
	 */
	private float getCurrentCheckedRadioLeft() {
		if(mRadioButton1.isChecked()){
			return getResources().getDimension(R.dimen.rdo1);
		}else if(mRadioButton2.isChecked()){
			 return getResources().getDimension(R.dimen.rdo2);
		}else if(mRadioButton3.isChecked()){
			 return getResources().getDimension(R.dimen.rdo3);
		}
		
		return 0f;
	}
	
	/**
	 * Runs on a worker thread and sends a GET to url with the stored phone number and the action.
	 * The action picks the handler. A null parse gives code 5, an empty body or empty list gives
	 * code 3, and otherwise data is replaced and code 2 follows. Any exception is reported through
	 * myFriendHandler with code 4, whatever the action.
	 */
	class MyFriendRunnable implements Runnable{
		private String url;
		private String action;
		
		public MyFriendRunnable(String url,String action){
			this.url = url;
			this.action = action;
		}
		
		@Override
		public void run() {

			Map<String ,String> params = new HashMap<String ,String>();
			params.put("send_mobile", getLastPhoneNumber());
			params.put("action", action);
			
			try{
				String json = HttpRequest.sendGetRequest(url, params);
				System.out.println("好友数据===》"+json);
				if("getSendMessage".equals(action)){
					if(!StringUtil.isEmpty(json)){
							
							List<Message> list =JsonUtil.getMessageFromJson(json);
							if(list==null){
								mySendHandler.sendEmptyMessage(5);
							}else{
								if(list.size()==0){
									mySendHandler.sendEmptyMessage(3);
								}else{
									// data is assigned before the message is posted, so the
									// handler finds the new list when it builds the adapter.
									data = list;
									mySendHandler.sendEmptyMessage(2);
								}
							}
							
						}else{
						  mySendHandler.sendEmptyMessage(3);
						}
				}else if("getReceiveMessage".equals(action)){
					if(!StringUtil.isEmpty(json)){
							List<Message> list = JsonUtil.getMessageFromJson(json);
							if(list==null){
								myReceiveHandler.sendEmptyMessage(5);
							}else{
								if(list.size()==0){
									myReceiveHandler.sendEmptyMessage(3);
								}else{
									data = list;
									myReceiveHandler.sendEmptyMessage(2);
								}
							}
							
						}else{
						  myReceiveHandler.sendEmptyMessage(3);
						}
					
					
					
				}else if("myFriend".equals(action)){
					if(!StringUtil.isEmpty(json)){
						List<Message> list = JsonUtil.getMessageFromJson(json);
						if(list==null){
							myFriendHandler.sendEmptyMessage(5);
						}else{
							if(list.size()==0){
								myFriendHandler.sendEmptyMessage(3);
							}else{
								data = list;
								myFriendHandler.sendEmptyMessage(2);
							}
							
						}
						
					}else{
						myFriendHandler.sendEmptyMessage(3);
					}
				}
				
			}catch(Exception e){
				myFriendHandler.sendEmptyMessage(4);
				e.printStackTrace();
			}
			
		}
		
	}
	
	/**
	 * Sends the saved row's message id as friend_id with action updateMessage. It reports code 1
	 * when the parsed result is true, 2 when it is false, 3 for an empty body or no saved row, and
	 * 4 on an exception.
	 */
	private Runnable delFriendRunnable = new Runnable(){

		@Override
		public void run() {
			
			if(tempMsg == null){
				delFriendHandler.sendEmptyMessage(3);
			}else{
				Map<String, String> params = new HashMap<String, String>();
				// Appending an empty string turns the id into the String that the parameter map
				// needs.
				params.put("friend_id", tempMsg.getMsgId() + "");
				params.put("action", "updateMessage");
				
				String json;
				try {
					json = HttpRequest.sendGetRequest(Setting.FRIEDNBASE, params);
					if(!StringUtil.isEmpty(json)){
						boolean isUpdated = JsonUtil.resultFromJson(json);
						if(isUpdated){
							delFriendHandler.sendEmptyMessage(1);
						}else{
							delFriendHandler.sendEmptyMessage(2);
						}
					}else{
						delFriendHandler.sendEmptyMessage(3);
					}
				} catch (Exception e) {
					delFriendHandler.sendEmptyMessage(4);
					e.printStackTrace();
				}
				
			}
		}
		
	};
	
	
	private Handler delFriendHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
			   
			   case 1:
				   progressDialog.dismiss();
				   Toast.makeText(MyMessageActivity.this, "删除成功", 1000).show();
				   // Reloads page 0 directly rather than through loadSubPager, so
				   // viewMyFriendLoaded stays as it is and no progress dialog appears.
				   new Thread(myFriendRunnable).start();
				 break;
				 
			   case 2:
				   progressDialog.dismiss();
				   Toast.makeText(MyMessageActivity.this, "删除失败", 1000).show();
				 break;
			   case 3:
				   progressDialog.dismiss();
				   Toast.makeText(MyMessageActivity.this, "删除失败", 1000).show();
				 break;
			   case 4:
				   progressDialog.dismiss();
				   Toast.makeText(MyMessageActivity.this, "网络异常，请稍后再试", 1000).show();
				 break;
			}
		}
     };
     
     
     /**
      * Sends the same kind of request as delFriendRunnable, but with the id under msg_id and
      * action delMessage, and it uses the same result codes.
      */
     private Runnable delSendRunnable = new Runnable(){

 		@Override
 		public void run() {
 			
 			if(tempMsg == null){
 				delSendHandler.sendEmptyMessage(3);
 			}else{
 				Map<String, String> params = new HashMap<String, String>();
 				params.put("msg_id", tempMsg.getMsgId() + "");
 				params.put("action", "delMessage");
 				
 				String json;
 				try {
 					json = HttpRequest.sendGetRequest(Setting.FRIEDNBASE, params);
 					if(!StringUtil.isEmpty(json)){
 						boolean isUpdated = JsonUtil.resultFromJson(json);
 						if(isUpdated){
 							delSendHandler.sendEmptyMessage(1);
 						}else{
 							delSendHandler.sendEmptyMessage(2);
 						}
 					}else{
 						delSendHandler.sendEmptyMessage(3);
 					}
 				} catch (Exception e) {
 					delSendHandler.sendEmptyMessage(4);
 					e.printStackTrace();
 				}
 				
 			}
 		}
 		
 	};
 	
 	
 	private Handler delSendHandler = new Handler(){
 		@Override
 		public void handleMessage(android.os.Message msg) {
 			switch(msg.what){
 			   
 			   case 1:
 				   progressDialog.dismiss();
 				   Toast.makeText(MyMessageActivity.this, "删除成功", 1000).show();
 				   // The flag must be cleared first, or loadSubPager would skip page 2 as already
 				   // loaded. The reload also shows a new progress dialog.
 				   viewMySendLoaded = false;
 				   loadSubPager(2);
 				   
 				 break;
 				 
 			   case 2:
 				   progressDialog.dismiss();
 				   Toast.makeText(MyMessageActivity.this, "删除失败", 1000).show();
 				 break;
 			   case 3:
 				   progressDialog.dismiss();
 				   Toast.makeText(MyMessageActivity.this, "删除失败", 1000).show();
 				 break;
 			   case 4:
 				   progressDialog.dismiss();
 				   Toast.makeText(MyMessageActivity.this, "网络异常，请稍后再试", 1000).show();
 				 break;
 			}
 		}
      };
	  
      /**
       * Sends a request identical to delSendRunnable's. Only the handler differs, reloading page 1
       * instead of page 2.
       */
      private Runnable delReceiveRunnable = new Runnable(){

  		@Override
  		public void run() {
  			
  			if(tempMsg == null){
  				delReceiveHandler.sendEmptyMessage(3);
  			}else{
  				Map<String, String> params = new HashMap<String, String>();
  				params.put("msg_id", tempMsg.getMsgId() + "");
  				params.put("action", "delMessage");
  				
  				String json;
  				try {
  					json = HttpRequest.sendGetRequest(Setting.FRIEDNBASE, params);
  					if(!StringUtil.isEmpty(json)){
  						boolean isUpdated = JsonUtil.resultFromJson(json);
  						if(isUpdated){
  							delReceiveHandler.sendEmptyMessage(1);
  						}else{
  							delReceiveHandler.sendEmptyMessage(2);
  						}
  					}else{
  						delReceiveHandler.sendEmptyMessage(3);
  					}
  				} catch (Exception e) {
  					delReceiveHandler.sendEmptyMessage(4);
  					e.printStackTrace();
  				}
  				
  			}
  		}
  		
  	};
  	
  	
  	private Handler delReceiveHandler = new Handler(){
  		@Override
  		public void handleMessage(android.os.Message msg) {
  			switch(msg.what){
  			   
  			   case 1:
  				   progressDialog.dismiss();
  				   Toast.makeText(MyMessageActivity.this, "删除成功", 1000).show(); 
  				 // Same reasoning as the sent list: clearing the flag makes loadSubPager(1) fetch
  				 // again.
  				 viewMyReceiveLoaded = false;
  				   loadSubPager(1);
  				 break;
  				 
  			   case 2:
  				   progressDialog.dismiss();
  				   Toast.makeText(MyMessageActivity.this, "删除失败", 1000).show();
  				 break;
  			   case 3:
  				   progressDialog.dismiss();
  				   Toast.makeText(MyMessageActivity.this, "删除失败", 1000).show();
  				 break;
  			   case 4:
  				   progressDialog.dismiss();
  				   Toast.makeText(MyMessageActivity.this, "网络异常，请稍后再试", 1000).show();
  				 break;
  			}
  		}
      };
	  
	/**
	 * Serves the three views built in iniVariable. Pages are never created anew, only attached to
	 * and detached from the pager.
	 */
	private class MyPagerAdapter extends PagerAdapter {

		/**
		 * Detaches the view but keeps it in mViews, so its list and adapter are still there when
		 * the page returns.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager)container).removeView(mViews.get(position));
		}

		@Override
		public void finishUpdate(View container) {
			
		}

		@Override
		public int getCount() {
			
			return  mViews.size();
		}

		/**
		 * Removes the view before adding it because a view that still has a parent cannot be added
		 * again. It returns the view itself as the page key.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager)container).removeView(mViews.get(position));
			((ViewPager)container).addView(mViews.get(position));
			
			return mViews.get(position);
		}

		/**
		 * instantiateItem returns the page view as its key, so an identity check is enough.
		 */
		@Override
		public boolean isViewFromObject(View view, Object object) {
			
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		/**
		 * Returning null means the adapter saves no state of its own.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
			
		}
	}
}
