/*
 * Opens the main screen on its discover page and checks that each entry starts its expected
 * activity. It also checks that the encounter list shows a freshly posted note and can be drawn,
 * and that picking a filter mode saves it and restarts the main screen with
 * FLAG_ACTIVITY_CLEAR_TOP. discover() puts a user into the app config before starting MainDrawer,
 * so the screen opens with a user already set.
 */
package com.solnelix.android.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.stream.IntStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import com.quariro.mooding.R;
import com.solnelix.android.AppTest;
import com.solnelix.android.Config;
import com.solnelix.android.entity.Note;
import com.solnelix.android.entity.PointrecordResult;
import com.solnelix.android.entity.User;
import com.solnelix.android.entity.UserResult;
import com.solnelix.android.service.tong.AppService;
import com.solnelix.android.service.tong.ServiceFinished;

/** The discover page of the main screen. */
public class DiscoverTest extends AppTest {
	private final Context app = RuntimeEnvironment.getApplication();

	private MainDrawer discover() {
		User user = new User();
		user.setId("discoverer");
		Config.getAppConfig(app).setUser(user);
		MainDrawer main = start(MainDrawer.class);
		// Index 3 selects the discover page, and the wait lasts until its read entry is in the
		// view tree.
		main.select(3);
		waitFor(() -> main.findViewById(R.id.read) != null);
		return main;
	}

	private static String opens(MainDrawer main, int entry) {
		main.findViewById(entry).performClick();
		// nextStarted waits for the started intent and consumes it, so the entries can be checked
		// one after another on the same activity.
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
	public void encountersDrawTheirNotes() {
		AppService service = AppService.getInstance(app);
		// Registering stores the new user's id in the config, and the note is posted under that
		// id.
		call((ServiceFinished<UserResult> f) -> service.register("nearby1", "secret1", "nearby1@example.com", f, app));
		call((ServiceFinished<PointrecordResult> f) -> service.postNote("0", Config.getAppConfig(app).getUserId(),
				"written here", null, "0", "en", null, f));
		EncounterActivity encounters = start(EncounterActivity.class);
		ListView list = (ListView) encounters.findViewById(R.id.list);
		waitFor(() -> IntStream.range(0, list.getCount()).mapToObj(list::getItemAtPosition)
				.anyMatch(o -> o instanceof Note && "written here".equals(((Note) o).getContent())));
		View root = encounters.getWindow().getDecorView();
		// Draws the window into a bitmap of its own size, so every row is rendered. This part
		// passes if drawing throws nothing.
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void changingTheFilterModeRestartsTheMainScreenWithIt() {
		MainDrawer main = discover();
		main.findViewById(R.id.filter).performClick();
		// Item 2 of the filter dialog is the one expected to save the GIRL mode.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(2);
		assertEquals("GIRL", Config.getAppConfig(app).loadFilterMode());
		Intent restart = nextStarted(main);
		assertEquals(MainDrawer.class.getName(), restart.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}
}
