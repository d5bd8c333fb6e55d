/*
 * Login and logout flows, run against the user API and the chat SDK. Logging in succeeds only when
 * both the server login and the chat sign-in succeed. Two Robolectric shadows replace chat SDK
 * calls to produce each kind of chat failure. Logout must clear the in-memory user, the cached
 * user and the chat session.
 */
package com.lanlalix.jzxx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.easemob.EMCallBack;
import com.easemob.EMError;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.lanlalix.jzxx.entity.UserRecord;
import com.lanlalix.jzxx.util.ACache;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class LoginTest extends AppTestBase {

	@Test
	public void homeOpensLoginAndLoginReachesHome() throws Exception {
		backend.userApi.addUser(ME, "secret1", "张三");
		MainActivity home = start(MainActivity.class);
		// Grid item 0 needs a login, so the home screen redirects to the login screen.
		shadowOf((android.widget.GridView) home.findViewById(R.id.gridview)).performItemClick(0);
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

		LoginActivity login = start(LoginActivity.class, next);
		type(login, R.id.phone_edit, ME);
		type(login, R.id.password_edit, "secret1");
		click(login, R.id.login_btn);
		Intent main = waitForStart(login);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		// A successful login fills `Setting.USER`, caches a `UserRecord` under "user" in `ACache`,
		// and signs into chat as `ME`.
		assertEquals(ME, Setting.USER.getUser().getMobile());
		assertEquals("张三", Setting.USER.getMember().getFullname());
		UserRecord cached = (UserRecord) ACache.get(login).getAsObject("user");
		assertEquals(Setting.USER.getUser().getUser_id(), cached.getUser().getUser_id());
		assertTrue(login.isLogin());
		assertEquals(ME, EMChatManager.getInstance().getCurrentUser());
	}

	/** The chat service refuses the sign-in. */
	@Implements(EMChatManager.class)
	public static class RefusingChat {
		@Implementation
		protected void login(String username, String password, EMCallBack callback) {
			// The callback reports an error at once, without contacting any chat service.
			callback.onError(EMError.NOT_SIGNED_IN, "refused");
		}
	}

	/** The chat contacts can't be fetched. */
	@Implements(EMContactManager.class)
	public static class NoChatContacts {
		@Implementation
		protected List<String> getContactUserNames() {
			// Throwing here makes fetching the chat contacts fail after the chat sign-in has
			// succeeded.
			throw new IllegalStateException("unreachable");
		}
	}

	/** Logs in as ME (whose password is secret1) with this password. */
	private LoginActivity tryLogin(String password) throws Exception {
		// `ME` is added on every call, so each test sets up its own user.
		backend.userApi.addUser(ME, "secret1", "张三");
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.phone_edit, ME);
		type(login, R.id.password_edit, password);
		click(login, R.id.login_btn);
		return login;
	}

	@Test
	@Config(shadows = RefusingChat.class, instrumentedPackages = "com.easemob.chat.EMChatManager")
	public void refusedChatSignInIsNoLogin() throws Exception {
		LoginActivity login = tryLogin("secret1");
		assertEquals("环信登录失败...", waitForToast());
		// A refused chat sign-in opens no screen and leaves the app logged out.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isLogin());
	}

	@Test
	@Config(shadows = NoChatContacts.class, instrumentedPackages = "com.easemob.chat.EMContactManager")
	public void unfetchedChatContactsCloseTheProgressDialog() throws Exception {
		LoginActivity login = tryLogin("secret1");
		assertEquals("环信登录失败: 无法获取好友", waitForToast());
		// The progress dialog shown during login is closed on this failure.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void wrongPasswordShowsServerInfoAndShortPhoneSendsNothing() throws Exception {
		LoginActivity login = tryLogin("wrong12");
		// The server's own message is shown for a wrong password.
		assertEquals("手机号码或密码错误", waitForToast());
		assertFalse(login.isLogin());

		ShadowToast.reset();
		// A seven-digit number fails the local check, so only the local toast appears and no
		// screen opens.
		type(login, R.id.phone_edit, "1380000");
		click(login, R.id.login_btn);
		assertEquals("填写的手机号码不正确", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void logoutClearsLoginAndReturnsHome() throws Exception {
		login(ME, "secret1");
		MainActivity home = start(MainActivity.class);
		assertTrue(home.isLogin());
		click(home, R.id.bottom_bar_setting);
		Intent toSettings = shadowOf(home).getNextStartedActivity();
		assertEquals(SystemSettingActivity.class.getName(), toSettings.getComponent().getClassName());
		SystemSettingActivity settings = start(SystemSettingActivity.class, toSettings);
		click(settings, R.id.setting_logout);
		// Logging out asks for confirmation; the positive button accepts it.
		positive();
		Intent next = waitForStart(settings);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("成功退出", ShadowToast.getTextOfLatestToast());
		// After logout, `Setting.USER`, the cached "user" entry and the chat user are all null.
		assertNull(Setting.USER);
		assertFalse(settings.isLogin());
		assertNull(ACache.get(settings).getAsObject("user"));
		assertNull(EMChatManager.getInstance().getCurrentUser());
	}
}
