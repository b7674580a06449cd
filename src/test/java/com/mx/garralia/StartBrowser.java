/*
 * Boots the app in Robolectric and starts MxBrowserActivity, with the launcher intent or with a
 * VIEW intent for the url system property, then runs the main looper. It prints each tab's title
 * and URL, and the text of every visible view. It then draws the decor view into a 720 by 1280
 * bitmap and saves it as PNG. The StubServer proxy and its registered hosts must be in place
 * before the activity is built, because the app sends its requests while starting.
 */
package com.mx.garralia;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import standin.StaticFileHost;
import standin.StubServer;
import standin.UpdateStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (see README): launches the browser under Robolectric, Android's host here, the way a
 * device does: the manifest's application, then the launcher activity with the launcher intent,
 * or with a VIEW intent for the URL given as -Durl=... It prints what the screen holds and saves
 * a screenshot to target/screen.png. The app reaches the stand-ins of what it asks for as it starts
 * (the update check, offering no newer version, and the quick-dial icon host) through StubServer
 * as its proxy. Not a test: surefire runs it only when asked by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartBrowser {

	@Test
	public void start() throws Exception {
		StubServer server = StubServer.start().useAsProxy();
		new UpdateStandIn().registerOn(server);
		// Requests to that host under the quick-dial path are answered from files in that local
		// directory.
		StaticFileHost.register(server, "mm.vendor.example", "/webapp/quickdail/", new File("stubs/standin/quickdail"));
		// The empty default means no property was given, which picks the launcher intent below.
		String url = System.getProperty("url", "");
		Intent intent = url.isEmpty()
				? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				: new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.setClassName(RuntimeEnvironment.getApplication(), MxBrowserActivity.class.getName());
		MxBrowserActivity activity = Robolectric.buildActivity(MxBrowserActivity.class, intent).setup().get();
		// Runs the work posted to the main thread, so tabs and titles are in place before
		// printing.
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("== screen ==");
		// The active tab's line is marked with an asterisk.
		for (int i = 0; i < activity.getViewManager().getViewCount(); i++) {
			ViewHost tab = (ViewHost) activity.getViewManager().getViewHolder(i).getView();
			System.out.println((i == activity.getViewManager().getActiveIndex() ? "* " : "  ") + "tab " + i
					+ ": " + tab.getTitle() + " <" + tab.getUrl() + ">");
		}
		System.out.println("text on screen:");
		View root = activity.getWindow().getDecorView();
		print(root);

		// 720 by 1280 pixels is the configured 360dp by 640dp at xhdpi's factor of two. Measuring
		// and laying out explicitly gives the views that size before they are drawn.
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
		Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/screen.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: " + png.getAbsolutePath());
		server.stop();
	}

	/**
	 * A depth-first walk that skips a view and its whole subtree when the view is not VISIBLE.
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			CharSequence hint = ((TextView) view).getHint();
			// Prints the text, or the hint in parentheses when the text is empty. A TextView with
			// neither is left out.
			if (text.length() > 0 || hint != null) {
				System.out.println("  [" + view.getClass().getSimpleName() + "] " + (text.length() > 0 ? text : "(" + hint + ")"));
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
