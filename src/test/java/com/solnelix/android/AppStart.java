/*
 * Walks the app's screens starting from the start activity. Each screen's class and visible texts
 * are printed and a PNG of it is written. The main looper then runs in 100 ms steps for up to 5 s
 * until that screen starts another activity, which is built and shown in turn. The walk stops when
 * a screen starts nothing within that time, or after ten screens.
 */
package com.solnelix.android;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnelix.android.ui.StartAcitivity;

/**
 * The start (README): runs the app from its launcher against the replacement server, lets it move
 * by itself, follows each activity it starts, prints each screen's class and texts, and writes a
 * PNG of each under target/screens. Not part of the test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTest {

	@Test
	public void run() throws Exception {
		// mkdirs leaves an existing folder as it is, so the walk can be repeated.
		new File("target/screens").mkdirs();
		Activity activity = start(StartAcitivity.class);
		for (int n = 1; activity != null && n <= 10; n++) {
			show(activity, n);
			Intent next = null;
			long end = System.currentTimeMillis() + 5000;
			while (next == null && System.currentTimeMillis() < end) {
				// The short real sleep lets background threads deliver their replies between
				// looper steps.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(20);
				next = shadowOf(activity).getNextStartedActivity();
			}
			activity = next == null ? null : start(next);
		}
	}

	private static void show(Activity activity, int n) throws Exception {
		View root = activity.getWindow().getDecorView();
		System.out.println("== screen " + n + ": " + activity.getClass().getName());
		texts(root);
		// A view that was never laid out has zero size, which createBitmap rejects, so each side
		// is at least 1 px.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/screens", n + "-" + activity.getClass().getSimpleName() + ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("   picture: " + png);
	}

	private static void texts(View view) {
		// A view that is not visible is skipped along with its whole subtree, so only text
		// actually on screen is printed.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("   " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i));
	}
}
