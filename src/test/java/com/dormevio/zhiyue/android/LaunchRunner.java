/*
 * Boots the app's launcher activity inside Robolectric with native graphics and reports what it
 * shows. launch first warms the native bitmap code on the test thread, then starts the server and
 * finds the launcher through the package manager. It builds the activity with setup and idles the
 * main looper for about three seconds. Finally it prints the visible view tree through dump and
 * renders the decor view into a PNG.
 */
package com.dormevio.zhiyue.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dormevio.zhiyue.android.utils.bitmap.ImageResizer;
import com.dormevio.zhiyue.server.StubServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not a test (surefire skips the name): starts the stand-in server, launches the launcher activity,
 * prints its view tree and writes target/launch.png. Run through LaunchMain.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchRunner {
	@Test
	public void launch() throws Exception {
		// The native graphics load their JNI classes on first use: on this thread, not on the
		// image loaders' threads at once.
		File blank = File.createTempFile("blank", ".png");
		// A 1x1 PNG is written and decoded once here to cause that first load.
		FileOutputStream blankOut = new FileOutputStream(blank);
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, blankOut);
		blankOut.close();
		ImageResizer.decodeSampledBitmapFromFile(blank.getPath(), 1, 1);
		// Started before the activity is built, so the server is up for the app's first requests.
		StubServer.start();
		// The launch intent points at the manifest's launcher activity, whose class is loaded by
		// name. If the app declares no launcher the intent is null and the next line throws.
		Intent main = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(main.getComponent().getClassName());
		System.out.println("[launch] server " + System.getProperty("zhiyue.server") + ", launcher " + cls.getName());
		// setup takes the activity through create, start, postCreate, resume and visible.
		Activity activity = Robolectric.buildActivity(cls, main).setup().get();
		// Idles for a fixed 3 s rather than until a condition, giving background loads time to
		// post their results. Each waitUntil with an always-true condition idles the main looper
		// once and returns.
		long end = System.currentTimeMillis() + 3000;
		while (System.currentTimeMillis() < end) {
			AppTestBase.waitUntil("idle", () -> true);
			Thread.sleep(50);
		}
		View decor = activity.getWindow().getDecorView();
		dump(decor, "");
		// The bitmap takes the decor's size after setup; a width or height of 0 would make
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The launch.png system property can change the output path; the default path is relative
		// to the working directory.
		File png = new File(System.getProperty("launch.png", "target/launch.png"));
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("[launch] screenshot " + png.getAbsolutePath());
	}

	static void dump(View view, String indent) {
		// Text views show their text in quotes, so labels can be read in the output.
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		String id = "";
		// Views without an id have getId() of NO_ID (-1) and get no id part.
		if (view.getId() > 0) {
			try {
				id = " id=" + view.getResources().getResourceEntryName(view.getId());
			} catch (Exception e) {
				// An id with no resource entry, e.g. one generated at runtime, is printed in hex
				// instead.
				id = " id=0x" + Integer.toHexString(view.getId());
			}
		}
		if (view.getVisibility() == View.VISIBLE) {
			System.out.println("[launch] " + indent + view.getClass().getSimpleName() + id + text);
		}
		// A group that is not VISIBLE, whether INVISIBLE or GONE, is skipped with all its
		// children, so only what is on screen is printed; each level adds two spaces of indent.
		if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				dump(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
