/*
 * Drives the note, comment, like, follow, letter, report, own-space and publishing screens under
 * Robolectric against AppService, then checks both what the views show and what the service
 * returns afterwards. Each test seeds data through the service with the user and note helpers. The
 * user registered last is the app's user, so registration order decides who posts, likes, follows
 * or writes. Screens are built with Robolectric or opened from the intent a previous screen
 * started. Results that arrive later are awaited with waitFor conditions rather than asserted
 * right after a click.
 */
package com.solnelix.android.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.support.v7.widget.ActionMenuView;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quariro.mooding.R;
import com.solnelix.android.AppTest;
import com.solnelix.android.Config;
import com.solnelix.android.adapter.NoteAdapter;
import com.solnelix.android.entity.Chat;
import com.solnelix.android.entity.ChatResultList;
import com.solnelix.android.entity.Comment;
import com.solnelix.android.entity.CommentResultList;
import com.solnelix.android.entity.Note;
import com.solnelix.android.entity.NoteResultList;
import com.solnelix.android.entity.User;
import com.solnelix.android.entity.UserResult;
import com.solnelix.android.entity.UserResultList;
import com.solnelix.android.service.tong.AppService;
import com.solnelix.android.service.tong.ServiceFinished;
import com.solnelix.android.utils.NetImageTools;

/**
 * The application context and the AppService instance obtained from it are shared by every helper
 * and test below.
 */
public class NotesTest extends AppTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private final AppService service = AppService.getInstance(app);

	/** Registers a user with a nickname; it becomes the app's user. */
	private User user(String name, String nickname) {
		// Each user gets the same fixed password; the modifyInfo call that follows edits the
		// profile of the user just registered, so the returned User carries the requested
		// nickname.
		call((ServiceFinished<UserResult> f) -> service.register(name, "secret1", null, f, app));
		return call((ServiceFinished<UserResult> f) -> service.modifyInfo(nickname, null, null, null, "0", "0", null,
				null, null, null, null, "Rome", null, f, app)).getResults();
	}

	/** The app's user posts a note and gets it back from the server. */
	private Note note(String content, String tag) {
		// The author id is read from Config at call time, so the note belongs to whichever user
		// registered last.
		String me = Config.getAppConfig(app).getUserId();
		call((ServiceFinished<Object> f) -> service.postNote("0", me, content, tag, "0", "en", null, f));
		// The first entry of the author's note list is taken as the note just posted.
		return call((ServiceFinished<NoteResultList> f) -> service.getNotes(me, null, null, null, null, null, false, 1,
				app, f)).getResults().get(0);
	}

	/**
	 * Throws ClassCastException if the view is not a TextView, and NullPointerException if the id
	 * is not found in the activity.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void aNoteOpensFromAListWithItsAuthorTextAndComments() throws Exception {
		user("author01", "Ann");
		Note note = note("Hello from the sea", "sea");
		// Ben registers after Ann posts, so Ben becomes the app's user and writes the comment on
		// Ann's note.
		user("reader01", "Ben");
		call((ServiceFinished<Object> f) -> service.postComment(Config.getAppConfig(app).getUserId(), note.getId(),
				"Nice one", f));

		// The tag screen is told which tag to list through the "data" extra.
		NoteTagActivity tag = start(new Intent(app, NoteTagActivity.class).putExtra("data", "sea"));
		ListView list = (ListView) tag.findViewById(R.id.list);
		// The adapter counts one row beyond the notes (aTagListsItsNotes sees a count of 3 for two
		// notes), so a count above 1 means at least one note has loaded.
		waitFor(() -> list.getAdapter().getCount() > 1);
		shadowOf(list).performItemClick(0);
		// The item click only records the started intent; start turns it into the detail activity.
		NoteDetailActivity detail = start(nextStarted(tag));
		ListView comments = (ListView) detail.findViewById(R.id.list);
		waitFor(() -> comments.getAdapter().getCount() > 1);
		assertEquals("Ann", text(detail, R.id.name));
		assertEquals("Hello from the sea", text(detail, R.id.content));
		// The comment is read at position 1, not 0.
		assertEquals("Nice one", ((Comment) comments.getItemAtPosition(1)).getContent());
	}

	private NoteDetailActivity detail(Note note) {
		// The Note travels as the "data" extra, and setup takes the activity through to its
		// resumed state.
		return Robolectric.buildActivity(NoteDetailActivity.class,
				new Intent(app, NoteDetailActivity.class).putExtra("data", note)).setup().get();
	}

	@Test
	public void aCommentIsPostedAndAnEmptyOneRefused() {
		user("author02", "Cid");
		Note note = note("Rain today", null);
		NoteDetailActivity detail = detail(note);
		ListView comments = (ListView) detail.findViewById(R.id.list);
		// Sending with an empty input must neither show a dialog nor post anything; the stored
		// list below holds exactly one comment.
		detail.findViewById(R.id.chat_send).performClick();
		assertNull(ShadowDialog.getLatestDialog());

		((EditText) detail.findViewById(R.id.chat_input)).setText("First!");
		detail.findViewById(R.id.chat_send).performClick();
		waitFor(() -> comments.getAdapter().getCount() > 1);
		assertEquals("1", text(detail, R.id.replynum));
		// The comments are read back from the service in ascending order, so the screen is not the
		// only evidence that the comment was stored.
		List<Comment> stored = call((ServiceFinished<CommentResultList> f) -> service.getComments(null, note.getId(),
				null, "asc", 0, f)).getResults();
		assertEquals(1, stored.size());
		assertEquals("First!", stored.get(0).getContent());
	}

	@Test
	public void theEmoticonDeleteKeyDeletesOneCharacterAndNothingFromAnEmptyInput() {
		user("author12", "Rue");
		NoteDetailActivity detail = detail(note("Fog", null));
		EditText input = (EditText) detail.findViewById(R.id.chat_input);
		// The first call runs on an empty input and must leave it empty without throwing; the
		// second removes only the last of two characters, so "Hi" becomes "H".
		detail.onSelect(0, "");
		input.setText("Hi");
		detail.onSelect(0, "");
		assertEquals("H", input.getText().toString());
	}

	@Test
	public void aNoteIsLikedAndUnliked() {
		user("author03", "Dan");
		Note note = note("Sunny", null);
		// The fan registers after the note is posted, so the fan is the one who clicks like.
		User fan = user("fan03", "Fay");
		NoteDetailActivity detail = detail(note);
		detail.findViewById(R.id.like).performClick();
		waitFor(() -> text(detail, R.id.likeNum).equals("1"));
		assertEquals(fan.getId(), likers(note).get(0).getId());
		// A second click on the same button undoes the like, so the count returns to "0" and the
		// service lists no likers.
		detail.findViewById(R.id.like).performClick();
		waitFor(() -> text(detail, R.id.likeNum).equals("0"));
		assertTrue(likers(note).isEmpty());
	}

	private List<User> likers(Note note) {
		return call((ServiceFinished<UserResultList> f) -> service.getLikes(note.getId(), 1, f)).getResults();
	}

	@Test
	public void aNotesLikersAreListed() throws Exception {
		user("author04", "Eli");
		Note note = note("Windy", null);
		User fan = user("fan04", "Gus");
		// The like is added through the service, not the screen.
		call((ServiceFinished<Object> f) -> service.addLike(fan.getId(), note.getId(), "note", f));
		// The Note object was fetched before the like, so its count is raised by hand to match
		// what the service now holds.
		note.setLikeNum(1);
		NoteDetailActivity detail = detail(note);
		// Clicking the like count opens the screen that lists the likers.
		detail.findViewById(R.id.likeNum).performClick();
		NoteLikeUserActivity likers = start(nextStarted(detail));
		ListView list = (ListView) likers.findViewById(R.id.list);
		waitFor(() -> list.getAdapter().getCount() > 1);
		assertEquals("Gus", ((User) list.getItemAtPosition(0)).getNickname());
	}

	@Test
	public void aTagListsItsNotes() throws Exception {
		user("author05", "Flo");
		note("Waves", "beach");
		// The tag string holds two tags separated by a space, so this note appears under "beach"
		// and under "sky".
		Note note = note("Sand and sky", "beach sky");
		note("Hills", "land");
		NoteDetailActivity detail = detail(note);
		LinearLayout tags = (LinearLayout) detail.findViewById(R.id.tags);
		// The tag views sit at child indexes 2 and 3 of the tags layout: index 3 reads "sky", and
		// index 2 opens the "beach" list.
		assertEquals("sky", ((TextView) tags.getChildAt(3)).getText().toString());
		tags.getChildAt(2).performClick();
		NoteTagActivity tag = start(nextStarted(detail));
		ListView list = (ListView) tag.findViewById(R.id.list);
		waitFor(() -> list.getAdapter().getCount() > 2);
		assertEquals("#beach#", text(tag, R.id.tagname));
		// Newer notes come first, and "Hills", tagged "land", is left out; two notes plus one
		// extra row give the count of 3.
		assertEquals("Sand and sky", ((Note) list.getItemAtPosition(0)).getContent());
		assertEquals("Waves", ((Note) list.getItemAtPosition(1)).getContent());
		assertEquals(3, list.getAdapter().getCount());
	}

	@Test
	public void anotherUsersSpaceIsFollowedAndUnfollowed() {
		User star = user("star06", "Hal");
		// The second user registered becomes the app's user, so the app's user follows the first.
		User me = user("me06", "Ida");
		UserOtherSpace space = Robolectric.buildActivity(UserOtherSpace.class,
				new Intent(app, UserOtherSpace.class).putExtra("data", star)).setup().get();
		waitFor(() -> text(space, R.id.nickname).equals("Hal"));
		View follow = space.findViewById(R.id.dofollow);
		// The follow button is clicked only once it is enabled.
		waitFor(follow::isEnabled);
		follow.performClick();
		// The follow is checked through the service's fan list of the followed user, not only on
		// screen.
		waitFor(() -> fans(star).size() == 1);
		assertEquals(me.getId(), fans(star).get(0).getId());
		follow.performClick();
		waitFor(() -> fans(star).isEmpty());
	}

	@Test
	public void aLocatedUsersSpaceOpensForAViewerWithoutALocation() throws Exception {
		User placed = user("placed06", "Liv");
		// This second modifyInfo call gives the first user a location before the viewer, who has
		// none, registers.
		call((ServiceFinished<UserResult> f) -> service.modifyInfo(null, null, null, null, null, null, "10.75", "59.91",
				null, null, null, null, null, f, app));
		user("unplaced06", "Max");
		UserOtherSpace space = Robolectric.buildActivity(UserOtherSpace.class,
				new Intent(app, UserOtherSpace.class).putExtra("data", placed)).setup().get();
		waitFor(() -> text(space, R.id.nickname).equals("Liv"));
		// Apart from the nickname, nothing is asserted: the test fails only if an exception is
		// thrown while settle runs the remaining work of the screen.
		settle();
	}

	private List<User> fans(User user) {
		return call((ServiceFinished<UserResultList> f) -> service.getFans(user.getId(), 1, f)).getResults();
	}

	@Test
	public void aLetterWithAnEmoticonIsSentAndShownInTheConversation() throws Exception {
		User friend = user("friend09", "Jo");
		user("writer09", "Kim");
		UserOtherSpace space = Robolectric.buildActivity(UserOtherSpace.class,
				new Intent(app, UserOtherSpace.class).putExtra("data", friend)).setup().get();
		// The intent started by toLetter is kept in open so the conversation can be opened again
		// later from the same intent.
		space.toLetter(null);
		Intent open = nextStarted(space);
		Letter letter = start(open);
		((EditText) letter.findViewById(R.id.chat_input)).setText("Hi ");
		letter.findViewById(R.id.chat_expression).performClick();
		PopupWindow faces = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(faces.isShowing());
		View[] grid = new View[1];
		// The one-element array lets the lambda hand the found grid back, because a lambda can
		// only capture effectively final locals.
		waitFor(() -> (grid[0] = find(faces.getContentView(), v -> v instanceof GridView)) != null);
		((GridView) grid[0]).performItemClick(null, 1, 1);
		letter.findViewById(R.id.chat_send).performClick();
		String sent = "Hi " + ExpressionData.imageTags[1];
		waitFor(() -> !chats(friend).isEmpty());
		assertEquals(sent, chats(friend).get(0).getContent());

		// Reopening the letter from the same intent makes the conversation load the sent message,
		// rather than keep it from the first screen.
		letter.finish();
		Letter again = start(open);
		ListView list = (ListView) again.findViewById(R.id.list);
		waitFor(() -> list.getAdapter().getCount() > 1);
		assertEquals(sent, ((Chat) list.getItemAtPosition(1)).getContent());
		TextView row = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.content);
		// The span search starts at index 3, just after "Hi ", and exactly one ImageSpan must
		// cover the emoticon tag.
		assertEquals(1, ((Spanned) row.getText()).getSpans(3, row.length(), ImageSpan.class).length);
	}

	private List<Chat> chats(User friend) {
		return call((ServiceFinished<ChatResultList> f) -> service.getChats(friend.getId(),
				Config.getAppConfig(app).getUserId(), "1", null, 1, f)).getResults();
	}

	@Test
	public void aNoteIsReported() {
		user("author07", "Lee");
		Note note = note("Cheap watches", null);
		user("reader07", "Mo");
		NoteDetailActivity detail = detail(note);
		View[] more = new View[1];
		// The overflow button is the view with id image whose parent is the ActionMenuView of the
		// toolbar.
		waitFor(() -> (more[0] = find(detail.getWindow().getDecorView(),
				v -> v.getId() == R.id.image && v.getParent() instanceof ActionMenuView)) != null);
		more[0].performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView items = (ListView) find(popup.getContentView(), v -> v instanceof ListView);
		// The first entry in the popup menu must be the spam entry.
		assertEquals(app.getString(R.string.spam), items.getAdapter().getItem(0).toString());
		items.performItemClick(null, 0, 0);
		// Item 0 of the dialog is chosen to confirm the report, and the confirmation toast is
		// awaited afterwards.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
		waitFor(() -> app.getString(R.string.spam_done).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void ownNotesListShowsEveryNoteAndALongPressOpensOnlyItsDialog() throws Exception {
		user("author11", "Rae");
		// Twelve notes are posted, and all twelve must reach the adapter's data.
		for (int i = 1; i <= 12; i++)
			note("own note " + i, null);
		NoteUserActivity mine = start(NoteUserActivity.class);
		ListView list = (ListView) mine.findViewById(R.id.list);
		// The list wraps NoteAdapter in a HeaderViewListAdapter because it has a header, so the
		// note data is read from the wrapped adapter.
		NoteAdapter notes = (NoteAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		waitFor(() -> notes.getDatas().getResults().size() == 12);
		// the list's last row, after a promotion row, shows and opens the first note
		TextView last = (TextView) notes.getView(notes.getCount() - 1, null, list).findViewById(R.id.content);
		assertEquals("own note 1", last.getText().toString());
		// List positions are one higher than adapter positions because of the header: the
		// adapter's last row, getCount() - 1, is list position getCount().
		shadowOf(list).performItemClick(notes.getCount());
		assertEquals("own note 1", ((Note) nextStarted(mine).getSerializableExtra("data")).getContent());

		ShadowDialog.reset();
		assertTrue(longPress(list, 0)); // the header: no note, no dialog
		assertNull(ShadowDialog.getLatestDialog());
		// Position 1 is the first note row, so a long press there must show a dialog.
		assertTrue(longPress(list, 1));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		UserMySpace space = start(UserMySpace.class);
		space.findViewById(R.id.myspace_notes).performClick();
		firstRow(space);
		ShadowDialog.reset();
		// In one's own space the notes list must show no dialog on a long press at position 0.
		assertTrue(longPress((ListView) space.findViewById(R.id.list), 0));
		assertNull(ShadowDialog.getLatestDialog());
	}

	private static boolean longPress(ListView list, int position) {
		// The listener is called directly with a null view and the row id from the list, and its
		// return value is handed back.
		return list.getOnItemLongClickListener().onItemLongClick(list, null, position, list.getItemIdAtPosition(position));
	}

	/** The first view in a tree that matches. */
	private static View find(View view, Predicate<View> match) {
		// A depth-first search that visits a parent before its children; the root itself is
		// returned if it matches, and null if no view matches.
		if (match.test(view))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), match);
				if (found != null)
					return found;
			}
		return null;
	}

	@Test
	public void ownSpaceShowsProfilePostsFansAndFollowsAndEditsTheExtraProfile() throws Exception {
		User fan = user("fan08", "Nia");
		User star = user("star08", "Oz");
		User me = user("me08", "Pat");
		note("My first note", null);
		// The first user follows the app's user, and the app's user follows the second, so the
		// fans and follows tabs each hold one person.
		call((ServiceFinished<Object> f) -> service.postAttention(fan.getId(), me.getId(), f));
		call((ServiceFinished<Object> f) -> service.postAttention(me.getId(), star.getId(), f));

		MainDrawer main = start(MainDrawer.class);
		((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 6, 6);
		UserMySpace space = start(nextStarted(main));
		assertEquals("Pat", text(space, R.id.myspace_nickname));
		assertEquals("My first note", ((Note) firstRow(space)).getContent());
		space.findViewById(R.id.myspace_fans).performClick();
		assertEquals("Nia", ((User) firstRow(space)).getNickname());
		space.findViewById(R.id.myspace_follow).performClick();
		assertEquals("Oz", ((User) firstRow(space)).getNickname());

		space.findViewById(R.id.myspace_profile).performClick();
		// The main looper is idled so the profile tab is shown before its add button is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		space.findViewById(R.id.addProfile).performClick();
		// The edit screen is started for a result, so its result is delivered back by hand with
		// receiveResult below.
		Intent edit = shadowOf(space).getNextStartedActivityForResult().intent;
		ProfileActivity profile = start(edit);
		// addProfile adds an empty key and value row to the panel, and the new row is read at
		// child index 1.
		profile.addProfile(null);
		LinearLayout panel = (LinearLayout) profile.findViewById(R.id.panel);
		LinearLayout row = (LinearLayout) panel.getChildAt(1);
		((EditText) row.findViewById(R.id.key)).setText("Height");
		((EditText) row.findViewById(R.id.value)).setText("180");
		// Menu item 0 saves the profile, and the screen finishes once the save is done.
		shadowOf(profile).clickMenuItem(0);
		waitFor(profile::isFinishing);
		shadowOf(space).receiveResult(edit, shadowOf(profile).getResultCode(), shadowOf(profile).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = (GridView) space.findViewById(R.id.panel);
		Map<?, ?> entry = (Map<?, ?>) grid.getAdapter().getItem(0);
		assertEquals("Height", entry.get("key"));
		assertEquals("180", entry.get("value"));
		// The extra profile is stored on the app's user as a JSON array of key and value objects.
		assertEquals("[{\"key\":\"Height\",\"value\":\"180\"}]", Config.getAppConfig(app).getUser().getExtra());
	}

	/** Waits for the first row of the list shown in one's own space. */
	private static Object firstRow(UserMySpace space) {
		// The looper is idled first so that a tab switch triggered by a click is applied before
		// the list is searched.
		shadowOf(Looper.getMainLooper()).idle();
		ListView[] list = new ListView[1];
		// The list may be absent or have no adapter until the tab is built, so each is checked
		// before the count; a count above 1 is taken as the first data row being present.
		waitFor(() -> (list[0] = (ListView) space.findViewById(R.id.list)) != null
				&& list[0].getAdapter() != null && list[0].getAdapter().getCount() > 1);
		return list[0].getItemAtPosition(0);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes the cropped picture that the screens show
	public void aReadingLinkAndAnAdvertisementArePostedWithAnUploadedPicture() throws Exception {
		User me = user("writer10", "Quinn");
		PubReadActivity read = start(PubReadActivity.class);
		((EditText) read.findViewById(R.id.pt_content)).setText("A good read");
		((EditText) read.findViewById(R.id.url)).setText("http://example.com/read");
		byte[] picture = picture(Color.RED);
		// showImage opens the picture dialog that pick expects to be open.
		read.showImage(null);
		pick(read, picture);
		shadowOf(read).clickMenuItem(0);
		waitFor(read::isFinishing);
		// The reading is fetched with note type "2", and the advertisement below with type "3".
		Note reading = posted(me, "2");
		// The screen joins its fields with "||", which becomes the stored note content.
		assertEquals("A good read||http://example.com/read", reading.getContent());
		// The uploaded picture is compared byte for byte with the PNG written for the crop.
		assertArrayEquals(picture, download(reading.getPicture()));

		PubAdActivity ad = start(PubAdActivity.class);
		((EditText) ad.findViewById(R.id.pt_content)).setText("Fresh bread");
		((EditText) ad.findViewById(R.id.url)).setText("http://example.com/bread");
		((EditText) ad.findViewById(R.id.tel)).setText("5551234");
		picture = picture(Color.BLUE);
		ad.showImage(null);
		pick(ad, picture);
		shadowOf(ad).clickMenuItem(0);
		// The advertisement screen confirms with an alert dialog; the test waits for its expected
		// title and then presses the positive button.
		waitFor(() -> "提交成功".contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(ad::isFinishing);
		Note advert = posted(me, "3");
		assertEquals("Fresh bread||http://example.com/bread||5551234", advert.getContent());
		assertArrayEquals(picture, download(advert.getPicture()));
	}

	@Test
	public void aPhotoTakenWithTheCameraIsCropped() throws Exception {
		PubReadActivity read = start(PubReadActivity.class);
		read.showImage(null);
		// The camera is asked to write its photo to a file named "camera" in the screen's cache
		// directory.
		assertEquals(Uri.fromFile(new File(read.getCacheDir(), "camera")), takePhoto(read).getData());
		PubAdActivity ad = start(PubAdActivity.class);
		ad.showImage(null);
		assertEquals(Uri.fromFile(new File(ad.getCacheDir(), "camera")), takePhoto(ad).getData());
	}

	/** Picks a picture from the gallery for the screen (whose picture dialog is open) and crops it. */
	private static void pick(Activity screen, byte[] picture) throws Exception {
		// Item 1 of the picture dialog opens the gallery.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
		Intent gallery = shadowOf(screen).getNextStartedActivityForResult().intent;
		shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://pic/1")));
		// The bytes are written to the "cropped" cache file before the crop result arrives, so the
		// screen finds the picture there when it handles the result.
		try (FileOutputStream out = new FileOutputStream(new File(screen.getCacheDir(), "cropped"))) {
			out.write(picture);
		}
		Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
		shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent());
	}

	/** A small PNG of one colour. */
	private static byte[] picture(int color) {
		// A 4 by 4 ARGB_8888 bitmap filled with one colour keeps each PNG small and different for
		// each colour; PNG is lossless, so the quality of 100 has no effect.
		Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	private Note posted(User user, String type) {
		// The note type is the third argument to getNotes, and the first entry of the list is
		// taken as the note just posted.
		return call((ServiceFinished<NoteResultList> f) -> service.getNotes(user.getId(), null, type, null, null, null,
				false, 1, app, f)).getResults().get(0);
	}

	private static byte[] download(String picture) throws Exception {
		// NetImageTools.getRealUrl turns the stored picture value into a URL, and the whole
		// response body is read into memory.
		try (InputStream in = new URL(NetImageTools.getRealUrl(picture)).openStream()) {
			return in.readAllBytes();
		}
	}
}
