package com.lanlalix.jzxx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import backend.Backend;

import com.lanlalix.jzxx.util.AsyncImageLoader;
import com.lanlalix.jzxx.util.BitmapManager;
import com.lanlalix.jzxx.util.FileUpLoader;
import com.lanlalix.jzxx.util.ImgUtil;
import com.lanlalix.jzxx.widget.XListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SharedUtilTest extends AppTestBase {

	private static Bitmap solid(int color) {
		Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		return b;
	}

	@Test
	public void xListViewPullCallsRefreshAndFooterClickCallsLoadMore() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		XListView list = new XListView(a);
		a.setContentView(list);
		List<String> calls = new ArrayList<String>();
		list.setXListViewListener(new XListView.IXListViewListener() {
			public void onRefresh() {
				calls.add("refresh");
			}

			public void onLoadMore() {
				calls.add("more");
			}
		});
		list.setPullLoadEnable(true);
		list.setAdapter(new ArrayAdapter<String>(a, android.R.layout.simple_list_item_1, Arrays.asList("一", "二")));

		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 0, 30, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 0, 30, 0));
		assertEquals(Arrays.asList(), calls); // a short pull only springs back

		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 0, 150, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 0, 300, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 0, 300, 0));
		assertEquals(Arrays.asList("refresh"), calls);
		list.stopRefresh();
		list.setRefreshTime("更新时间:2024-01-01 10:00:00");

		int footer = list.getAdapter().getCount() - 1;
		assertTrue(list.getAdapter().getView(footer, null, list).performClick());
		assertEquals(Arrays.asList("refresh", "more"), calls);
		list.getAdapter().getView(footer, null, list).performClick(); // still loading: no second call
		list.stopLoadMore();
		list.getAdapter().getView(footer, null, list).performClick();
		assertEquals(Arrays.asList("refresh", "more", "more"), calls);
	}

	@Test
	public void imagesLoadFromBackendOffTheMainThread() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		solid(Color.RED).compress(Bitmap.CompressFormat.PNG, 100, png);
		backend.files.put("/jzxx2/upload/avatar/a.png", png.toByteArray());
		String url = "http://img.example/jzxx2/upload/avatar/a.png";
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();

		Bitmap placeholder = solid(Color.GRAY);
		BitmapManager.INSTANCE.setPlaceholder(placeholder);
		ImageView iv = new ImageView(a);
		BitmapManager.INSTANCE.loadBitmap(url, iv, 40, 40);
		assertTrue(((BitmapDrawable) iv.getDrawable()).getBitmap() == placeholder);
		waitFor(() -> ((BitmapDrawable) iv.getDrawable()).getBitmap() != placeholder);
		assertEquals(40, ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth());

		AsyncImageLoader loader = new AsyncImageLoader();
		Drawable[] got = new Drawable[1];
		AsyncImageLoader.ImageCallback cb = (d, u) -> got[0] = d;
		assertEquals(null, loader.loadDrawable(url, cb));
		waitFor(() -> got[0] != null);
		assertTrue(got[0] == loader.loadDrawable(url, cb)); // cached: given back at once
	}

	@Test
	public void savedBitmapUploadsAsMultipartWithItsFields() throws Exception {
		Backend.Request[] seen = new Backend.Request[1];
		backend.route("User.updateAvatar", req -> {
			seen[0] = req;
			return Backend.reply(1, "上传成功");
		});
		String dir = Environment.getExternalStorageDirectory() + "/" + Setting.ROOT_PATH + Setting.PHOTO_PATH;
		ImgUtil.saveBitmapToSDCard(dir, "138" + Setting.PHOTO_NAME, solid(Color.BLUE));
		File file = new File(dir + "138" + Setting.PHOTO_NAME);
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", "13800000001");
		params.put("contact_id", "7");

		String json = FileUpLoader.upLoad(file, params, "http://m.app.example/jzxx2/index.php?c=User&a=updateAvatar");
		assertEquals("上传成功", new JSONObject(json).getString("info"));
		assertNotNull(seen[0]);
		assertEquals("13800000001", seen[0].get("mobile"));
		assertEquals("7", seen[0].get("contact_id"));
		assertEquals("file", seen[0].fileField);
		assertArrayEquals(Files.readAllBytes(file.toPath()), seen[0].fileBytes);
	}
}
