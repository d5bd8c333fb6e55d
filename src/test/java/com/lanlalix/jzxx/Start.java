/*
 * Launches the main screen under Robolectric with native graphics, against a freshly started
 * backend. It lays the screen out at phone size, saves it as a PNG and prints every visible,
 * nonempty text. The backend is set as the JVM's HTTP and HTTPS proxy before the activity starts,
 * and it is stopped in finally even when drawing fails.
 */
package com.lanlalix.jzxx;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): backend stand-in up, MainActivity launched under Robolectric,
 * a screenshot in target/screens/main.png and the texts the screen shows printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		// Port 0 lets the system pick a free port for the proxy.
		Backend backend = Backend.start(0);
		backend.useAsProxy();
		try {
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			View root = layOut(main);
			// The bitmap matches the 720 x 1280 layout, so the whole decor view fits. NATIVE
			// graphics mode makes the draw produce real pixels.
			Bitmap bmp = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bmp));
			File out = new File("target/screens/main.png");
			// mkdirs creates target/screens on the first run. Its result is ignored, since it is
			// false when the folder already exists.
			out.getParentFile().mkdirs();
			try (FileOutputStream fos = new FileOutputStream(out)) {
				bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
			}
			System.out.println("screenshot: " + out.getAbsolutePath());
			print(root);
		} finally {
			backend.stop();
		}
	}

	/** Measures and lays the screen out at phone size (720 x 1280 px); returns its root view. */
	static View layOut(Activity a) {
		View root = a.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
		return root;
	}

	private static void print(View v) {
		// Skips a view that is not visible together with its whole subtree. Groups are walked
		// depth-first in child order, and empty texts print nothing.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("[" + v.getClass().getSimpleName() + "] " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				print(g.getChildAt(i));
			}
		}
	}
}
