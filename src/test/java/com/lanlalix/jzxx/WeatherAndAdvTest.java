/*
 * Checks weather parsing and icon lookup, the ad title and the ad image loader, and
 * SDK16.postOnAnimation, using the backend and helpers of AppTestBase.
 */
package com.lanlalix.jzxx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lanlalix.jzxx.adv.Adv;
import com.lanlalix.jzxx.adv.AdvTitle;
import com.lanlalix.jzxx.adv.AsyncAdvImageLoader;
import com.lanlalix.jzxx.util.WeatherIconMap;
import com.lanlalix.jzxx.util.WeatherJsonUtil;
import com.lanlalix.jzxx.util.WeatherJsonUtilTest;
import com.lanlalix.jzxx.widget.photoview.SDK16;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;

public class WeatherAndAdvTest extends AppTestBase {

	/** README's weather command runs this: WeatherJsonUtilTest's main against the stand-in. */
	@Test
	public void weatherMainPrintsTheCityWeather() throws Exception {
		// System.out is swapped for a UTF-8 buffer so the command-line main's printout can be
		// asserted. It is restored in finally, and the captured text is then echoed to the real
		// output.
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		// a command-line main, not the app: it runs off Android's main thread
		Thread main = new Thread(() -> {
			try {
				WeatherJsonUtilTest.main(new String[0]);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		});
		try {
			main.start();
			// join waits for the thread to end. An IOException inside becomes a RuntimeException
			// that ends only that thread, so the failure shows up as missing text in the assertion
			// below.
			main.join();
		} finally {
			System.setOut(out);
		}
		String printed = buf.toString("UTF-8");
		out.print(printed);
		// The four lines must appear together, in this order, with \n separators. The whole
		// printout serves as the failure message.
		assertTrue(printed, printed.contains("城市=>宁晋\n温度=>3℃~-6℃\n天气情况=>多云\n图片=>d1.gif"));
	}

	@Test
	public void weatherJsonAndIcons() {
		// Empty, cut-off and non-JSON input all give null rather than throwing. A weatherinfo
		// object needs only its weather field to parse.
		assertNull(WeatherJsonUtil.getWeatherFromJson(""));
		assertNull(WeatherJsonUtil.getWeatherFromJson("{\"weatherinfo\":"));
		assertNull(WeatherJsonUtil.getWeatherFromJson("晴天"));
		assertEquals("晴", WeatherJsonUtil.getWeatherFromJson("{\"weatherinfo\":{\"weather\":\"晴\"}}").getWeather());
		// The night icon n1 maps to the same drawable as d1, and an unknown name such as x9.gif
		// falls back to weather_d0.
		assertEquals(R.drawable.weather_d1, WeatherIconMap.getIconIdByImgName("d1.gif"));
		assertEquals(R.drawable.weather_d1, WeatherIconMap.getIconIdByImgName("n1.gif"));
		assertEquals(R.drawable.weather_d0, WeatherIconMap.getIconIdByImgName("x9.gif"));
	}

	@Test
	public void advTitleShowsTheCurrentAd() {
		AdvTitle title = new AdvTitle(app(), null);
		// With arguments 1 and 2, the first child must show the second ad's text.
		title.generatePageControl(1, 2, Arrays.asList(new Adv("第一条"), new Adv("第二条")));
		assertEquals("第二条", ((TextView) title.getChildAt(0)).getText().toString());
	}

	@Test
	public void advImageLoadsOnceThenComesFromTheCache() throws Exception {
		Bitmap bmp = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, png);
		// The encoded 4x4 PNG is stored under the URL's path, and the backend serves stored files
		// by path when no route matches.
		backend.files.put("/jzxx2/upload/adv/1.png", png.toByteArray());
		String url = "https://img.example/jzxx2/upload/adv/1.png";

		AsyncAdvImageLoader loader = new AsyncAdvImageLoader();
		Drawable[] got = new Drawable[1];
		Thread[] on = new Thread[1];
		// The first load returns null at once and delivers the drawable later through the
		// callback. That callback must run on the main looper's thread.
		assertNull(loader.loadDrawable(url, (d, u) -> { got[0] = d; on[0] = Thread.currentThread(); }));
		waitFor(() -> got[0] != null);
		assertSame(Looper.getMainLooper().getThread(), on[0]);

		// With the file gone from the backend, a second load must still return a drawable at once.
		// A new loader instance gets one too, so its cache is shared across instances.
		backend.files.clear();
		Drawable cached = loader.loadDrawable(url, (d, u) -> got[0] = d);
		assertNotNull(cached);
		assertNotNull(new AsyncAdvImageLoader().loadDrawable(url, (d, u) -> { }));
	}

	@Test
	public void postOnAnimationRunsOnTheNextFrame() {
		MainActivity main = start(MainActivity.class);
		View view = main.findViewById(R.id.gridview);
		boolean[] ran = new boolean[1];
		SDK16.postOnAnimation(view, () -> ran[0] = true);
		// Idling the main looper runs what postOnAnimation posted; without this, ran would stay
		// false.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ran[0]);
	}
}
