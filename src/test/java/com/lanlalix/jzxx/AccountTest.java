package com.lanlalix.jzxx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.location.LocationClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Locale;

import javax.imageio.ImageIO;

/** 我的账户：账户首页、头像、姓名性别、电话、地址 */
public class AccountTest extends AppTestBase {

	private static final String MOBILE = "13800000001";

	/** Gallery stand-in: every image uri resolves to the file path in {@link #path}. */
	public static class Gallery extends ContentProvider {
		static String path;

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { path });
			return c;
		}

		public String getType(Uri uri) {
			return "image/jpeg";
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Logs in again through the login screen (the user already exists at the backend). */
	private void relogin() {
		LoginActivity a = start(LoginActivity.class);
		while (shadowOf(a).getNextStartedActivity() != null) {
			// drop the Intents earlier screens started
		}
		type(a, R.id.phone_edit, MOBILE);
		type(a, R.id.password_edit, "secret1");
		click(a, R.id.login_btn);
		waitForStart(a);
		ShadowToast.reset();
	}

	private static byte[] png() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	@Test
	public void accountHomeShowsNameAvatarAndEmergencyContactsFromServer() throws Exception {
		login(MOBILE, "secret1");
		backend.files.put("/jzxx2/upload/avatar/a.png", png());
		backend.user(MOBILE).put("avatar_url", "http://img.example/jzxx2/upload/avatar/a.png");
		relogin();
		backend.user(MOBILE).getJSONArray("emergency_arr").put(new JSONObject().put("contact_id", "7")
				.put("contact_user_id", "8").put("contact_group_id", "1").put("avatar_url", "")
				.put("fullname", "李四").put("sex", "f"));

		MycountActivity a = start(MycountActivity.class);
		assertEquals("用户0001", ((TextView) a.findViewById(R.id.user_fullname)).getText().toString());
		ListView contacts = (ListView) a.findViewById(R.id.contacts_list);
		ImageView avatar = (ImageView) a.findViewById(R.id.my_avatar);
		waitFor(() -> contacts.getAdapter() != null && avatar.getDrawable() != null);
		assertEquals(1, contacts.getAdapter().getCount());
		assertEquals("李四", Setting.USER.getListEmergentContants().get(0).getFullname());
	}

	@Test
	public void accountHomeWithoutLoginOpensLogin() {
		MycountActivity a = start(MycountActivity.class);
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void pickedAndCroppedAvatarIsUploadedAndShown() throws Exception {
		login(MOBILE, "secret1");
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
		File saved = new File(Environment.getExternalStorageDirectory(), "jzxx/photo/" + MOBILE + "_avatar.jpg");
		assertArrayEquals(Files.readAllBytes(saved.toPath()), backend.files.get("/jzxx2/upload/avatar/" + MOBILE + ".jpg"));
		assertEquals(40, ((BitmapDrawable) ((ImageView) a.findViewById(R.id.my_avatar)).getDrawable()).getBitmap().getWidth());
		relogin();
		assertEquals("http://img.example/jzxx2/upload/avatar/" + MOBILE + ".jpg", Setting.USER.getMember().getAvatar_url());
	}

	@Test
	public void nameAndSexAreSavedOnLeavingAndCarriedByNextLogin() throws Exception {
		login(MOBILE, "secret1");
		MycountDetailActivity d = start(MycountDetailActivity.class);
		type(d, R.id.my_account_name, "王五");
		click(d, R.id.btn_girl);
		click(d, R.id.back_btn);
		assertEquals(MycountActivity.class.getName(), waitForStart(d).getComponent().getClassName());
		relogin();
		assertEquals("王五", Setting.USER.getMember().getFullname());
		assertEquals('f', Setting.USER.getMember().getSex());
	}

	/** Long-presses row 0 of a list and clicks the popup's button. */
	private static void popupAction(Activity a, int listId, int buttonId) {
		ListView list = (ListView) a.findViewById(listId);
		shadowOf(list).populateItems();
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(buttonId).performClick());
	}

	@Test
	public void phoneIsAddedWithItsTypeAndDeleted() throws Exception {
		login(MOBILE, "secret1");
		MycountAddNumActivity add = start(MycountAddNumActivity.class);
		type(add, R.id.new_number_edit, "02161234567");
		((Spinner) add.findViewById(R.id.Spinner01)).setSelection(3);
		click(add, R.id.add_new_number_sure);
		assertEquals("添加成功", waitForToast());
		assertEquals(MycountDetailActivity.class.getName(), waitForStart(add).getComponent().getClassName());
		JSONObject phone = backend.user(MOBILE).getJSONArray("phones").getJSONObject(0);
		assertEquals("办公电话", phone.getString("title"));
		assertEquals("02161234567", phone.getString("number"));

		ShadowToast.reset();
		MycountDetailActivity d = start(MycountDetailActivity.class);
		popupAction(d, R.id.my_account_number_list, R.id.phone_delete);
		assertEquals("删除成功", waitForToast());
		assertEquals(0, backend.user(MOBILE).getJSONArray("phones").length());
		assertTrue(Setting.USER.getListphone().isEmpty());
	}

	@Test
	public void emptyPhoneNumberIsRefused() throws Exception {
		login(MOBILE, "secret1");
		MycountAddNumActivity add = start(MycountAddNumActivity.class);
		click(add, R.id.add_new_number_sure);
		assertEquals("你没有输入电话号码哦！", waitForToast());
		assertEquals(0, backend.user(MOBILE).getJSONArray("phones").length());
	}

	@Test
	public void addressWithCurrentPositionIsAddedAndDeleted() throws Exception {
		login(MOBILE, "secret1");
		Context app = RuntimeEnvironment.getApplication();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.2304);
		fix.setLongitude(121.4737);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		Address place = new Address(Locale.CHINA);
		place.setAddressLine(0, "上海市黄浦区人民大道200号");
		shadowOf(LocationClient.getGeocoder(app)).setFromLocation(Collections.singletonList(place));

		MycountAddressActivity a = start(MycountAddressActivity.class);
		click(a, R.id.my_location);
		assertEquals("定位成功", waitForToast());
		assertEquals("上海市黄浦区人民大道200号", ((TextView) a.findViewById(R.id.new_address_edit)).getText().toString());
		ShadowToast.reset();
		click(a, R.id.add_new_address_sure);
		assertEquals("添加成功", waitForToast());
		JSONObject addr = backend.user(MOBILE).getJSONArray("address").getJSONObject(0);
		assertEquals("家庭地址", addr.getString("title"));
		assertEquals("121.4737", addr.getString("longitude"));
		assertEquals("31.2304", addr.getString("latitude"));

		ShadowToast.reset();
		MycountDetailActivity d = start(MycountDetailActivity.class);
		popupAction(d, R.id.my_account_address_list, R.id.address_delete);
		assertEquals("删除成功", waitForToast());
		assertEquals(0, backend.user(MOBILE).getJSONArray("address").length());
		assertTrue(Setting.USER.getListaddr().isEmpty());
	}

	@Test
	public void addressWithoutPositionOrTextIsRefused() throws Exception {
		login(MOBILE, "secret1");
		MycountAddressActivity a = start(MycountAddressActivity.class);
		click(a, R.id.my_location);
		assertEquals("定位失败！", waitForToast());
		ShadowToast.reset();
		click(a, R.id.add_new_address_sure);
		assertEquals("你没有输入地址哦", waitForToast());
		JSONArray saved = backend.user(MOBILE).getJSONArray("address");
		assertEquals(0, saved.length());
	}
}
