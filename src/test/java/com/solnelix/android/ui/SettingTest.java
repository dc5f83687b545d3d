/*
 * Exercises the settings screens, profile editing, photo upload, blocking and the unlock of a
 * locked account. The settings list is reached two ways: openSettingPage hosts a FragmentSetting
 * in a bare FragmentActivity, and openSettingActivity starts SettingActivity. In both cases click
 * finds a preference by key and clicks its row. signUp registers and completes a user and saves
 * its password, and the last one signed up is the app's user. Dialogs are answered through ok,
 * answer and pickPicture, which act on the latest dialog shown. Results between screens are handed
 * over with Robolectric's receiveResult, and server state is checked by fetching the user again
 * through AppService.
 */
package com.solnelix.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quariro.mooding.R;
import com.solnelix.android.AppTest;
import com.solnelix.android.Config;
import com.solnelix.android.entity.Result;
import com.solnelix.android.entity.User;
import com.solnelix.android.entity.UserResult;
import com.solnelix.android.entity.UserResultList;
import com.solnelix.android.service.tong.AppService;
import com.solnelix.android.service.tong.PointService;
import com.solnelix.android.service.tong.ServiceFinished;
import com.way.locus.LoginActivity;
import com.way.locus.SetPasswordActivity;

public class SettingTest extends AppTest {
	private final Context app = RuntimeEnvironment.getApplication();

	/** The settings page as the main screen hosts it. */
	private FragmentActivity host;
	/**
	 * Set only by openSettingPage. JUnit makes a new instance per test, so these fields are null
	 * in tests that never call it.
	 */
	private FragmentSetting setting;

	private void openSettingPage() {
		host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		setting = new FragmentSetting();
		// commitNow attaches the fragment synchronously, so its list exists before the wait for
		// the adapter.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, setting).commitNow();
		waitFor(() -> setting.getListView().getAdapter() != null);
	}

	private SettingActivity openSettingActivity() {
		SettingActivity s = start(SettingActivity.class);
		// The preference list's adapter arrives after startup, so it is awaited before any click.
		waitFor(() -> s.getListView().getAdapter() != null);
		return s;
	}

	/** Clicks the preference with this key in a settings list. */
	private static void click(ListView list, String key) {
		// Searches the adapter items in order by key, casting each to Preference. The first match
		// is clicked with its own position and id; if none matches, the test fails with the key
		// named.
		ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++)
			if (key.equals(((Preference) a.getItem(i)).getKey())) {
				list.performItemClick(null, i, a.getItemId(i));
				return;
			}
		throw new AssertionError("no preference " + key);
	}

	/** Registers name with a complete profile, stored as the app's user with its password. */
	private User signUp(String name) {
		AppService service = AppService.getInstance(app);
		// call, from the base test, turns the callback-style service method into a returned
		// result. Passing a null email registers the account without one.
		call((ServiceFinished<UserResult> f) -> service.register(name, "secret1", null, f, app));
		UserResult r = call((ServiceFinished<UserResult> f) -> service.modifyInfo(name, null, null, null, "0", "0",
				null, null, null, null, null, "Rome", null, f, app));
		Config.getAppConfig(app).savePassword("secret1");
		return r.getResults();
	}

	/** Presses the OK button of the latest dialog. */
	private static void ok() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs whatever the click posted, so callers can assert on its
		// effects straight away.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Types into the text field of the latest dialog and presses its OK button. */
	private static EditText answer(String text) {
		// The dialog's custom view is the EditText itself. It is returned so the caller can read
		// any error set on it.
		EditText field = (EditText) shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getView();
		field.setText(text);
		ok();
		return field;
	}

	/** Answers a picture chooser with the gallery; returns the crop screen's intent. */
	private static Intent pickPicture(Activity a) {
		// Item 1 of the chooser is the gallery. Returning a content URI as its result makes the
		// activity start the crop screen, whose intent is read next.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://pic/1")));
		return shadowOf(a).getNextStartedActivityForResult().intent;
	}

	/** The crop screen's output. */
	private static void writeCropped(Activity a) throws Exception {
		// Three arbitrary bytes in the cache's cropped file are enough for the upload path to find
		// a picture.
		Files.write(new File(a.getCacheDir(), "cropped").toPath(), new byte[] { 1, 2, 3 });
	}

	@Test
	public void languageRebuildsTheMainScreenInIt() throws Exception {
		openSettingPage();
		click(setting.getListView(), "language");
		// 0 is "follow system", then Language.ALL: Deutsch is its sixth entry
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(6);
		// The choice is stored as "de", and the main screen is relaunched with
		// FLAG_ACTIVITY_CLEAR_TOP set. Starting that intent gives a German configuration.
		assertEquals("de", Config.getAppConfig(app).loadLanguage());
		Intent main = shadowOf(host).getNextStartedActivity();
		assertEquals(MainDrawer.class.getName(), main.getComponent().getClassName());
		assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		Activity rebuilt = start(main);
		assertEquals("de", rebuilt.getResources().getConfiguration().getLocales().get(0).getLanguage());
	}

	@Test
	public void updateCheckAndFeedbackRunThroughTheirStandIns() {
		openSettingPage();
		Preference update = setting.findPreference("check_update");
		// The summary is filled in once the check completes and shows version 1.0 followed by the
		// no-update text.
		waitFor(() -> update.getSummary() != null);
		assertEquals(app.getString(R.string.version_number, "1.0") + " " + app.getString(R.string.update_noupdate),
				update.getSummary());
		click(setting.getListView(), "check_update");
		// The update check shows a progress dialog that closes when the check ends, followed by
		// the no-update toast. The feedback entry then starts no activity.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		waitFor(() -> !progress.isShowing());
		assertEquals(app.getString(R.string.update_noupdate), ShadowToast.getTextOfLatestToast());
		click(setting.getListView(), "advise");
		assertNull(shadowOf(host).getNextStartedActivity());
	}

	@Test
	public void rateTheAppWithoutAStoreAppKeepsTheSettingsOpen() {
		SettingActivity settings = openSettingActivity();
		// checkActivities(true) makes Robolectric throw when no activity resolves an intent. The
		// page must handle that, start nothing and stay open.
		shadowOf(settings.getApplication()).checkActivities(true);
		click(settings.getListView(), "point");
		assertNull(shadowOf(settings).getNextStartedActivity());
		assertFalse(settings.isFinishing());
	}

	@Test
	public void aboutAndTermsOpen() throws Exception {
		openSettingPage();
		click(setting.getListView(), "about");
		// About must set its action-bar title to pref_about, and yonghutiaokuan must open Terms.
		About about = start(shadowOf(host).getNextStartedActivity());
		assertEquals(app.getString(R.string.pref_about), about.getSupportActionBar().getTitle());
		click(setting.getListView(), "yonghutiaokuan");
		assertTrue(start(shadowOf(host).getNextStartedActivity()) instanceof Terms);
	}

	@Test
	public void lockPasswordIsAskedAfterARestart() throws Exception {
		signUp("lockuser");
		SettingActivity settings = openSettingActivity();
		click(settings.getListView(), "safety");
		SetPasswordActivity set = start(shadowOf(settings).getNextStartedActivity());
		// The lock form is the content's first child: two EditTexts for the code and its repeat,
		// then the button at index 2.
		ViewGroup form = (ViewGroup) ((ViewGroup) set.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) form.getChildAt(0)).setText("7391");
		((EditText) form.getChildAt(1)).setText("7391");
		form.getChildAt(2).performClick();
		assertTrue(set.isFinishing());

		// After the restart, the start screen's next screen is the lock's LoginActivity. Its form
		// has the code field at index 0 and the button at index 1.
		Intent lock = nextStarted(start(StartAcitivity.class));
		assertEquals(LoginActivity.class.getName(), lock.getComponent().getClassName());
		LoginActivity login = start(lock);
		form = (ViewGroup) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) form.getChildAt(0)).setText("1111");
		form.getChildAt(1).performClick();
		// A wrong code keeps the lock open and starts nothing, while the right one opens
		// MainDrawer.
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
		((EditText) form.getChildAt(0)).setText("7391");
		form.getChildAt(1).performClick();
		assertEquals(MainDrawer.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void gestureLockOnTheDrawersSettingPageOpensTheLockPassword() {
		openSettingPage();
		click(setting.getListView(), "safety");
		// No user is signed up here, yet safety still opens SetPasswordActivity from the
		// fragment-hosted page.
		assertEquals(SetPasswordActivity.class.getName(), nextStarted(host).getComponent().getClassName());
	}

	@Test
	public void logoutForgetsTheUserAndOpensTheLoginScreen() {
		signUp("leaver");
		MainDrawer main = start(MainDrawer.class);
		// mainActivity is static, so the main screen is handed over for logout to finish. It is
		// cleared at the end so the value does not carry into other tests.
		SettingActivity.mainActivity = main;
		SettingActivity settings = openSettingActivity();
		click(settings.getListView(), "logout");
		assertEquals(AcountLogin.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
		assertTrue(settings.isFinishing());
		// Logout clears the stored user's id, finishes both the settings and the main screen, and
		// opens AcountLogin.
		assertNull(Config.getAppConfig(app).getUser().getId());
		SettingActivity.mainActivity = null;
	}

	@Test
	public void bindOpensBangDingOnlyForUnboundDeviceAccountsAndVips() {
		// The user is built locally and stored in Config without the server. Each case changes it,
		// stores it again and clicks bind. Without a device id, bind shows bangding_tips. With a
		// device id and a username, it shows bindTips and starts nothing. With vip "0", or with no
		// username, it opens BangDing.
		User user = new User();
		user.setId("1");
		user.setUsername("named");
		Config.getAppConfig(app).setUser(user);
		SettingActivity settings = openSettingActivity();
		click(settings.getListView(), "bind");
		assertEquals(app.getString(R.string.bangding_tips), ShadowToast.getTextOfLatestToast());

		user.setDeviceid("device");
		Config.getAppConfig(app).setUser(user);
		settings = openSettingActivity();
		// A fresh page is opened so its summary reflects the device id. Later cases reuse that
		// page, because the click reacts to whatever user is stored at that moment.
		assertEquals(app.getString(R.string.bangding_already) + "named", settings.findPreference("bind").getSummary());
		click(settings.getListView(), "bind");
		assertEquals(app.getString(R.string.bindTips), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(settings).getNextStartedActivity());

		user.setVip("0");
		Config.getAppConfig(app).setUser(user);
		click(settings.getListView(), "bind");
		assertEquals(BangDing.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

		user.setVip(null);
		user.setUsername(null);
		Config.getAppConfig(app).setUser(user);
		click(settings.getListView(), "bind");
		assertEquals(BangDing.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void editOwnProfileFromOwnSpace() throws Exception {
		signUp("editor");
		UserMySpace space = start(UserMySpace.class);
		// Menu item 2 of the own space opens the profile editor for a result, which is delivered
		// back at the end.
		shadowOf(space).clickMenuItem(2);
		Intent edit = shadowOf(space).getNextStartedActivityForResult().intent;
		UserSettingActivity settings = start(edit);

		settings.changNickname(null);
		// A blank nickname is refused on the field itself, and the stored nickname keeps its
		// sign-up value.
		assertNotNull(answer("  ").getError());
		assertEquals("editor", Config.getAppConfig(app).getUser().getNickname());
		settings.changNickname(null);
		answer("Eddie");
		// one change at a time, as a user makes them: each reply replaces the stored user
		waitFor(() -> "Eddie".equals(Config.getAppConfig(app).getUser().getNickname()));
		settings.changCity(null);
		answer("Oslo");
		waitFor(() -> "Oslo".equals(Config.getAppConfig(app).getUser().getCity()));
		settings.changMsg(null);
		answer("hello there");
		waitFor(() -> "hello there".equals(Config.getAppConfig(app).getUser().getMsg()));
		// The icon goes through the gallery, the cropped file and the crop result. Here the
		// cropped file is written before the crop result is delivered, and the upload sets
		// headImg.
		settings.changIcon(null);
		Intent crop = pickPicture(settings);
		writeCropped(settings);
		shadowOf(settings).receiveResult(crop, Activity.RESULT_OK, new Intent());
		waitFor(() -> Config.getAppConfig(app).getUser().getHeadImg() != null);

		// Fetching the user again from the server shows the edits were saved remotely and not only
		// in Config.
		User stored = call((ServiceFinished<UserResult> f) -> AppService.getInstance(app)
				.getUser(Config.getAppConfig(app).getUserId(), f)).getResults();
		assertEquals("Eddie", stored.getNickname());
		assertEquals("Oslo", stored.getCity());
		assertEquals("hello there", stored.getMsg());
		assertNotNull(stored.getHeadImg());
		assertEquals("Eddie", ((TextView) settings.findViewById(R.id.nickname)).getText().toString());

		// Back finishes with RESULT_OK and a result intent; passing that to the own space
		// refreshes its nickname.
		settings.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
		shadowOf(space).receiveResult(edit, Activity.RESULT_OK, shadowOf(settings).getResultIntent());
		assertEquals("Eddie", ((TextView) space.findViewById(R.id.myspace_nickname)).getText().toString());
	}

	@Test
	public void aPhotoTakenWithTheCameraIsCropped() throws Exception {
		signUp("snapper");
		UserSettingActivity settings = start(UserSettingActivity.class);
		settings.changIcon(null);
		// takePhoto, from the base test, returns the camera intent. Its output URI must be the
		// cache's camera file in both the profile editor and the photo uploader.
		assertEquals(Uri.fromFile(new File(settings.getCacheDir(), "camera")), takePhoto(settings).getData());
		UploadPhoto upload = start(UploadPhoto.class);
		upload.addImage(null);
		assertEquals(Uri.fromFile(new File(upload.getCacheDir(), "camera")), takePhoto(upload).getData());
	}

	@Test
	public void uploadPhotoAddsToTheAlbum() throws Exception {
		signUp("photographer");
		UserMySpace space = start(UserMySpace.class);
		// Menu item 3 opens the photo uploader for a result.
		shadowOf(space).clickMenuItem(3);
		Intent add = shadowOf(space).getNextStartedActivityForResult().intent;
		UploadPhoto upload = start(add);
		upload.addImage(null);
		Intent crop = pickPicture(upload);
		// written after the preview: Robolectric's legacy graphics cannot decode a file:// picture
		shadowOf(upload).receiveResult(crop, Activity.RESULT_OK, new Intent());
		writeCropped(upload);
		// ok uploads the cropped file. The stored user's photo is set when the reply arrives and
		// must match the server's copy.
		upload.ok(null);
		waitFor(() -> Config.getAppConfig(app).getUser().getPhoto() != null);
		User stored = call((ServiceFinished<UserResult> f) -> AppService.getInstance(app)
				.getUser(Config.getAppConfig(app).getUserId(), f)).getResults();
		assertEquals(Config.getAppConfig(app).getUser().getPhoto(), stored.getPhoto());

		// Up from the uploader returns RESULT_OK with the updated user in the data extra.
		shadowOf(upload).clickMenuItem(android.R.id.home);
		assertEquals(Activity.RESULT_OK, shadowOf(upload).getResultCode());
		assertEquals(stored.getPhoto(), ((User) shadowOf(upload).getResultIntent().getSerializableExtra("data")).getPhoto());
	}

	@Test
	public void blockedUsersAreListedAndUnblocked() throws Exception {
		// pest signs up first and blocker second, so blocker is the app's user when the list
		// opens.
		String blocked = signUp("pest").getId();
		String me = signUp("blocker").getId();
		AppService service = AppService.getInstance(app);
		call((ServiceFinished<Result> f) -> service.postShielding(me, blocked, f));

		openSettingPage();
		click(setting.getListView(), "shielding");
		ShieldingUserActivity list = start(shadowOf(host).getNextStartedActivity());
		ListView users = (ListView) list.findViewById(R.id.list);
		// Item 0 is awaited until it is a User, since the list can hold other rows before loading.
		// A long click followed by OK unblocks it; after that, item 0 is no longer a User and the
		// server's first page of blocked users is empty.
		waitFor(() -> users.getItemAtPosition(0) instanceof User);
		assertEquals(blocked, ((User) users.getItemAtPosition(0)).getId());
		users.getOnItemLongClickListener().onItemLongClick(users, null, 0, 0);
		ok();
		waitFor(() -> !(users.getItemAtPosition(0) instanceof User));
		assertTrue(call((ServiceFinished<UserResultList> f) -> service.getShieldings(me, null, 1, f)).getResults().isEmpty());
	}

	@Test
	public void theStartOffersALockedAccountItsUnlockForPointsButNotWithTooFew() throws Exception {
		User user = signUp("prisoner");
		UnlockActivity unlock = start(UnlockActivity.class);
		// With 0 points, unlock asks first, and OK sends the user to PointsActivity instead.
		unlock.unlock(null);
		ok();
		assertEquals(PointsActivity.class.getName(), shadowOf(unlock).getNextStartedActivity().getComponent().getClassName());

		// 200 points: 40 notes of 5 points, then the account is locked
		AppService service = AppService.getInstance(app);
		// text is declared inside the loop so each lambda captures its own effectively final
		// value.
		for (int i = 0; i < 40; i++) {
			String text = "note " + i;
			call((ServiceFinished<Object> f) -> service.postNote("0", user.getId(), text, null, "0", "en", null, f));
		}
		new PointService().refreshPoint(app);
		waitFor(() -> Config.getAppConfig(app).getUser().getPoint() == 200);
		// server comes from the base test; lockUser marks this account as locked.
		server.lockUser(user.getId(), 3600000);

		// the start's locked answer opens the unlock offer over the main screen
		StartAcitivity startScreen = start(StartAcitivity.class);
		// The start screen starts the unlock offer first and MainDrawer second, and nextStarted
		// returns them in that order.
		unlock = start(nextStarted(startScreen));
		assertEquals(MainDrawer.class.getName(), nextStarted(startScreen).getComponent().getClassName());
		unlock.unlock(null);
		waitFor(unlock::isFinishing);
		// The unlock takes all 200 points: both the stored and the server user show 0, and the
		// server status becomes "0".
		assertEquals(0, Config.getAppConfig(app).getUser().getPoint());
		User stored = call((ServiceFinished<UserResult> f) -> service.getUser(user.getId(), f)).getResults();
		assertEquals("0", stored.getStatus());
		assertEquals(0, stored.getPoint());
	}
}
