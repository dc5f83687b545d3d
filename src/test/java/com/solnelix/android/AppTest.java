package com.solnelix.android;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.solnelix.android.service.tong.ServiceFinished;

import stub.server.TongServer;

/**
 * Base of the app's tests: the app runs against the replacement server, started once on a loopback
 * port that tong.host (and files.host, for letters' files) points the app at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static TongServer server;

	static {
		if (System.getProperty("tong.host") == null) {
			server = TongServer.start(0);
			System.setProperty("tong.host", "http://127.0.0.1:" + server.getPort() + "/");
			System.setProperty("files.host", System.getProperty("tong.host") + "tong/files/");
		}
	}

	/** Runs the main looper (and its clock) until cond holds; fails after 10 s. */
	protected static void waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 10000;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits for image to show the tests' picture (an 8 px wide PNG) once it has come from the server. */
	protected static void showsThePicture(ImageView image) {
		waitFor(() -> image.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 8);
	}

	/** Lets replies still on their way arrive (1 s), then runs the main looper. */
	protected static void settle() throws InterruptedException {
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs one call of the app's service and returns its result. */
	protected static <T> T call(Consumer<ServiceFinished<T>> request) {
		Object[] done = new Object[1];
		request.accept(new ServiceFinished<T>() {
			@Override
			public void onSuccess(T result) {
				done[0] = result;
			}
		});
		waitFor(() -> done[0] != null);
		@SuppressWarnings("unchecked")
		T result = (T) done[0];
		return result;
	}

	/** Waits for the activity to start another one and returns the intent. */
	protected static Intent nextStarted(Activity activity) {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Answers a picture chooser with the camera, which writes its photo to "camera"; returns the crop screen's intent. */
	protected static Intent takePhoto(Activity a) throws IOException {
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
		Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
		Files.write(new File(a.getCacheDir(), "camera").toPath(), new byte[] { 1, 2, 3 });
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent());
		return shadowOf(a).getNextStartedActivityForResult().intent;
	}

	protected static <T extends Activity> T start(Class<T> cls) {
		return Robolectric.buildActivity(cls).setup().get();
	}

	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T start(Intent intent) throws ClassNotFoundException {
		return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent)
				.setup().get();
	}
}
