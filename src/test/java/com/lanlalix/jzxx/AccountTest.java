package com.lanlalix.jzxx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/** 我的账户：账户首页、头像、姓名性别、电话、地址 */
public class AccountTest extends AppTestBase {

	/** Gallery stand-in: every image uri resolves to the file path in {@link #path}. */
	public static class Gallery extends Provider {
		static String path;

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { path });
			return c;
		}

		public String getType(Uri uri) {
			return "image/jpeg";
		}
	}

	/** Document provider stand-in: answers without a file path. */
	public static class Documents extends Provider {
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(new String[] { OpenableColumns.DISPLAY_NAME });
			c.addRow(new Object[] { "1.jpg" });
			return c;
		}
	}

	private static byte[] png() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	@Test
	public void accountHomeNeedsLoginAndShowsNameAvatarAndEmergencyContacts() throws Exception {
		MycountActivity out = start(MycountActivity.class);
		assertEquals(LoginActivity.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());
		assertTrue(out.isFinishing());

		login(ME, "secret1");
		backend.files.put("/jzxx2/upload/avatar/a.png", png());
		backend.user(ME).put("avatar_url", "https://img.example/jzxx2/upload/avatar/a.png");
		relogin(ME, "secret1");
		backend.user(ME).getJSONArray("emergency_arr").put(new JSONObject().put("contact_id", "7")
				.put("contact_user_id", "8").put("contact_group_id", "1").put("avatar_url", "")
				.put("fullname", "李四").put("sex", "f"));

		MycountActivity a = start(MycountActivity.class);
		assertEquals("用户0001", text(a, R.id.user_fullname));
		ListView contacts = (ListView) a.findViewById(R.id.contacts_list);
		ImageView avatar = (ImageView) a.findViewById(R.id.my_avatar);
		waitFor(() -> contacts.getAdapter() != null && avatar.getDrawable() != null);
		assertEquals(1, contacts.getAdapter().getCount());
		assertEquals("李四", Setting.USER.getListEmergentContants().get(0).getFullname());
	}

	@Test
	public void pickedAndCroppedAvatarIsUploadedAndShown() throws Exception {
		login(ME, "secret1");
		Robolectric.buildContentProvider(Gallery.class).create("media.test");
		Gallery.path = "/sdcard/DCIM/1.jpg";
		MycountActivity a = start(MycountActivity.class);
		click(a, R.id.change_my_avatar);
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.user_photo).performClick());
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media.test/images/1")));
		ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(Uri.fromFile(new File(Gallery.path)), crop.intent.getData());

		Bitmap cropped = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		assertEquals("头像修改成功", waitForToast());
		File saved = new File(Environment.getExternalStorageDirectory(), "jzxx/photo/" + ME + "_avatar.jpg");
		assertArrayEquals(Files.readAllBytes(saved.toPath()), backend.files.get("/jzxx2/upload/avatar/" + ME + ".jpg"));
		assertEquals(40, ((BitmapDrawable) ((ImageView) a.findViewById(R.id.my_avatar)).getDrawable()).getBitmap().getWidth());
		relogin(ME, "secret1");
		assertEquals("https://img.example/jzxx2/upload/avatar/" + ME + ".jpg", Setting.USER.getMember().getAvatar_url());
	}

	@Test
	public void nameAndSexAreSavedOnLeavingAndCarriedByNextLogin() throws Exception {
		login(ME, "secret1");
		MycountDetailActivity d = start(MycountDetailActivity.class);
		type(d, R.id.my_account_name, "王五");
		click(d, R.id.btn_girl);
		click(d, R.id.back_btn);
		assertEquals(MycountActivity.class.getName(), waitForStart(d).getComponent().getClassName());
		relogin(ME, "secret1");
		assertEquals("王五", Setting.USER.getMember().getFullname());
		assertEquals('f', Setting.USER.getMember().getSex());
	}

	/** Long-presses row 0 of a list and clicks the popup's button. */
	private static void popupAction(Activity a, int listId, int buttonId) {
		longPress((ListView) a.findViewById(listId));
		assertTrue(popup().findViewById(buttonId).performClick());
	}

	@Test
	public void phoneIsAddedWithItsTypeAndDeletedButNotEmpty() throws Exception {
		login(ME, "secret1");
		MycountAddNumActivity add = start(MycountAddNumActivity.class);
		click(add, R.id.add_new_number_sure);
		assertEquals("你没有输入电话号码哦！", waitForToast());
		assertEquals(0, backend.user(ME).getJSONArray("phones").length());

		ShadowToast.reset();
		type(add, R.id.new_number_edit, "02161234567");
		((Spinner) add.findViewById(R.id.Spinner01)).setSelection(3);
		click(add, R.id.add_new_number_sure);
		assertEquals("添加成功", waitForToast());
		assertEquals(MycountDetailActivity.class.getName(), waitForStart(add).getComponent().getClassName());
		JSONObject phone = backend.user(ME).getJSONArray("phones").getJSONObject(0);
		assertEquals("办公电话", phone.getString("title"));
		assertEquals("02161234567", phone.getString("number"));

		ShadowToast.reset();
		MycountDetailActivity d = start(MycountDetailActivity.class);
		popupAction(d, R.id.my_account_number_list, R.id.phone_delete);
		assertEquals("删除成功", waitForToast());
		assertEquals(0, backend.user(ME).getJSONArray("phones").length());
		assertTrue(Setting.USER.getListphone().isEmpty());
	}

	@Test
	public void addressWithCurrentPositionIsAddedAndDeletedButNotEmpty() throws Exception {
		login(ME, "secret1");
		MycountAddressActivity a = start(MycountAddressActivity.class);
		click(a, R.id.my_location);
		assertEquals("定位失败！", waitForToast());
		ShadowToast.reset();
		click(a, R.id.add_new_address_sure);
		assertEquals("你没有输入地址哦", waitForToast());
		assertEquals(0, backend.user(ME).getJSONArray("address").length());

		ShadowToast.reset();
		setPosition(31.2304, 121.4737, "上海市黄浦区人民大道200号");
		click(a, R.id.my_location);
		assertEquals("定位成功", waitForToast());
		assertEquals("上海市黄浦区人民大道200号", text(a, R.id.new_address_edit));
		ShadowToast.reset();
		click(a, R.id.add_new_address_sure);
		assertEquals("添加成功", waitForToast());
		JSONObject addr = backend.user(ME).getJSONArray("address").getJSONObject(0);
		assertEquals("家庭地址", addr.getString("title"));
		assertEquals("121.4737", addr.getString("longitude"));
		assertEquals("31.2304", addr.getString("latitude"));

		ShadowToast.reset();
		MycountDetailActivity d = start(MycountDetailActivity.class);
		popupAction(d, R.id.my_account_address_list, R.id.address_delete);
		assertEquals("删除成功", waitForToast());
		assertEquals(0, backend.user(ME).getJSONArray("address").length());
		assertTrue(Setting.USER.getListaddr().isEmpty());
	}

	@Test
	public void avatarPickedWithoutAFilePathIsCroppedFromItsAddress() throws Exception {
		login(ME, "secret1");
		Robolectric.buildContentProvider(Documents.class).create("docs.test");
		Uri picked = Uri.parse("content://docs.test/document/1");
		for (Activity a : new Activity[] { start(MycountActivity.class), start(MycountDetailActivity.class) }) {
			click(a, a instanceof MycountActivity ? R.id.change_my_avatar : R.id.user_avatar);
			assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.user_photo).performClick());
			shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
					new Intent().setData(picked));
			assertEquals(picked, shadowOf(a).getNextStartedActivityForResult().intent.getData());
		}
	}

	@Test
	public void profileWithoutANameIsLeftByButtonOrKey() throws Exception {
		login(ME, "secret1");
		backend.user(ME).remove("fullname");
		relogin(ME, "secret1");
		MycountDetailActivity d = start(MycountDetailActivity.class);
		click(d, R.id.back_btn);
		assertEquals(MycountActivity.class.getName(), waitForStart(d).getComponent().getClassName());

		Setting.USER.getMember().setFullname(null);
		d = start(MycountDetailActivity.class);
		d.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(MycountActivity.class.getName(), waitForStart(d).getComponent().getClassName());
	}

	@Test
	public void failedDeleteOrSaveClosesTheDialogsAndSaysSo() throws Exception {
		login(ME, "secret1");
		backend.user(ME).getJSONArray("phones").put(new JSONObject().put("member_phone_id", 5)
				.put("title", "手机").put("number", "13911112222"));
		backend.user(ME).getJSONArray("address").put(new JSONObject().put("member_address_id", 6)
				.put("title", "家庭地址").put("address", "上海").put("longitude", "121.4").put("latitude", "31.2"));
		relogin(ME, "secret1");
		MycountDetailActivity d = start(MycountDetailActivity.class);
		backend.stop();
		popupAction(d, R.id.my_account_number_list, R.id.phone_delete);
		waitForToast();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(shadowOf(app()).getLatestPopupWindow().isShowing());

		ShadowToast.reset();
		popupAction(d, R.id.my_account_address_list, R.id.address_delete);
		waitForToast();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(shadowOf(app()).getLatestPopupWindow().isShowing());

		ShadowToast.reset();
		type(d, R.id.my_account_name, "王五");
		click(d, R.id.back_btn);
		waitForToast();
		assertNull(shadowOf(d).getNextStartedActivity());
	}
}
