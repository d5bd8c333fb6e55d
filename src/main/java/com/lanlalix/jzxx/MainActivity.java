/*
 * Home screen: a grid of feature entries, three bottom-bar buttons and a one-time notice about the
 * chat account. onCreate registers each entry in three parallel lists, shows the titles in the
 * grid and opens the matching activity with its extras on click. Both the launching intent and any
 * later intent passed to onNewIntent are checked for the conflict and account_removed flags. A
 * shared-preferences flag records whether this screen is alive between onResume and onDestroy.
 */
package com.lanlalix.jzxx;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页：各功能入口和底部导航栏
 */
public class MainActivity extends SuperActivity implements View.OnClickListener {

	/**
	 * These three lists are indexed together: entry i has its title, target activity and extras at
	 * index i in each.
	 */
	private final List<String> menuTitles = new ArrayList<String>();
	private final List<Class<?>> menuTargets = new ArrayList<Class<?>>();
	private final List<Map<String, String>> menuExtras = new ArrayList<Map<String, String>>();

	private void addMenu(String title, Class<?> target) {
		addMenu(title, target, null);
	}

	/** extras：作为字符串 extra 交给目标界面 */
	private void addMenu(String title, Class<?> target, Map<String, String> extras) {
		// Appending to all three lists in one method keeps them the same length, so a grid
		// position always finds its matching target and extras; entries added without extras store
		// null.
		menuTitles.add(title);
		menuTargets.add(target);
		menuExtras.add(extras);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_layout);

		addMenu("登录", LoginActivity.class);

		addMenu("我的账户", MycountActivity.class);
		addMenu("我的积分", AccountJiFenActivity.class);
		// Only this entry carries extras: the target screen receives a local asset page under
		// "url" and its heading under "title".
		Map<String, String> help = new HashMap<String, String>();
		help.put("url", "file:///android_asset/system_help.html");
		help.put("title", "使用帮助");
		addMenu("使用帮助", LingJiaoActivity.class, help);

		addMenu("推荐给好友", SendToFriendActivity.class);

		addMenu("健康便签", HealthNotesActivity.class);
		addMenu("健康指数", HealthIndexActivity.class);
		addMenu("电子病历", DianZiBingLiActivity.class);

		addMenu("查找亲人", ParentLocationActivity.class);
		addMenu("添加亲人号码", ParentNumberAddActivity.class);
		addMenu("我的坐标日志", LocationLogActivity.class);

		addMenu("消息", MessageActivity.class);
		addMenu("我的消息", MyMessageActivity.class);

		GridView gridView = (GridView) findViewById(R.id.gridview);
		// The adapter is given menuTitles itself, so grid order is the order of the addMenu calls
		// above, and the item position matches the list indexes used on click.
		gridView.setAdapter(new ArrayAdapter<String>(this, R.layout.main_menu_grid_item, R.id.title, menuTitles));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position is used directly as the index into menuTargets and menuExtras,
				// which works because they were filled in the same order as menuTitles.
				moveToActivity(menuTargets.get(position), menuExtras.get(position), false);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
		});
		((Button) findViewById(R.id.bottom_bar_location)).setOnClickListener(this);
		((Button) findViewById(R.id.bottom_bar_findperson)).setOnClickListener(this);
		((Button) findViewById(R.id.bottom_bar_setting)).setOnClickListener(this);
		// On a fresh launch the notice comes from the intent that started the activity.
		showAccountNotice(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// An intent delivered to a running instance does not replace getIntent(), so the new
		// intent is checked directly here.
		showAccountNotice(intent);
	}

	/** 聊天帐号在别处登录或被删除时的提示 */
	private void showAccountNotice(Intent intent) {
		// When both flags are set only the conflict notice is shown.
		if (intent.getBooleanExtra("conflict", false)) {
			Toast.makeText(this, R.string.connect_conflict, Toast.LENGTH_LONG).show();
		} else if (intent.getBooleanExtra("account_removed", false)) {
			Toast.makeText(this, R.string.em_user_remove, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is set on every resume and is not cleared on pause, so it stays true from the
		// first resume until onDestroy.
		setMainActivityOpen(true);
	}

	@Override
	protected void onDestroy() {
		// Cleared before super.onDestroy() so the flag is already false while the activity is
		// still shutting down.
		setMainActivityOpen(false);
		super.onDestroy();
	}

	/** HealthNotesActivity 关闭时据此判断是否要重新打开首页 */
	private void setMainActivityOpen(boolean open) {
		// commit() writes synchronously, so the value is on disk when this method returns and a
		// reader right after sees it.
		getApplicationContext().getSharedPreferences("mainactivity", Context.MODE_PRIVATE).edit()
				.putBoolean("mainactivity", open).commit();
	}

	public void onClick(View v) {
		// All three bottom-bar targets open with the same slide animation as the grid entries; any
		// other view id does nothing.
		switch (v.getId()) {
		case R.id.bottom_bar_location: // 实时定位
			moveToActivity(MyLocationActivity.class, false);
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			break;
		case R.id.bottom_bar_findperson: // 查找人员
			moveToActivity(ContactActivity.class, false);
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			break;
		case R.id.bottom_bar_setting: // 设置
			moveToActivity(SystemSettingActivity.class, false);
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			break;
		}
	}
}
