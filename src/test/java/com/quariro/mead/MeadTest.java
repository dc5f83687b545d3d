package com.quariro.mead;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.quariro.mead.base.ad.offer.download.ApkDownloadManager;
import com.quariro.mead.base.ad.offer.task.TaskStatusCenter;
import com.quariro.mead.base.ad.offer.task.db.AppRecordDao;
import com.quariro.mead.os.OffersManager;
import com.quariro.mead.os.PointsManager;
import com.quariro.mead.os.alarm.AlarmScheduler;
import com.quariro.mead.os.df.DiyOfferWallManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.adserver.AdServer;

/**
 * Base of the offer-wall library's tests: the ad server stand-in, started once, that
 * mead.api.base points the library at; each test starts with the library's static state reset.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class MeadTest {
	protected static final AdServer server = AdServer.start(0);
	protected static final String ALPHA = "com.example.alpha";
	protected static final String GAMMA = "com.example.gamma";

	static {
		System.setProperty("mead.api.base", server.getBase());
	}

	protected final Application app = RuntimeEnvironment.getApplication();
	protected DiyOfferWallManager manager;

	@Before
	public void resetLibrary() throws Exception {
		server.reset();
		for (Class<?> c : new Class<?>[] {DiyOfferWallManager.class, OffersManager.class, PointsManager.class,
				AppRecordDao.class, ApkDownloadManager.class, TaskStatusCenter.class, AlarmScheduler.class}) {
			for (Field f : c.getDeclaredFields()) {
				int mod = f.getModifiers();
				if (!Modifier.isStatic(mod) || Modifier.isFinal(mod) || f.getType().isPrimitive())
					continue;
				f.setAccessible(true);
				Object value = f.get(null);
				if (value instanceof SparseIntArray)
					((SparseIntArray) value).clear();
				else if (value instanceof SparseArray)
					((SparseArray<?>) value).clear();
				else
					f.set(null, null);
			}
		}
		manager = DiyOfferWallManager.getInstance(app);
		manager.setRequestCount(20);
		manager.setIsFilterCompletedAd(true);
		manager.checkDiyOffersAdConfig(true);
	}

	/** Runs the main looper (and its clock) until cond holds; fails after 500 rounds (over 10 s). */
	protected static void waitFor(BooleanSupplier cond) {
		for (int round = 0; !cond.getAsBoolean(); round++) {
			if (round == 500)
				throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Installs a package with a launcher activity. */
	protected void install(String pkg) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		shadowOf(app.getPackageManager()).installPackage(info);
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
	}
}
