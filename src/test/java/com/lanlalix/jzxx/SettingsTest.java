/*
 * Exercises the settings screen and the screens reached from it under Robolectric, using the
 * in-memory backend and the helpers inherited from AppTestBase. Each test starts an activity, acts
 * on its views, then checks toasts, dialogs, started or stopped intents, and what the backend
 * recorded. Checks that depend on a backend reply wait through waitFor or waitForToast. Refusals
 * made on the device alone are read straight from the latest toast. ShadowToast.reset comes before
 * a second awaited toast in the same test, so the earlier toast is cleared first.
 */
package com.lanlalix.jzxx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.lanlalix.jzxx.service.MyLocationService;
import com.lanlalix.jzxx.util.ACache;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** 设置、检查更新、意见反馈和几个小界面 */
public class SettingsTest extends AppTestBase {

	/**
	 * Gives the class name of the next activity the given activity started. Each call takes one
	 * entry from Robolectric's queue of started intents, so calls must follow the clicks in the
	 * same order. With nothing started, getNextStartedActivity gives null and this throws
	 * NullPointerException.
	 */
	private static String started(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void trackingSwitchReachesServerAndStopsAndStartsLocationService() throws Exception {
		login(ME, "secret1");
		SystemSettingActivity s = start(SystemSettingActivity.class);
		ImageView icon = (ImageView) s.findViewById(R.id.icon_service);
		// The shadow records which resource the drawable was created from, which is how the on and
		// off icons are told apart; a fresh login shows service_on.
		assertEquals(R.drawable.service_on, shadowOf(icon.getDrawable()).getCreatedFromResId());

		// Turning tracking off must reach the backend, whose setTracked stores "0" for it. It must
		// also stop the location service and swap the icon.
		click(s, R.id.icon_service);
		assertEquals("位置服务已关闭", waitForToast());
		assertEquals("0", backend.user(ME).getString("is_tracked"));
		assertEquals(MyLocationService.class.getName(), shadowOf(s).getNextStoppedService().getComponent().getClassName());
		assertEquals(R.drawable.service_off, shadowOf(icon.getDrawable()).getCreatedFromResId());

		// Clears the first toast before the click that turns tracking back on, so the toast read
		// next belongs to that click.
		ShadowToast.reset();
		click(s, R.id.icon_service);
		assertEquals("位置服务已开启", waitForToast());
		assertEquals("1", backend.user(ME).getString("is_tracked"));
		assertEquals(MyLocationService.class.getName(), shadowOf(s).getNextStartedService().getComponent().getClassName());
		assertTrue(s.getService());
	}

	@Test
	public void intervalChoiceIsKeptAndStopsRunningService() throws Exception {
		SystemSettingActivity s = start(SystemSettingActivity.class);
		// The location service is reported as running here, so changing the interval must stop it;
		// the stop is checked after the choice.
		running(MyLocationService.class.getName());
		assertEquals("（当前5分钟一次）", text(s, R.id.setting_mylocation_frequency));

		click(s, R.id.setting_mylocation_frequency_layout);
		// Item index 3 is the ten-minute entry, and after OK the cache holds 600000, which is 10 x
		// 60 x 1000 milliseconds.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		positive();
		assertEquals("600000", ACache.get(s).getAsString("LOCATION_TIME_OUT"));
		assertEquals(MyLocationService.class.getName(), shadowOf(s).getNextStoppedService().getComponent().getClassName());

		// OK without touching the list keeps the choice shown
		SystemSettingActivity again = start(SystemSettingActivity.class);
		// A new activity reads the cached interval back. Pressing OK without touching the list
		// must keep 600000 rather than reset it.
		assertEquals("（当前10分钟一次）", text(again, R.id.setting_mylocation_frequency));
		click(again, R.id.setting_mylocation_frequency_layout);
		positive();
		assertEquals("600000", ACache.get(s).getAsString("LOCATION_TIME_OUT"));
	}

	@Test
	public void gpsSettingsOpenWhileGpsIsOff() throws Exception {
		SystemSettingActivity s = start(SystemSettingActivity.class); // the host reports GPS off
		s.openGPSSettings();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(s).getNextStartedActivity().getAction());
	}

	@Test
	public void checkUpdateSaysCurrentThenFindsNewerVersionAndDownloadsIt() throws Exception {
		// checkVersion answers "current" whenever the published code is not above the app's own.
		// So with code 1 the app shows that toast and no dialog.
		backend.accountApi.publish(1, "1.0", "当前版本", new byte[1]);
		SystemSettingActivity s = start(SystemSettingActivity.class);
		click(s, R.id.setting_update);
		assertEquals("当前已经是最新版本了", waitForToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		byte[] apk = "PK-new-package".getBytes("UTF-8");
		// Code 2 is above the app's version, so the check returns the version fields and the app
		// shows a notice that names 1.1. Confirming the notice downloads the package.
		backend.accountApi.publish(2, "1.1", "修复若干问题", apk);
		click(s, R.id.setting_update);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(notice).getMessage().toString().contains("1.1"));
		positive();
		// The install intent must point at a file whose bytes equal the published package. This
		// shows the download was written to disk intact.
		Intent install = waitForStart(s);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	@Test
	public void entriesOpenTheirScreensAndLoginShowsLogout() throws Exception {
		SystemSettingActivity s = start(SystemSettingActivity.class);
		// While logged out, the logout row is hidden. Each entry click starts its own screen, read
		// in click order from the started-activity queue.
		assertEquals(View.GONE, s.findViewById(R.id.setting_logout_layout).getVisibility());
		click(s, R.id.setting_login);
		assertEquals(LoginActivity.class.getName(), started(s));
		click(s, R.id.setting_regist);
		assertEquals(RegistSendVeriActivity.class.getName(), started(s));
		click(s, R.id.setting_about_sys);
		assertEquals(SystemAboutActivity.class.getName(), started(s));
		click(s, R.id.setting_xiangdao);
		assertEquals(SystemHelpActivity.class.getName(), started(s));
		click(s, R.id.setting_suggetiion);
		assertEquals(SuggestionActivity.class.getName(), started(s));

		// After login, a fresh activity swaps the rows: login is hidden and logout is shown.
		login(ME, "secret1");
		s = start(SystemSettingActivity.class);
		assertEquals(View.GONE, s.findViewById(R.id.setting_login_layout).getVisibility());
		assertEquals(View.VISIBLE, s.findViewById(R.id.setting_logout_layout).getVisibility());
	}

	@Test
	public void feedbackReachesServerAndEmptyTextOrShortPhoneIsRefused() throws Exception {
		login(ME, "secret1");
		SuggestionActivity a = start(SuggestionActivity.class);
		// The phone field starts out filled with the mobile used to log in.
		assertEquals(ME, text(a, R.id.suggestion_phone_edit));
		click(a, R.id.suggestion_send_btn);
		// Empty content and the seven-digit number are refused on the device. The backend's
		// feedback list stays empty and the screen stays open.
		assertEquals("还没有填写反馈内容哦？", ShadowToast.getTextOfLatestToast());
		type(a, R.id.suggestion_content_edit, "希望增加血糖记录");
		type(a, R.id.suggestion_phone_edit, "1380000");
		click(a, R.id.suggestion_send_btn);
		assertEquals("填写的手机号码不正确", ShadowToast.getTextOfLatestToast());
		assertTrue(backend.accountApi.feedback.isEmpty());
		assertFalse(a.isFinishing());

		ShadowToast.reset();
		// With a valid number the feedback is sent and the activity finishes. The backend must
		// store exactly the typed contents and mobile.
		type(a, R.id.suggestion_phone_edit, ME);
		click(a, R.id.suggestion_send_btn);
		assertEquals("感谢您的反馈", waitForToast());
		assertTrue(a.isFinishing());
		JSONObject f = backend.accountApi.feedback.get(0);
		assertEquals("希望增加血糖记录", f.getString("contents"));
		assertEquals(ME, f.getString("mobile"));
	}

	@Test
	public void smallScreensOpenWithTheirContent() throws Exception {
		AccountJiFenActivity unknown = start(AccountJiFenActivity.class); // points of no user
		// With no one logged in, the points call fails, and the screen keeps 0 after a
		// network-error toast.
		assertEquals("网络异常请稍后再试", waitForToast());
		assertEquals("0", text(unknown, R.id.jifen_textview));

		login(ME, "secret1");
		// jifen is set on the stored record before the screen opens, so the reply carries 120. The
		// wait allows for that reply arriving after start.
		backend.user(ME).put("jifen", 120);
		AccountJiFenActivity points = start(AccountJiFenActivity.class, fromHome("我的积分"));
		waitFor(() -> "120".equals(text(points, R.id.jifen_textview)));

		Intent web = fromHome("使用帮助");
		// The web screen takes its title from the intent built by fromHome and loads the bundled
		// help page.
		LingJiaoActivity lingJiao = start(LingJiaoActivity.class, web);
		assertEquals("使用帮助", text(lingJiao, R.id.main_title));
		assertEquals("file:///android_asset/system_help.html", shadowOf((WebView) lingJiao.findViewById(R.id.webview)).getLastLoadedUrl());

		SystemAboutActivity about = start(SystemAboutActivity.class);
		assertEquals("file:///android_asset/copyright.html", shadowOf((WebView) about.findViewById(R.id.webview_copyright)).getLastLoadedUrl());
		SystemHelpActivity help = start(SystemHelpActivity.class);
		assertEquals("file:///android_asset/system_help.html", shadowOf((WebView) help.findViewById(R.id.webview_system_help)).getLastLoadedUrl());

		MycountActivity account = start(MycountActivity.class, fromHome("我的账户"));
		click(account, R.id.my_email);
		// Robolectric does not launch the activities it records as started. So each next screen in
		// the email chain is started from the intent its parent fired.
		MyEmailActivity email = start(MyEmailActivity.class, shadowOf(account).getNextStartedActivity());
		assertEquals("您还没有绑定邮箱，点击右边进行绑定", text(email, R.id.email_name));
		click(email, R.id.set_email);
		SetEmailActivity set = start(SetEmailActivity.class, shadowOf(email).getNextStartedActivity());
		click(set, R.id.back_btn);
		assertTrue(set.isFinishing());
	}
}
