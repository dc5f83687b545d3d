/*
 * Covers letters, JPush deliveries, random chat, unlocking likers, the reading page and events
 * under Robolectric. Other accounts and their actions are set up by calling the server's REST
 * endpoints directly through call, with the results field parsed by fastjson, while me also stores
 * the account in Config as the app's current user. Pushes the server queued for a user are fed
 * back in as JPush broadcasts by pushMessage, so a test can play the other side of a conversation
 * and watch how the app reacts. Screens are built through ActivityController when a test has to
 * pause, stop or resume them, and mainWith hosts a single page fragment inside the main drawer.
 */
package com.solnelix.android.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.quariro.mooding.R;
import com.solnelix.android.AppTest;
import com.solnelix.android.Config;
import com.solnelix.android.adapter.ReadNoteAdapter;
import com.solnelix.android.entity.Chat;
import com.solnelix.android.entity.Event;
import com.solnelix.android.entity.LikeUser;
import com.solnelix.android.entity.Note;
import com.solnelix.android.entity.User;
import com.solnelix.android.net.RestApi;
import com.solnelix.android.service.tong.PointService;

/** Letters, pushes, random chat, likes, reading and events, against the replacement server. */
public class MessagingTest extends AppTest {
	/**
	 * Application context used for Config, broadcasts, notifications and the intents that start
	 * screens.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	/** Calls the server as another client would and returns the reply's results. */
	private static Object call(String endpoint, String... params) {
		// params alternate name and value, and only values are URL-encoded; call("getNotes",
		// "userId", "7") asks for getNotes?&userId=7, and an odd count reads past the end of the
		// array.
		StringBuilder query = new StringBuilder(endpoint).append('?');
		for (int i = 0; i < params.length; i += 2)
			query.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], StandardCharsets.UTF_8));
		// RestApi.getUrl builds the full url from the endpoint and query; the reply's results
		// field comes back as a fastjson value, such as a JSONObject or JSONArray, or null when it
		// is absent.
		try (InputStream in = new URL(RestApi.getUrl(query.toString())).openStream()) {
			return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).get("results");
		} catch (Exception e) {
			// Any network or parse failure fails the test with the cause wrapped.
			throw new RuntimeException(e);
		}
	}

	/** A new account with a nickname and a gender. */
	private static User user(String name) {
		// Registers with name as username, then sets the nickname to name and gender 1, and maps
		// that reply onto User, so the returned user carries the server's id.
		String id = JSON.parseObject(call("registerV2", "username", name, "password", "secret1").toString()).getString("id");
		return JSON.parseObject(call("modifyInfo", "userId", id, "nickname", name, "gender", "1").toString(), User.class);
	}

	/** A new account, stored as the app's user. */
	private User me(String name) {
		User me = user(name);
		// Once stored in Config, this account is the current user for the screens started
		// afterwards.
		Config.getAppConfig(app).setUser(me);
		return me;
	}

	/** Delivers an intent of the JPush client to the app's receivers. */
	private void push(Intent intent) {
		// Using the package name as category and as target package limits the broadcast to this
		// app's receivers.
		app.sendBroadcast(intent.addCategory(app.getPackageName()).setPackage(app.getPackageName()));
	}

	private void pushMessage(String json) {
		// json becomes the extra of a received-message action, the form in which the server's
		// queued pushes are fed in.
		push(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_EXTRA, json));
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The row view of position in a list. */
	private static View row(AbsListView list, int position) {
		// Passes no convertView, so each call builds a fresh view from the adapter's current data
		// rather than reading what is laid out.
		return list.getAdapter().getView(position, null, list);
	}

	private static void click(AbsListView list, int position) {
		// Uses a fresh row as the clicked view and the position as its id.
		list.performItemClick(row(list, position), position, position);
	}

	/** Presses the latest dialog's positive button (its listener runs from the main looper). */
	private static void clickLatestDialog() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The main screen showing page. */
	private static ActivityController<MainDrawer> mainWith(Fragment page) {
		// setup runs create, start and resume; commitNow swaps the page in at once, so the page's
		// view exists when this returns.
		ActivityController<MainDrawer> main = Robolectric.buildActivity(MainDrawer.class).setup();
		main.get().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, page).commitNow();
		return main;
	}

	@Test
	public void lettersPageCountsUnreadLettersAndOpeningOneClearsItsCount() {
		User me = me("letA"), b = user("letB");
		// b writes both letters to me on the server, so both are unread on my side.
		call("postChatV3", "oneId", b.getId(), "twoId", me.getId(), "content", "hi");
		call("postChatV3", "oneId", b.getId(), "twoId", me.getId(), "content", "are you there");
		FragmentLetter page = new FragmentLetter();
		ActivityController<MainDrawer> main = mainWith(page);
		AbsListView list = (AbsListView) page.getView().findViewById(R.id.list);
		// The page must show a row and count two unread letters from b.
		waitFor(() -> list.getAdapter().getCount() > 1 && FragmentLetter.getUnreadCount(b.getId()) == 2);
		assertEquals("letB", text(row(list, 0), R.id.nikename));
		assertEquals("are you there", text(row(list, 0), R.id.message));
		// Row 0 shows b's latest letter and the unread count as text.
		assertEquals("2", text(row(list, 0), R.id.unread));

		click(list, 0);
		Intent open = nextStarted(main.get());
		// Clicking the row starts the conversation with b as the serialized data extra.
		assertEquals(b.getId(), ((User) open.getSerializableExtra("data")).getId());
		// as Android 14 does, a receiver registered without an export flag is refused
		System.setProperty("robolectric.validateReceiverExportFlags", "true");
		try {
			// The whole conversation lifecycle runs with the property set, which makes it fail on
			// a receiver registered without an export flag; the finally clears the property for
			// later tests.
			Robolectric.buildActivity(Letter.class, open).setup().pause().stop().destroy();
		} finally {
			System.clearProperty("robolectric.validateReceiverExportFlags");
		}
		// Pausing and resuming rebinds the list; the opened conversation's count must then be
		// hidden, and the server must report no unread members.
		main.pause().resume();
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.unread).getVisibility());
		waitFor(() -> ((JSONArray) call("user/getChatMembersOfNotRead", "userId", me.getId())).isEmpty());
	}

	@Test
	public void pictureAndVoiceLettersAreSeenByBothUsersAndTheVoicePlays() throws Exception {
		User me = me("fileA"), b = user("fileB");
		File png = new File(app.getCacheDir(), "letter.png"), voice = new File(app.getCacheDir(), "letter.amr");
		ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", png);
		// The voice file holds three bytes, compared byte for byte after the download below.
		Files.write(voice.toPath(), new byte[] { 1, 2, 3 });
		Letter letter = start(new Intent(app, Letter.class).putExtra("data", b));
		ListView list = (ListView) letter.findViewById(R.id.list);
		// The picture row is checked after type 1 and the voice download after type 2.
		letter.sendFile(png.getPath(), "1");
		// Position 0 is not a letter, so the first letter sits at position 1.
		waitFor(() -> list.getCount() > 1);
		showsThePicture((ImageView) row(list, 1).findViewById(R.id.image));
		letter.sendFile(voice.getPath(), "2");
		waitFor(() -> list.getCount() > 2);

		// The voice letter's content is a url the server serves, and its download must return the
		// three bytes sent.
		String url = ((Chat) list.getItemAtPosition(2)).getContent();
		try (InputStream in = new URL(url).openStream()) {
			assertArrayEquals(new byte[] { 1, 2, 3 }, in.readAllBytes());
		}
		// a file picker answers with a content uri
		Uri picked = Uri.parse("content://files.test/document/1");
		shadowOf(letter.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(new byte[] { 4, 5 }));
		letter.findViewById(R.id.chat_file).performClick();
		// The file button's chooser is answered with the registered content uri, and its two bytes
		// must arrive on the server.
		shadowOf(letter).receiveResult(shadowOf(letter).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
		waitFor(() -> list.getCount() > 3);
		try (InputStream in = new URL(((Chat) list.getItemAtPosition(3)).getContent()).openStream()) {
			assertArrayEquals(new byte[] { 4, 5 }, in.readAllBytes());
		}
		// the camera writes its picture to the file it is given, which goes to the crop
		letter.findViewById(R.id.chat_captrue).performClick();
		// An empty camera reply leads to a crop request for the cache file named camera.
		shadowOf(letter).receiveResult(shadowOf(letter).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
		assertEquals(Uri.fromFile(new File(letter.getCacheDir(), "camera")), shadowOf(letter).getNextStartedActivity().getData());
		// Gives the voice url a duration of 1000 ms with no preparation delay, so two idle seconds
		// play it to the end and stop the animation.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));
		ImageView play = (ImageView) row(list, 2).findViewById(R.id.image);
		play.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(((AnimationDrawable) play.getDrawable()).isRunning());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // played to its end
		assertFalse(((AnimationDrawable) play.getDrawable()).isRunning());

		// Switching the current user to b and opening the conversation with me checks the picture
		// from the other side.
		Config.getAppConfig(app).setUser(b);
		ListView theirs = (ListView) start(new Intent(app, Letter.class).putExtra("data", me)).findViewById(R.id.list);
		waitFor(() -> theirs.getCount() > 2);
		showsThePicture((ImageView) row(theirs, 1).findViewById(R.id.image));
	}

	@Test
	public void aReopenedConversationShowsItsOldestLetterAtTheTop() throws Exception {
		User me = me("orderA"), b = user("orderB");
		// me writes first and b replies, so after reopening position 1 holds first and position 2
		// holds second.
		call("postChatV3", "oneId", me.getId(), "twoId", b.getId(), "content", "first");
		call("postChatV3", "oneId", b.getId(), "twoId", me.getId(), "content", "second");
		ListView list = (ListView) start(new Intent(app, Letter.class).putExtra("data", b)).findViewById(R.id.list);
		waitFor(() -> list.getCount() > 2);
		assertEquals("first", ((Chat) list.getItemAtPosition(1)).getContent());
		assertEquals("second", ((Chat) list.getItemAtPosition(2)).getContent());
	}

	@Test
	public void aConversationShowsOnlyItsPartnersLettersAndItsDeleteKeyDeletes() throws InterruptedException {
		User me = me("twoA"), x = user("twoX"), z = user("twoZ");
		// X's conversation is stopped but kept alive while Z's is on screen, so a letter that
		// reached both would show in xs.
		ActivityController<Letter> withX = Robolectric.buildActivity(Letter.class, new Intent(app, Letter.class).putExtra("data", x)).setup();
		ListView xs = (ListView) withX.get().findViewById(R.id.list);
		withX.pause().stop();
		ActivityController<Letter> withZ = Robolectric.buildActivity(Letter.class, new Intent(app, Letter.class).putExtra("data", z)).setup();
		ListView zs = (ListView) withZ.get().findViewById(R.id.list);
		settle();
		// Counts are taken after settling, so any later growth comes only from the push.
		int count = xs.getCount(), zCount = zs.getCount();
		call("postChatV3", "oneId", z.getId(), "twoId", me.getId(), "content", "from Z");
		// The first push queued for me carries Z's letter, and only Z's list may grow from it.
		pushMessage(server.pushes(me.getId()).get(0));
		waitFor(() -> zs.getCount() > zCount);
		assertEquals("from Z", ((Chat) zs.getItemAtPosition(zCount)).getContent());
		assertEquals(count, xs.getCount());
		// back in the conversation with X, a letter from Z is notified
		withZ.pause().stop().destroy();
		// With Z's screen destroyed and X's back on top, Z's next letter must become a
		// notification tagged with Z's id instead of a row in X's list.
		withX.restart().resume();
		call("postChatV3", "oneId", z.getId(), "twoId", me.getId(), "content", "again");
		pushMessage(server.pushes(me.getId()).get(1));
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(manager).getNotification(z.getId(), 5) != null);
		assertEquals(count, xs.getCount());

		EditText input = (EditText) withX.get().findViewById(R.id.chat_input);
		input.setText("ab");
		// The [del] key removes one character from the end of the input, so ab becomes a.
		withX.get().onSelect(0, "[del]");
		assertEquals("a", input.getText().toString());
	}

	@Test
	public void eachPushMessageShowsItsNotificationOrCountsTheLetter() {
		User me = me("pushA"), b = user("pushB");
		call("postAttention", "aid", b.getId(), "bid", me.getId()); // ACTION_FOLLOW_ME
		call("postAttention", "aid", me.getId(), "bid", b.getId());
		call("postNoteV2", "userId", b.getId(), "content", "news"); // ACTION_FOLLOW_POST
		call("postNoteV2", "userId", me.getId(), "content", "mine");
		String noteId = ((JSONArray) call("getNotes", "userId", me.getId())).getJSONObject(0).getString("id");
		call("postCommentV2", "userId", b.getId(), "noteId", noteId, "content", "nice"); // ACTION_MYPOST_COMMENT
		call("postChatV3", "oneId", b.getId(), "twoId", me.getId(), "content", "a letter"); // ACTION_LETTER
		// The four pushes come from the four commented calls; the other two only set up my follow
		// of b and the note being commented on.
		assertEquals(4, server.pushes(me.getId()).size());

		for (String json : server.pushes(me.getId()))
			pushMessage(json);
		// the random chat's, while the chat is not on screen
		pushMessage("{\"action\":\"ACTION_CHAT\",\"bundle\":{\"receUserId\":\"" + me.getId() + "\",\"userId\":\""
				+ b.getId() + "\",\"nickname\":\"pushB\",\"headImg\":\"\",\"content\":\"psst\",\"contentType\":\"0\"}}");
		pushMessage("{\"action\":\"ACTION_CHAT_CLOSE\",\"bundle\":{\"userId\":\"" + b.getId() + "\"}}");
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(manager).getNotification(2) != null && shadowOf(manager).getNotification(3) != null);
		// The letter notification is found with b's id as tag; its title is the nickname followed
		// by the message string, and its intent carries b.
		Notification letter = shadowOf(manager).getNotification(b.getId(), 5);
		assertEquals("pushB" + app.getString(R.string.notifacation_message),
				letter.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(b.getId(), ((User) shadowOf(letter.contentIntent).getSavedIntent().getSerializableExtra("data")).getId());
		// The letter push also counts one unread letter for b.
		assertEquals(1, FragmentLetter.getUnreadCount(b.getId()));
		// Each of the other deliveries must have posted a notification under one of these fixed
		// ids.
		for (int id : new int[] { 2, 3, 4, 6 })
			assertNotNull(shadowOf(manager).getNotification(id));
		for (Notification notification : shadowOf(manager).getAllNotifications()) {
			assertNotNull(notification.getChannelId()); // from API 26 none is shown without a channel
			assertTrue(shadowOf(notification.contentIntent).isImmutable()); // API 31 needs a mutability flag
		}
		// With the chat not on screen, the message shows as a toast prefixed by the fourth entry
		// of planets_array and is still added to SuijiData.data.
		assertEquals(app.getResources().getStringArray(R.array.planets_array)[3] + ":psst", ShadowToast.getTextOfLatestToast());
		assertEquals("psst", SuijiData.data.getLast().getContent());
	}

	@Test
	public void randomChatJoinsTwoUsersExchangesMessagesAndCloses() throws InterruptedException {
		User me = me("chatA"), b = user("chatB");
		// the JPush registration id reaches the receiver, which stores it as the account's openid
		push(new Intent(JPushInterface.ACTION_REGISTRATION_ID).putExtra(JPushInterface.EXTRA_REGISTRATION_ID, "reg-chatA"));
		waitFor(() -> "reg-chatA".equals(Config.getAppConfig(app).getUser().getOpenid()));
		// b joins the talk on the server, so a partner is waiting when connect is pressed.
		call("joinTalk", "userId", b.getId());

		// the screen's first replies wait for the main thread while a collection runs
		ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class).create().start();
		Thread.sleep(1000);
		System.gc();
		Button connect = (Button) chat.get().findViewById(R.id.lianjie);
		waitFor(connect::isEnabled);
		chat.resume();
		connect.performClick();
		// Once connected the button reads close, and after closing it reads the lianjie string
		// again.
		waitFor(() -> app.getString(R.string.close).equals(connect.getText().toString()));

		EditText input = (EditText) chat.get().findViewById(R.id.chat_input);
		input.setText("hello B!");
		((FragmentChat) chat.get().getSupportFragmentManager().findFragmentById(R.id.msg_content)).onSelect(0, "[del]");
		// [del] drops the trailing exclamation mark.
		assertEquals("hello B", input.getText().toString());
		chat.get().findViewById(R.id.chat_send).performClick();
		// The sent message reaches the server as a push for b.
		waitFor(() -> server.pushes(b.getId()).stream().anyMatch(p -> p.contains("hello B")));
		call("postChatV2", "uid", b.getId(), "toUid", me.getId(), "content", "hello A");
		// b's reply arrives as my first queued push and must end up last in SuijiData.data.
		pushMessage(server.pushes(me.getId()).get(0));
		waitFor(() -> "hello A".equals(SuijiData.data.getLast().getContent()));

		connect.performClick();
		waitFor(() -> app.getString(R.string.lianjie).equals(connect.getText().toString()));
		// After closing, the server has b in no talk, and b's second push is the close action.
		assertNull(call("checkOnTalk", "userId", b.getId()));
		assertTrue(server.pushes(b.getId()).get(1).contains("ACTION_CHAT_CLOSE"));
		input.setText("bye");
		chat.get().findViewById(R.id.chat_send).performClick();
		// Sending after the close shows the notmatch toast instead of sending.
		assertEquals(app.getString(R.string.notmatch), ShadowToast.getTextOfLatestToast());
		chat.pause().stop().destroy();
	}

	@Test
	public void randomChatRebuiltKeepsOneReceiverAndLeftWithARequestPendingStaysQuiet() throws InterruptedException {
		me("leaveA");
		ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class).setup();
		settle();
		FragmentManager fm = chat.get().getSupportFragmentManager();
		Fragment page = fm.findFragmentById(R.id.msg_content);
		// Detaching and attaching rebuilds the fragment's view; the count shows the receiver for
		// SUIJI_CHAT_RECEIVED_ACTION is registered once, not once per view.
		fm.beginTransaction().detach(page).commitNow();
		fm.beginTransaction().attach(page).commitNow();
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.filter(r -> r.intentFilter.hasAction(FragmentChat.SUIJI_CHAT_RECEIVED_ACTION)).count());
		settle();
		// Refresh issues a request that is still pending when the page is removed on the next
		// line.
		chat.get().findViewById(R.id.refresh).performClick();
		fm.beginTransaction().remove(page).commitNow();
		settle(); // the talk count comes after the page has gone
	}

	@Test
	public void aRegistrationIdBeforeAnyUserIsStoredSignsTheDeviceInWithIt() {
		// No me call here, so the id arrives while no user is stored; afterwards a user with that
		// openid and an id must exist.
		push(new Intent(JPushInterface.ACTION_REGISTRATION_ID).putExtra(JPushInterface.EXTRA_REGISTRATION_ID, "reg-first"));
		waitFor(() -> "reg-first".equals(Config.getAppConfig(app).getUser().getOpenid()));
		assertNotNull(Config.getAppConfig(app).getUserId());
	}

	@Test
	public void unlockingALikerSpendsItsPointsOrSendsToEarnThem() throws Exception {
		User me = me("likeA"), b = user("likeB");
		// b likes me, so the likers list opened with data 1 shows b with the mengban view visible.
		call("addLike", "userId", b.getId(), "targetId", me.getId());
		LikeUsersActivity likes = start(new Intent(app, LikeUsersActivity.class).putExtra("data", 1));
		AbsListView list = (AbsListView) likes.findViewById(R.id.list);
		waitFor(() -> list.getAdapter().getCount() > 1);
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.mengban).getVisibility());

		// Before any points are earned, confirming both dialogs starts PointsActivity.
		click(list, 0);
		clickLatestDialog();
		clickLatestDialog();
		assertEquals(PointsActivity.class.getName(), nextStarted(likes).getComponent().getClassName());

		for (int i = 0; i < 20; i++)
			call("postNoteV2", "userId", me.getId(), "content", "note " + i);
		new PointService().refreshPoint(app);
		waitFor(() -> Config.getAppConfig(app).getUser().getPoint() == 100);
		// Now a single confirmation spends all 100 points, marks the liker read and shows the
		// nickname.
		click(list, 0);
		clickLatestDialog();
		waitFor(() -> Config.getAppConfig(app).getUser().getPoint() == 0);
		assertTrue(((LikeUser) list.getAdapter().getItem(0)).getReaded());
		assertEquals("likeB", text(row(list, 0), R.id.nikename));
	}

	@Test
	public void readingPageListsLinksAndOpensOne() {
		User me = me("readA");
		// A type 2 note in the app's language; content is a name and a link joined by ||, which
		// the page shows as the name and hands to WebClient as two extras.
		call("postNoteV2", "userId", me.getId(), "type", "2", "language", Config.getAppConfig(app).loadLanguage(),
				"content", "Paper||http://example.test/paper");
		ReadActivity read = start(ReadActivity.class);
		AbsListView grid = (AbsListView) read.findViewById(R.id.list);
		waitFor(() -> grid.getAdapter().getCount() > 0);
		assertEquals("Paper", text(row(grid, 0), R.id.name));

		click(grid, 0);
		Intent web = nextStarted(read);
		assertEquals(WebClient.class.getName(), web.getComponent().getClassName());
		assertEquals("http://example.test/paper", web.getStringExtra("data"));
		assertEquals("Paper", web.getStringExtra("name"));

		// A fresh ReadNoteAdapter on its own ListView checks the long-press listener that
		// setSimpleListener installs.
		ReadNoteAdapter menu = new ReadNoteAdapter(read);
		menu.addItems(List.of((Note) grid.getAdapter().getItem(0)));
		ListView list = new ListView(read);
		list.setAdapter(menu);
		menu.setSimpleListener(list);
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0)); // no click follows its menu
	}

	@Test
	public void eventsPageListsEventsAndDeletesOne() {
		User me = me("evA"), b = user("evB");
		call("postAttention", "aid", b.getId(), "bid", me.getId());
		call("postNoteV2", "userId", me.getId(), "content", "mine");
		String noteId = ((JSONArray) call("getNotes", "userId", me.getId())).getJSONObject(0).getString("id");
		call("addLike", "userId", b.getId(), "targetId", noteId);
		FragmentEvent page = new FragmentEvent();
		mainWith(page);
		AbsListView list = (AbsListView) page.getView().findViewById(R.id.list);
		// b's follow and like give two events, and the adapter counts one row more: 3 rows now, 2
		// after a delete while the server reports 1.
		waitFor(() -> list.getAdapter().getCount() == 3);
		// The like, made last, is row 0 and the follow row 1.
		assertEquals(app.getString(R.string.event_belike, "evB"), text(row(list, 0), R.id.content));
		assertEquals(app.getString(R.string.event_beatt, "evB"), text(row(list, 1), R.id.content));

		// Deleting row 0 removes the like both from the list and on the server.
		row(list, 0).findViewById(R.id.delete).performClick();
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals(app.getString(R.string.event_beatt, "evB"), text(row(list, 0), R.id.content));
		assertEquals(1, ((JSONArray) call("getEvents", "userId", me.getId())).size());

		View reused = row(list, 0);
		((Event) list.getAdapter().getItem(0)).setTargetType(60); // a type that writes no content line
		// Rebinding a row that showed the follow line must clear it to empty instead of keeping
		// the old text.
		assertEquals("", text(list.getAdapter().getView(0, reused, list), R.id.content));
	}
}
