/*
 * Calls AppService's backend methods against the replacement server and checks what comes back.
 * Each call gets a Reply, and await runs the main looper until that reply is marked done. The
 * register and post helpers chain several calls to build a named account and a note. Tests then
 * use these for comments, likes, follows, letters, gifts and points, each test under its own user
 * names.
 */
package com.solnelix.android.service.tong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;

import android.content.Context;
import android.os.Looper;

import com.solnelix.android.AppTest;
import com.solnelix.android.Config;
import com.solnelix.android.entity.ChatResultList;
import com.solnelix.android.entity.CommentResultList;
import com.solnelix.android.entity.GiftResultList;
import com.solnelix.android.entity.GiftuserResultList;
import com.solnelix.android.entity.Note;
import com.solnelix.android.entity.NoteResult;
import com.solnelix.android.entity.NoteResultList;
import com.solnelix.android.entity.PointrecordResult;
import com.solnelix.android.entity.Result;
import com.solnelix.android.entity.StringResult;
import com.solnelix.android.entity.User;
import com.solnelix.android.entity.UserResult;
import com.solnelix.android.entity.UserResultList;

/** The app's calls to its backend, against the replacement server. */
public class AppServiceTest extends AppTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private final AppService service = AppService.getInstance(app);

	/** Records how a call ended. */
	static class Reply<T> extends ServiceFinished<T> {
		T ok;
		StringResult refused;
		/**
		 * Set by all three outcomes, so await returns however the call ends. onFailed stores
		 * nothing, so after a failure both ok and refused stay null.
		 */
		boolean done;

		@Override
		public void onSuccess(T result) {
			ok = result;
			done = true;
		}

		@Override
		public void onNotSuccess(StringResult result) {
			refused = result;
			done = true;
		}

		@Override
		public void onFailed(Result result) {
			done = true;
		}
	}

	private static <T> Reply<T> await(Reply<T> reply) {
		waitFor(() -> reply.done);
		return reply;
	}

	/** Registers name and completes its profile with a nickname, as the app asks a new account to. */
	private User register(String name) {
		Reply<UserResult> r = new Reply<UserResult>();
		// register's reply is only awaited. modifyInfo, sent with the name and the city "Oslo",
		// returns the completed user that this helper hands back.
		service.register(name, "secret1", name + "@example.com", r, app);
		await(r);
		Reply<UserResult> named = new Reply<UserResult>();
		service.modifyInfo(name, null, null, null, "0", "0", null, null, null, null, null, "Oslo", null, named, app);
		return await(named).ok.getResults();
	}

	private Note post(User user, String content) {
		Reply<PointrecordResult> posted = new Reply<PointrecordResult>();
		// postNote replies with a point record rather than the note, so the note is read back as
		// the first entry of the user's notes, which come newest first.
		service.postNote("0", user.getId(), content, "tag1", "0", "en", null, posted);
		await(posted);
		Reply<NoteResultList> notes = new Reply<NoteResultList>();
		service.getNotes(user.getId(), null, null, null, null, null, false, 1, app, notes);
		return await(notes).ok.getResults().get(0);
	}

	@Test
	public void registerAndLogInWithThePasswordOnly() {
		User user = register("svcuser");
		// Registering also stores the new user's id in the app config.
		assertEquals(user.getId(), Config.getAppConfig(app).getUserId());

		Reply<UserResult> login = new Reply<UserResult>();
		service.login("svcuser", "secret1", login, app);
		assertEquals(user.getId(), await(login).ok.getResults().getId());

		Reply<UserResult> wrong = new Reply<UserResult>();
		service.login("svcuser", "secret2", wrong, app);
		// Refusals carry a code string: 0005 for a wrong password, 0007 for a taken name, and
		// further down 0012 for too few points.
		assertEquals("0005", await(wrong).refused.getResults());

		Reply<UserResult> taken = new Reply<UserResult>();
		service.register("svcuser", "secret1", "other@example.com", taken, app);
		assertEquals("0007", await(taken).refused.getResults());
	}

	@Test
	public void postedNotesComeBackNewestFirst() {
		User user = register("poster");
		post(user, "first note");
		Note newest = post(user, "second note");
		assertEquals("second note", newest.getContent());
		Reply<NoteResult> note = new Reply<NoteResult>();
		service.getNote(newest.getId(), note);
		// The fetched note embeds its author, whose id must be the poster's.
		assertEquals(user.getId(), await(note).ok.getResults().getUser().getId());
	}

	@Test
	public void aCommentIsListedAndCounted() {
		User user = register("commenter");
		Note note = post(user, "comment on me");
		// reply builds a Reply<Result> and starts the call with it, so a whole call can be awaited
		// in one expression.
		await(reply(r -> service.postComment(user.getId(), note.getId(), "nice", r)));
		Reply<CommentResultList> comments = new Reply<CommentResultList>();
		service.getComments(null, note.getId(), null, "asc", 0, comments);
		assertEquals("nice", await(comments).ok.getResults().get(0).getContent());
		Reply<NoteResult> again = new Reply<NoteResult>();
		service.getNote(note.getId(), again);
		// The posted comment must have raised the note's reply count from 0 to 1.
		assertEquals(1, await(again).ok.getResults().getReplyNum());
	}

	@Test
	public void likeAndUnlikeANote() {
		User user = register("liker");
		Note note = post(user, "like me");
		await(reply(r -> service.addLike(user.getId(), note.getId(), "note", r)));
		Reply<UserResultList> likers = new Reply<UserResultList>();
		service.getLikes(note.getId(), 1, likers);
		assertEquals(user.getId(), await(likers).ok.getResults().get(0).getId());

		await(reply(r -> service.deleteLike(user.getId(), note.getId(), "note", r)));
		Reply<NoteResult> again = new Reply<NoteResult>();
		service.getNote(note.getId(), again);
		// After the unlike, the note's like count is back to 0.
		assertEquals(0, await(again).ok.getResults().getLikeNum());
	}

	@Test
	public void followingMakesAFan() {
		User star = register("star");
		User fan = register("fan");
		await(reply(r -> service.postAttention(fan.getId(), star.getId(), r)));
		Reply<UserResultList> fans = new Reply<UserResultList>();
		service.getFans(star.getId(), 1, fans);
		assertEquals(fan.getId(), await(fans).ok.getResults().get(0).getId());
	}

	@Test
	public void aLetterIsReadBackInTheConversation() {
		User one = register("writer");
		User two = register("reader");
		await(reply(r -> service.postChatV3("hello", "0", "1", "en", one.getId(), two.getId(), r)));
		Reply<ChatResultList> chats = new Reply<ChatResultList>();
		service.getChats(two.getId(), one.getId(), "1", null, 1, chats);
		assertEquals("hello", await(chats).ok.getResults().get(0).getContent());
		Reply<UserResultList> members = new Reply<UserResultList>();
		service.getChatMember(two.getId(), "1", 1, members);
		assertEquals(one.getId(), await(members).ok.getResults().get(0).getId());
	}

	@Test
	public void signInOncePerDayAndGiveAGiftWithThePoints() {
		User giver = register("giver");
		User taker = register("taker");
		Reply<GiftResultList> gifts = new Reply<GiftResultList>();
		service.getGifts("en", 1, gifts);
		// The first gift in the list is the one given below.
		String rose = await(gifts).ok.getResults().get(0).getId();

		// The new giver has no points yet, so the gift is refused with 0012.
		Reply<Result> poor = await(reply(r -> service.giveGift(giver.getId(), taker.getId(), rose, "for you", r)));
		assertEquals("0012", poor.refused.getResults());

		// signin takes no user argument, so the giver is put into the config first.
		Config.getAppConfig(app).setUser(giver);
		Reply<PointrecordResult> sign = new Reply<PointrecordResult>();
		service.signin(sign);
		// The first sign-in gives 10 points, and a second one right after is refused.
		assertEquals(10, await(sign).ok.getResults().getPoint());
		Reply<PointrecordResult> twice = new Reply<PointrecordResult>();
		service.signin(twice);
		assertFalse(await(twice).refused.isSuccess());

		// refreshPoint updates the config's user, so the wait polls it until the server's balance
		// of 10 arrives.
		new PointService().refreshPoint(app);
		waitFor(() -> Config.getAppConfig(app).getUser().getPoint() == 10);

		// With 10 points the gift goes through. The refresh afterwards shows 0, so this gift cost
		// all 10 points.
		assertTrue(await(reply(r -> service.giveGift(giver.getId(), taker.getId(), rose, "for you", r))).ok.isSuccess());
		Reply<GiftuserResultList> records = new Reply<GiftuserResultList>();
		service.getGiftsOfUser(null, taker.getId(), 1, records);
		assertEquals(giver.getId(), await(records).ok.getResults().get(0).getUserByAid().getId());
		new PointService().refreshPoint(app);
		waitFor(() -> Config.getAppConfig(app).getUser().getPoint() == 0);
	}

	@Test
	public void cachingAFirstPageLeavesNoCursorOpen() {
		User user = register("cacher");
		Reply<UserResultList> fans = new Reply<UserResultList>();
		service.getFans(user.getId(), 1, fans);
		await(fans);
		// Counts close-guard errors raised by cursors that were never closed. Caching the first
		// page of fans must leave none behind.
		assertEquals(0, ShadowCloseGuard.getErrors().stream()
				.filter(e -> String.valueOf(e.getMessage()).contains("AbstractCursor.close")).count());
	}

	private static Reply<Result> reply(java.util.function.Consumer<Reply<Result>> call) {
		Reply<Result> r = new Reply<Result>();
		call.accept(r);
		return r;
	}

	@Test
	public void aReplyWaitingOnTheMainThreadSurvivesAGarbageCollection() throws Exception {
		String id = register("gcuser").getId();
		Reply<UserResult> r = new Reply<UserResult>();
		service.getUser(id, r);
		long end = System.currentTimeMillis() + 10000;
		// Only polls whether the main looper is idle, without running it, so the reply is queued
		// but not yet delivered when the collection runs.
		while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end)
			Thread.sleep(10); // until the reply is queued for the main thread
		Thread.sleep(200);
		// While the reply is only queued, the collection must not lose the callback. The await
		// then checks that the user still arrives.
		System.gc();
		assertEquals("gcuser", await(r).ok.getResults().getUsername());
	}
}
