/*
 * Walks the account path: first start, skipping the start screen, registering, logging in,
 * recovering by e-mail, binding a device account and completing the profile. Tests that need an
 * existing account create it through AppService.register. The screens are then driven by typing
 * into their fields and calling their click handlers directly with a null view. Outcomes are read
 * from the user and password stored in Config, from field errors and toasts, and from the intents
 * returned by nextStarted.
 */
package com.solnelix.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.quariro.mooding.R;
import com.solnelix.android.AppTest;
import com.solnelix.android.Config;
import com.solnelix.android.entity.User;
import com.solnelix.android.entity.UserResult;
import com.solnelix.android.service.tong.AppService;
import com.solnelix.android.service.tong.ServiceFinished;

public class SpineTest extends AppTest {
	private final Context app = RuntimeEnvironment.getApplication();

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static CharSequence error(Activity a, int id) {
		// Reads the error a screen's validation set on a field; it is null while none is shown.
		return ((TextView) a.findViewById(id)).getError();
	}

	/** Registers name/password through the app's service and returns the stored user. */
	private User register(String name, String email) {
		// The callback's result lands in a one-element array that is read back after waitFor. A
		// null email registers the account without one.
		UserResult[] done = new UserResult[1];
		AppService.getInstance(app).register(name, "secret1", email, new ServiceFinished<UserResult>() {
			@Override
			public void onSuccess(UserResult result) {
				done[0] = result;
			}
		}, app);
		waitFor(() -> done[0] != null);
		return done[0].getResults();
	}

	@Test
	public void firstRunRegistersTheDeviceAndAsksToComplete() throws Exception {
		StartAcitivity start = start(StartAcitivity.class);
		// With no stored user, the start screen registers this device and sends it to
		// MustCompleteActivity. The stored user has an id but no type.
		Intent next = nextStarted(start);
		assertEquals(MustCompleteActivity.class.getName(), next.getComponent().getClassName());
		User user = Config.getAppConfig(app).getUser();
		assertNotNull(user.getId());
		assertNull(user.getType());
	}

	@Test
	public void skippingTheStartLeavesOnlyTheMainScreenOpen() throws Exception {
		register("skipper", null);
		Config.getAppConfig(app).savePassword("secret1");
		StartAcitivity start = start(StartAcitivity.class);
		start.findViewById(R.id.skip).performClick();
		assertEquals(MainDrawer.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
		// After settle and one more second of main-looper time, nothing else has been started, so
		// MainDrawer is the only screen opened.
		settle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(shadowOf(start).getNextStartedActivity());
	}

	@Test
	public void registerStoresTheNewAccount() {
		Register register = start(Register.class);
		// Padded input: both the username and the password must be stored trimmed.
		type(register, R.id.username, " newuser1");
		type(register, R.id.email, "newuser1@example.com");
		type(register, R.id.password, "secret1 ");
		type(register, R.id.repass, "secret1 ");
		register.createAcount(null);
		waitFor(register::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
		assertEquals("newuser1", Config.getAppConfig(app).getUser().getUsername());
		assertEquals("secret1", Config.getAppConfig(app).loadPassword());
	}

	@Test
	public void loginReachesTheMainScreen() throws Exception {
		register("loginuser", "loginuser@example.com");
		boolean[] done = new boolean[1];
		// Completes the profile with nickname Lo. An empty User then replaces the stored one, so
		// the login must fetch the account, and the trailing space in the username must be
		// trimmed.
		AppService.getInstance(app).modifyInfo("Lo", null, null, null, "0", "0", null, null, null, null, null, "Rome",
				null, new ServiceFinished<UserResult>() {
					@Override
					public void onSuccess(UserResult result) {
						done[0] = true;
					}
				}, app);
		waitFor(() -> done[0]);
		Config.getAppConfig(app).setUser(new User());

		AcountLogin login = start(AcountLogin.class);
		type(login, R.id.username, "loginuser ");
		type(login, R.id.password, "secret1");
		login.login(null);
		assertEquals(MainDrawer.class.getName(), nextStarted(login).getComponent().getClassName());
		assertEquals("loginuser", Config.getAppConfig(app).getUser().getUsername());
	}

	@Test
	public void loginRefusesAWrongPasswordAndABadUsername() {
		register("wrongpass", null);
		AcountLogin login = start(AcountLogin.class);
		type(login, R.id.username, "wrongpass");
		type(login, R.id.password, "secret2");
		login.login(null);
		waitFor(() -> error(login, R.id.password) != null);
		// The server's refusal sets mimacuowu on the password. A three-letter or empty username is
		// refused with username_validate, already set when login returns.
		assertEquals(app.getString(R.string.mimacuowu), error(login, R.id.password).toString());

		type(login, R.id.username, "abc");
		login.login(null);
		assertEquals(app.getString(R.string.username_validate), error(login, R.id.username).toString());
		type(login, R.id.username, "");
		login.login(null);
		assertEquals(app.getString(R.string.username_validate), error(login, R.id.username).toString());
	}

	@Test
	public void forgetFindsTheAccountByEmail() {
		register("forgetter", "forgetter@example.com");
		Forget forget = start(Forget.class);
		type(forget, R.id.email, "nobody@example.com");
		forget.submit(null);
		// An unknown address gives the yonghuweizhuce toast, while a registered one shows the
		// result view.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(app.getString(R.string.yonghuweizhuce), ShadowToast.getTextOfLatestToast());

		type(forget, R.id.email, "forgetter@example.com");
		forget.submit(null);
		waitFor(() -> forget.findViewById(R.id.result).isShown());
	}

	@Test
	public void bangDingBindsTheDeviceAccount() {
		register("takenname", null);
		Config.getAppConfig(app).setUser(new User());
		// An empty stored user makes the start screen register the device account; its next screen
		// is taken and discarded.
		StartAcitivity start = start(StartAcitivity.class);
		nextStarted(start);

		BangDing bind = start(BangDing.class);
		type(bind, R.id.username, "takenname");
		type(bind, R.id.email, "bound@example.com");
		type(bind, R.id.password, "secret1");
		type(bind, R.id.repass, "secret1");
		bind.bangding(null);
		waitFor(() -> error(bind, R.id.username) != null);
		// A taken username is refused with yonghuyizhuce. A free one finishes the screen with the
		// name in the result intent and as the stored username.
		assertEquals(app.getString(R.string.yonghuyizhuce), error(bind, R.id.username).toString());

		type(bind, R.id.username, "boundname");
		bind.bangding(null);
		waitFor(bind::isFinishing);
		assertEquals("boundname", shadowOf(bind).getResultIntent().getStringExtra("username"));
		assertEquals("boundname", Config.getAppConfig(app).getUser().getUsername());
	}

	@Test
	public void mustCompleteSavesNicknameCityAndGender() throws Exception {
		MustCompleteActivity complete = start(MustCompleteActivity.class);
		// The screen registers the device account by itself; waiting for the id makes sure the
		// upload below has a user.
		waitFor(() -> Config.getAppConfig(app).getUserId() != null);

		// an avatar: picked from the gallery, cropped, uploaded through the Qiniu stand-in
		complete.addIcon(null);
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
		Intent pick = shadowOf(complete).getNextStartedActivityForResult().intent;
		shadowOf(complete).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://pic/1")));
		// Written before the crop result is delivered, so the upload finds the file.
		try (FileOutputStream out = new FileOutputStream(new File(complete.getCacheDir(), "cropped"))) {
			out.write(new byte[] { 1, 2, 3 });
		}
		Intent crop = shadowOf(complete).getNextStartedActivityForResult().intent;
		shadowOf(complete).receiveResult(crop, Activity.RESULT_OK, new Intent());
		waitFor(() -> Config.getAppConfig(app).getUser().getHeadImg() != null);

		// a photo from the camera, which writes it to "camera", is what gets cropped
		complete.addIcon(null);
		assertEquals(Uri.fromFile(new File(complete.getCacheDir(), "camera")), takePhoto(complete).getData());
		// Clearing removes the camera intent, so nextStarted after submit returns the main screen.
		shadowOf(complete).clearNextStartedActivities();

		type(complete, R.id.nickname, "Neo");
		type(complete, R.id.city, "Oslo");
		complete.findViewById(R.id.boy).performClick();
		complete.submit(null);
		assertEquals(MainDrawer.class.getName(), nextStarted(complete).getComponent().getClassName());
		User user = Config.getAppConfig(app).getUser();
		assertEquals("Neo", user.getNickname());
		assertEquals("Oslo", user.getCity());
		// The boy option stores gender "0".
		assertEquals("0", user.getGender());
	}
}
