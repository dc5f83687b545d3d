package com.solnelix.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.function.Consumer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quariro.mooding.R;
import com.solnelix.android.AppTest;
import com.solnelix.android.Config;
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

public class NotesTest extends AppTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private final AppService service = AppService.getInstance(app);

	/** Runs one call of the app's service and returns its result. */
	private static <T> T call(Consumer<ServiceFinished<T>> request) {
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

	/** Registers a user with a nickname; it becomes the app's user. */
	private User user(String name, String nickname) {
		call((ServiceFinished<UserResult> f) -> service.register(name, "secret1", null, f, app));
		return call((ServiceFinished<UserResult> f) -> service.modifyInfo(nickname, null, null, null, "0", "0", null,
				null, null, null, null, "Rome", null, f, app)).getResults();
	}

	/** The app's user posts a note and gets it back from the server. */
	private Note note(String content, String tag) {
		String me = Config.getAppConfig(app).getUserId();
		call((ServiceFinished<Object> f) -> service.postNote("0", me, content, tag, "0", "en", null, f));
		return call((ServiceFinished<NoteResultList> f) -> service.getNotes(me, null, null, null, null, null, false, 1,
				app, f)).getResults().get(0);
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void aNoteOpensFromAListWithItsAuthorTextAndComments() throws Exception {
		user("author01", "Ann");
		Note note = note("Hello from the sea", "sea");
		user("reader01", "Ben");
		call((ServiceFinished<Object> f) -> service.postComment(Config.getAppConfig(app).getUserId(), note.getId(),
				"Nice one", f));

		NoteTagActivity tag = start(new Intent(app, NoteTagActivity.class).putExtra("data", "sea"));
		ListView list = (ListView) tag.findViewById(R.id.list);
		waitFor(() -> list.getAdapter().getCount() > 1);
		shadowOf(list).performItemClick(0);
		NoteDetailActivity detail = start(nextStarted(tag));
		ListView comments = (ListView) detail.findViewById(R.id.list);
		waitFor(() -> comments.getAdapter().getCount() > 1);
		assertEquals("Ann", text(detail, R.id.name));
		assertEquals("Hello from the sea", text(detail, R.id.content));
		assertEquals("Nice one", ((Comment) comments.getItemAtPosition(1)).getContent());
	}

	private NoteDetailActivity detail(Note note) {
		return Robolectric.buildActivity(NoteDetailActivity.class,
				new Intent(app, NoteDetailActivity.class).putExtra("data", note)).setup().get();
	}

	@Test
	public void aCommentIsPostedAndAnEmptyOneRefused() {
		user("author02", "Cid");
		Note note = note("Rain today", null);
		NoteDetailActivity detail = detail(note);
		ListView comments = (ListView) detail.findViewById(R.id.list);
		detail.findViewById(R.id.chat_send).performClick();
		assertNull(ShadowDialog.getLatestDialog());

		((EditText) detail.findViewById(R.id.chat_input)).setText("First!");
		detail.findViewById(R.id.chat_send).performClick();
		waitFor(() -> comments.getAdapter().getCount() > 1);
		assertEquals("1", text(detail, R.id.replynum));
		List<Comment> stored = call((ServiceFinished<CommentResultList> f) -> service.getComments(null, note.getId(),
				null, "asc", 0, f)).getResults();
		assertEquals(1, stored.size());
		assertEquals("First!", stored.get(0).getContent());
	}

	@Test
	public void aNoteIsLikedAndUnliked() {
		user("author03", "Dan");
		Note note = note("Sunny", null);
		User fan = user("fan03", "Fay");
		NoteDetailActivity detail = detail(note);
		detail.findViewById(R.id.like).performClick();
		waitFor(() -> text(detail, R.id.likeNum).equals("1"));
		assertEquals(fan.getId(), likers(note).get(0).getId());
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
		call((ServiceFinished<Object> f) -> service.addLike(fan.getId(), note.getId(), "note", f));
		note.setLikeNum(1);
		NoteDetailActivity detail = detail(note);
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
		Note note = note("Sand and sky", "beach sky");
		note("Hills", "land");
		NoteDetailActivity detail = detail(note);
		LinearLayout tags = (LinearLayout) detail.findViewById(R.id.tags);
		assertEquals("sky", ((TextView) tags.getChildAt(3)).getText().toString());
		tags.getChildAt(2).performClick();
		NoteTagActivity tag = start(nextStarted(detail));
		ListView list = (ListView) tag.findViewById(R.id.list);
		waitFor(() -> list.getAdapter().getCount() > 2);
		assertEquals("#beach#", text(tag, R.id.tagname));
		assertEquals("Sand and sky", ((Note) list.getItemAtPosition(0)).getContent());
		assertEquals("Waves", ((Note) list.getItemAtPosition(1)).getContent());
		assertEquals(3, list.getAdapter().getCount());
	}

	@Test
	public void anotherUsersSpaceIsFollowedAndUnfollowed() {
		User star = user("star06", "Hal");
		User me = user("me06", "Ida");
		UserOtherSpace space = Robolectric.buildActivity(UserOtherSpace.class,
				new Intent(app, UserOtherSpace.class).putExtra("data", star)).setup().get();
		waitFor(() -> text(space, R.id.nickname).equals("Hal"));
		View follow = space.findViewById(R.id.dofollow);
		waitFor(follow::isEnabled);
		follow.performClick();
		waitFor(() -> fans(star).size() == 1);
		assertEquals(me.getId(), fans(star).get(0).getId());
		follow.performClick();
		waitFor(() -> fans(star).isEmpty());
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
		space.toLetter(null);
		Intent open = nextStarted(space);
		Letter letter = start(open);
		((EditText) letter.findViewById(R.id.chat_input)).setText("Hi ");
		letter.findViewById(R.id.chat_expression).performClick();
		PopupWindow faces = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(faces.isShowing());
		GridView[] grid = new GridView[1];
		waitFor(() -> (grid[0] = grid(faces.getContentView())) != null);
		grid[0].performItemClick(grid[0].getChildAt(1), 1, 1);
		letter.findViewById(R.id.chat_send).performClick();
		String sent = "Hi " + ExpressionData.imageTags[1];
		waitFor(() -> !chats(friend).isEmpty());
		assertEquals(sent, chats(friend).get(0).getContent());

		letter.finish();
		Letter again = start(open);
		ListView list = (ListView) again.findViewById(R.id.list);
		waitFor(() -> list.getAdapter().getCount() > 1);
		Chat chat = (Chat) list.getItemAtPosition(1);
		assertEquals(sent, chat.getContent());
	}

	private List<Chat> chats(User friend) {
		return call((ServiceFinished<ChatResultList> f) -> service.getChats(friend.getId(),
				Config.getAppConfig(app).getUserId(), "1", null, 1, f)).getResults();
	}

	/** The first grid inside a view. */
	private static GridView grid(View view) {
		if (view instanceof GridView)
			return (GridView) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				GridView g = grid(((ViewGroup) view).getChildAt(i));
				if (g != null)
					return g;
			}
		return null;
	}
}
