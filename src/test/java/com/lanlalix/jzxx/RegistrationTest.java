/*
 * Robolectric tests for sign-up, forgotten-password and password-change flows. Each flow walks its
 * screens in order: a number screen asks the backend to send an SMS code, a code screen checks it,
 * and a last screen sets the password. The fake backend stores each code it sends under a "phone
 * type" key, so the tests can type the right code. Error cases check the toast or dialog and that
 * the backend's users and codes are unchanged. The last test makes the SMS route reply with HTML
 * or stops the backend.
 */
package com.lanlalix.jzxx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

public class RegistrationTest extends AppTestBase {

	/**
	 * PHONE is unregistered at the start of the sign-up tests; the password tests add it to the
	 * backend first.
	 */
	private static final String PHONE = "13900000002";

	/** Register screen 1 → code screen, for the phone. */
	private RegistGetVeriActivity requestCode(RegistSendVeriActivity send) {
		type(send, R.id.phone_edit, PHONE);
		click(send, R.id.find_pwd_step_one_btn);
		return start(RegistGetVeriActivity.class, waitForStart(send));
	}

	/**
	 * The key is the phone, a space and the code type, such as "user_register" or "user_lostpwd";
	 * the result is null when no code was sent.
	 */
	private String code(String type) {
		return backend.userApi.codes.get(PHONE + " " + type);
	}

	@Test
	public void registerFromLoginThenLogIn() throws Exception {
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.regist_textview);
		// The chain runs from the login screen's register link to the number screen, then to the
		// code screen, and the code typed is the one the backend stored.
		RegistGetVeriActivity verify = requestCode(start(RegistSendVeriActivity.class, waitForStart(login)));
		type(verify, R.id.phone_validate_code, code("user_register"));
		click(verify, R.id.regist_btn);
		RegistActivity regist = start(RegistActivity.class, waitForStart(verify));
		type(regist, R.id.password_edit, "pass123");
		type(regist, R.id.repassword_edit, "pass123");
		type(regist, R.id.nickname_edit, "小明");
		click(regist, R.id.regist_btn);
		// Confirming the success dialog leads back to a login screen with the phone already filled
		// in.
		assertEquals("注册成功去登录", dialogMessage());
		confirmDialog();
		assertEquals("小明", backend.user(PHONE).getString("fullname"));

		LoginActivity again = start(LoginActivity.class, waitForStart(regist));
		assertEquals(PHONE, text(again, R.id.phone_edit));
		type(again, R.id.password_edit, "pass123");
		click(again, R.id.login_btn);
		assertEquals(MainActivity.class.getName(), waitForStart(again).getComponent().getClassName());
		assertEquals(PHONE, Setting.USER.getUser().getMobile());
	}

	@Test
	public void registeredPhoneWrongCodeAndMismatchedPasswordsAreRefused() throws Exception {
		backend.userApi.addUser("13900000003", "pass123", "老王");
		RegistSendVeriActivity send = start(RegistSendVeriActivity.class);
		type(send, R.id.phone_edit, "13900000003");
		click(send, R.id.find_pwd_step_one_btn);
		// A registered number gets a dialog instead of a code, and no "user_register" code is
		// stored for it.
		assertEquals("该号码已注册，是否去登录", dialogMessage());
		assertNull(backend.userApi.codes.get("13900000003 user_register"));

		RegistGetVeriActivity verify = requestCode(start(RegistSendVeriActivity.class));
		// Picks one of two six-digit codes so the typed code always differs from the one sent.
		type(verify, R.id.phone_validate_code, "000000".equals(code("user_register")) ? "111111" : "000000");
		click(verify, R.id.regist_btn);
		assertEquals("验证码不正确", waitForToast());

		// The password screen is started directly with a valid code, skipping the code screen;
		// mismatched passwords are refused locally, so the toast is read without waiting and no
		// user is created.
		Intent in = new Intent().putExtra("iphoneNum", PHONE).putExtra("validateCode", code("user_register"));
		RegistActivity regist = start(RegistActivity.class, in);
		type(regist, R.id.password_edit, "pass123");
		type(regist, R.id.repassword_edit, "pass124");
		type(regist, R.id.nickname_edit, "小明");
		click(regist, R.id.regist_btn);
		assertEquals("两次密码不一致哦", ShadowToast.getTextOfLatestToast());
		assertNull(backend.user(PHONE));
	}

	@Test
	public void resendAfterCountdownIssuesANewCodeThatIsAccepted() throws Exception {
		RegistGetVeriActivity verify = requestCode(start(RegistSendVeriActivity.class));
		String first = code("user_register");
		Button resend = (Button) verify.findViewById(R.id.message_time);
		// 121 s of looper time runs the resend countdown to its end, after which the button shows
		// its resend label.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
		assertEquals("重新发送", resend.getText().toString());

		resend.performClick();
		// the new code counts once the app has read the reply
		waitFor(() -> !first.equals(code("user_register")) && !ReflectionHelpers.<Boolean>getField(verify, "isExpired"));
		assertNull(shadowOf(verify).getNextStartedActivity());
		type(verify, R.id.phone_validate_code, code("user_register"));
		click(verify, R.id.regist_btn);
		Intent next = waitForStart(verify);
		assertEquals(RegistActivity.class.getName(), next.getComponent().getClassName());
		// The code screen passes on a non-empty "md5_sign" extra.
		assertNotEquals("", next.getStringExtra("md5_sign"));
	}

	@Test
	public void forgottenPasswordSetsANewOneAndUnregisteredPhoneIsRefused() throws Exception {
		backend.userApi.addUser(PHONE, "oldpass", "小明");
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.find_pwd_textview);
		FindPwdStepOneActivity one = start(FindPwdStepOneActivity.class, waitForStart(login));
		type(one, R.id.phone_edit, "13900000009");
		click(one, R.id.find_pwd_step_one_btn);
		// An unregistered number is refused with a toast and the screen stays put.
		assertEquals("号码未注册", waitForToast());
		assertNull(shadowOf(one).getNextStartedActivity());

		type(one, R.id.phone_edit, PHONE);
		click(one, R.id.find_pwd_step_one_btn);
		FindPwdStepTwoActivity two = start(FindPwdStepTwoActivity.class, waitForStart(one));
		type(two, R.id.phone_validate_code, code("user_lostpwd"));
		click(two, R.id.find_pwd_step_two_btn);
		FindPwdStepThreeActivity three = start(FindPwdStepThreeActivity.class, waitForStart(two));
		type(three, R.id.reset_pwd_edit, "newpass");
		type(three, R.id.reset_pwd_sure_edit, "newpass");
		click(three, R.id.change_pwd_btn);
		assertEquals(LoginActivity.class.getName(), waitForStart(three).getComponent().getClassName());
		// The fake backend keeps the password as given, so the new one can be compared directly;
		// the old one is then refused at login.
		assertEquals("newpass", backend.user(PHONE).getString("password"));

		ShadowToast.reset();
		LoginActivity again = start(LoginActivity.class);
		type(again, R.id.phone_edit, PHONE);
		type(again, R.id.password_edit, "oldpass");
		click(again, R.id.login_btn);
		assertEquals("手机号码或密码错误", waitForToast());
	}

	@Test
	public void changePasswordChecksTheOldOneAndLogsOut() throws Exception {
		login(PHONE, "oldpass");
		resetPwdlActivity reset = start(resetPwdlActivity.class);
		type(reset, R.id.password_edit, "wrong1");
		type(reset, R.id.repassword_edit, "newpass");
		type(reset, R.id.sure_new_pwd, "newpass");
		// The change button shares the id find_pwd_step_one_btn with the number screens; the first
		// attempt gives a wrong old password.
		click(reset, R.id.find_pwd_step_one_btn);
		assertEquals("原密码不正确", waitForToast());

		type(reset, R.id.password_edit, "oldpass");
		click(reset, R.id.find_pwd_step_one_btn);
		assertEquals(MainActivity.class.getName(), waitForStart(reset).getComponent().getClassName());
		assertEquals("newpass", backend.user(PHONE).getString("password"));
		// A successful change opens MainActivity and logs out, leaving Setting.USER null.
		assertNull(Setting.USER);
	}

	@Test
	public void unreadableSmsReplyOrNoNetworkShowsAnError() throws Exception {
		String error = app().getString(R.string.internet_error);
		backend.userApi.addUser(PHONE, "oldpass", "小明");
		// Sms.send now answers with HTML, and both screens that send a code are expected to show
		// the internet_error string for it.
		backend.route("Sms.send", r -> "<html>busy</html>");
		FindPwdStepOneActivity one = start(FindPwdStepOneActivity.class);
		type(one, R.id.phone_edit, PHONE);
		click(one, R.id.find_pwd_step_one_btn);
		assertEquals(error, waitForToast());

		ShadowToast.reset();
		RegistSendVeriActivity send = start(RegistSendVeriActivity.class);
		type(send, R.id.phone_edit, "13900000003");
		click(send, R.id.find_pwd_step_one_btn);
		assertEquals(error, waitForToast());

		// no network: the code resend, the registered-number check and the password change
		RegistGetVeriActivity verify = start(RegistGetVeriActivity.class, new Intent().putExtra("phoneNumber", PHONE));
		// The countdown is run out first so the resend button works; with the backend stopped, the
		// resend shows its own failure text instead of internet_error.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
		backend.stop();
		ShadowToast.reset();
		click(verify, R.id.message_time);
		assertEquals("验证码发送失败", waitForToast());

		ShadowToast.reset();
		// The number screen from above is reused, now failing on the registered-number check.
		click(send, R.id.find_pwd_step_one_btn);
		assertEquals(error, waitForToast());

		ShadowToast.reset();
		resetPwdlActivity reset = start(resetPwdlActivity.class);
		type(reset, R.id.password_edit, "oldpass");
		type(reset, R.id.repassword_edit, "newpass");
		type(reset, R.id.sure_new_pwd, "newpass");
		click(reset, R.id.find_pwd_step_one_btn);
		assertEquals(error, waitForToast());
	}
}
