package com.solnelix.android.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import com.quariro.mooding.R;
import com.solnelix.android.AppTest;
import com.solnelix.android.Config;
import com.solnelix.android.entity.User;

/** The discover page of the main screen. */
public class DiscoverTest extends AppTest {
	private final Context app = RuntimeEnvironment.getApplication();

	private MainDrawer discover() {
		User user = new User();
		user.setId("discoverer");
		Config.getAppConfig(app).setUser(user);
		MainDrawer main = start(MainDrawer.class);
		main.select(3);
		waitFor(() -> main.findViewById(R.id.read) != null);
		return main;
	}

	private static String opens(MainDrawer main, int entry) {
		main.findViewById(entry).performClick();
		return nextStarted(main).getComponent().getClassName();
	}

	@Test
	public void theDiscoverPageOpensItsEntries() {
		Config.getAppConfig(app).setLanguage("en");
		MainDrawer main = discover();
		assertEquals(ReadActivity.class.getName(), opens(main, R.id.read));
		assertEquals(ChatActivity.class.getName(), opens(main, R.id.niming));
		assertEquals(LikeUsersActivity.class.getName(), opens(main, R.id.help));
		assertEquals(OgleActivity.class.getName(), opens(main, R.id.ogle));
		assertEquals(EncounterActivity.class.getName(), opens(main, R.id.location));
		assertEquals(AdsForPointActivity.class.getName(), opens(main, R.id.apps));
		assertEquals(WhoYouLikeActivity.class.getName(), opens(main, R.id.whoyoulike));
	}

	@Test
	public void changingTheFilterModeRestartsTheMainScreenWithIt() {
		MainDrawer main = discover();
		main.findViewById(R.id.filter).performClick();
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(2);
		assertEquals("GIRL", Config.getAppConfig(app).loadFilterMode());
		Intent restart = nextStarted(main);
		assertEquals(MainDrawer.class.getName(), restart.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}
}
