/*
 * Turns each backend call into one HTTP request. A public method picks the RestApi URL, the result
 * class to parse into and the name/value pairs; get or post passes them to send, which builds the
 * RequestParams, wraps the callback in a SubAsyncHttpResponseHandler and fires the request on one
 * lazily created SubAsyncHttpClient. The single shared instance keeps the application context from
 * getInstance, and send, uid and storeUser all use it. Login, registration, auto-registration and
 * profile edits go through storeUser, so the user stored in Config is refreshed before the
 * caller's callback runs.
 */
package com.solnelix.android.service.tong;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import android.content.Context;
import android.content.ContextWrapper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.solnelix.android.Config;
import com.solnelix.android.entity.BooleanResult;
import com.solnelix.android.entity.ChatResultList;
import com.solnelix.android.entity.CommentResultList;
import com.solnelix.android.entity.EventResultList;
import com.solnelix.android.entity.GiftResultList;
import com.solnelix.android.entity.GiftuserResultList;
import com.solnelix.android.entity.GroupResult;
import com.solnelix.android.entity.LikeUserResultList;
import com.solnelix.android.entity.MessageUnreadResultList;
import com.solnelix.android.entity.NoteResult;
import com.solnelix.android.entity.NoteResultList;
import com.solnelix.android.entity.PointrecordResult;
import com.solnelix.android.entity.PointrecordResultList;
import com.solnelix.android.entity.Result;
import com.solnelix.android.entity.StringResult;
import com.solnelix.android.entity.TagResultList;
import com.solnelix.android.entity.TalkCountResult;
import com.solnelix.android.entity.UserResult;
import com.solnelix.android.entity.UserResultList;
import com.solnelix.android.entity.VipResult;
import com.solnelix.android.net.RestApi;

/**
 * <p> the app's calls to the backend: each sends its request to the RestApi endpoint and hands the
 * parsed result to the callback through SubAsyncHttpResponseHandler
 */
public class AppService {
	/**
	 * Rows per page for every paged list call, sent as "size" next to the caller's page number
	 * "p".
	 */
	private static final int PAGE_SIZE = 20;
	/**
	 * The one shared instance, created lazily in getInstance.
	 */
	private static AppService instance;
	/**
	 * Application context from the latest getInstance call that had a usable context. It is null
	 * until then, and a client first built in that state is built without one.
	 */
	private Context context;
	/**
	 * Built on the first send and reused for every later request; stop cancels through it.
	 */
	private SubAsyncHttpClient client;
	/**
	 * The calls whose replies have not been handled: loopj 1.4.4 holds a reply's handler only weakly while the
	 * reply waits for the main thread, so a handler collected then would never call back.
	 */
	private final Set<SubAsyncHttpResponseHandler> pending = Collections
			.synchronizedSet(new HashSet<SubAsyncHttpResponseHandler>());

	/**
	 * Private, so getInstance is the only way to obtain the service.
	 */
	private AppService() {
	}

	/**
	 * Synchronized so that two threads cannot each create an instance. Each call with a usable
	 * context replaces the stored context with its application context, which outlives any single
	 * activity; a null context keeps the earlier one.
	 */
	public static synchronized AppService getInstance(Context c) {
		if (instance == null)
			instance = new AppService();
		// an activity's field initialisers pass it before it is attached: it has no context yet
		if (c != null && !(c instanceof ContextWrapper && ((ContextWrapper) c).getBaseContext() == null))
			instance.context = c.getApplicationContext();
		return instance;
	}

	/**
	 * Cancels the requests the client tagged with c's application context, which is the context
	 * send passes once one is stored. mayInterrupt goes to the library to decide whether running
	 * requests are interrupted. Before the first send there is no client, and nothing happens.
	 */
	public void stop(Context c, boolean mayInterrupt) {
		if (client != null)
			client.cancelRequests(c.getApplicationContext(), mayInterrupt);
	}

	/**
	 * Logged-in user id read from Config through the stored context; every call that fills
	 * "userId" this way acts for the current user only.
	 */
	private String uid() {
		return Config.getAppConfig(context).getUserId();
	}

	/** Sends url with the name/value pairs (null values left out). */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void send(boolean post, String url, Class<?> clazz, IServiceFinished sf, Object... pairs) {
		// The client is made once. If no context is stored at that moment, it is made without one
		// and stays that way.
		if (client == null)
			client = context == null ? new SubAsyncHttpClient() : new SubAsyncHttpClient(context);
		RequestParams params = new RequestParams();
		// pairs must alternate name and value and have even length, since the loop reads pairs[i +
		// 1] for each even i. Example: "p", 2, "key", null, "size", 20 yields p=2 and size=20,
		// with key dropped and the numbers turned to text by String.valueOf.
		for (int i = 0; i < pairs.length; i += 2)
			if (pairs[i + 1] != null)
				params.put((String) pairs[i], String.valueOf(pairs[i + 1]));
		// The handler receives the callback, the class to parse the reply into, the context, and
		// the full URL with its encoded query string built from the same params.
		SubAsyncHttpResponseHandler handler = new SubAsyncHttpResponseHandler(sf, clazz, context,
				AsyncHttpClient.getUrlWithQueryString(true, url, params)) {
			@Override
			public void onFinish() {
				// Drops the strong reference once the reply is handled, so pending does not grow
				// with each finished request.
				pending.remove(this);
			}
		};
		// Added before the request goes out, so the handler is already held when the reply
		// arrives.
		pending.add(handler);
		// POST carries the params in the request body; GET appends them to the URL as a query
		// string.
		if (post)
			client.post(context, url, params, handler);
		else
			client.get(context, url, params, handler);
	}

	private void get(String url, Class<?> clazz, IServiceFinished<?> sf, Object... pairs) {
		send(false, url, clazz, sf, pairs);
	}

	private void post(String url, Class<?> clazz, IServiceFinished<?> sf, Object... pairs) {
		send(true, url, clazz, sf, pairs);
	}

	/** Stores the user that a login or profile call returns before the caller hears of it. */
	private IServiceFinished<UserResult> storeUser(final IServiceFinished<? super UserResult> sf, Context ctx) {
		// Falls back to the stored context when the caller passes none. The wrapper keeps an
		// application context, never ctx itself.
		final Context c = ctx != null ? ctx.getApplicationContext() : context;
		return new IServiceFinished<UserResult>() {
			@Override
			public void onSuccess(UserResult result) {
				// A user is stored only when the result is non-null and isSuccess is true, yet sf
				// still hears every successful reply; a null sf is skipped.
				if (result != null && result.isSuccess())
					Config.getAppConfig(c).setUser(result.getResults());
				if (sf != null)
					sf.onSuccess(result);
			}

			@Override
			public void onNotSuccess(StringResult result) {
				// Not-success and failure pass straight through and leave the stored user
				// untouched.
				if (sf != null)
					sf.onNotSuccess(result);
			}

			@Override
			public void onFailed(Result result) {
				if (sf != null)
					sf.onFailed(result);
			}
		};
	}

	// user

	public void autoRegisterOrLoginFromDeviceId(String deviceId, IServiceFinished<? super UserResult> sf, Context ctx) {
		// The device id is sent together with the language saved in Config, and the returned user
		// is stored through storeUser.
		post(RestApi.User.autoRegisterOrLoginFromDeviceId, UserResult.class, storeUser(sf, ctx),
				"deviceId", deviceId, "language", Config.getAppConfig(ctx).loadLanguage());
	}

	public void login(String username, String password, IServiceFinished<? super UserResult> sf, Context ctx) {
		// deviceId is read from the user already stored in Config, for example by
		// autoRegisterOrLoginFromDeviceId, so such a user must exist before login. The reply then
		// replaces it.
		post(RestApi.User.login, UserResult.class, storeUser(sf, ctx), "username", username, "password", password,
				"deviceId", Config.getAppConfig(ctx).getUser().getDeviceid());
	}

	public void register(String username, String password, String email, IServiceFinished<? super UserResult> sf, Context ctx) {
		// As in login, the device id comes from the stored user, and the reply replaces that
		// stored user.
		post(RestApi.User.register, UserResult.class, storeUser(sf, ctx), "username", username, "password", password,
				"email", email, "deviceId", Config.getAppConfig(ctx).getUser().getDeviceid());
	}

	/**
	 * Unlike login and register, this call does not pass through storeUser, so the stored user is
	 * left as it was.
	 */
	public void bindUser(String username, String password, String email, String userId, IServiceFinished<? super UserResult> sf) {
		post(RestApi.User.bindUser, UserResult.class, sf, "username", username, "password", password, "email", email,
				"userId", userId);
	}

	public void updateOpenId(String userId, String openid, IServiceFinished<? super UserResult> sf) {
		// The URL is built by RestApi.getUrl from a path ending in "?" instead of being taken from
		// a RestApi constant.
		post(RestApi.getUrl("updateOpenId?"), UserResult.class, sf, "userId", userId, "openid", openid);
	}

	/**
	 * The reply is not stored in Config here, unlike modifyInfo.
	 */
	public void modifyHeadImg(String userId, String headImg, IServiceFinished<? super UserResult> sf) {
		post(RestApi.User.modifyHeadImg, UserResult.class, sf, "userId", userId, "headImg", headImg);
	}

	public void modifyInfo(String nickname, String email, String tel, String qq, String gender, String type, String lang,
			String lat, String language, String msg, String tag, String city, String extra,
			IServiceFinished<? super UserResult> sf, Context ctx) {
		// Acts on the current user from uid(). Each field left null is omitted from the request,
		// and the returned user is stored.
		post(RestApi.User.modifyInfo, UserResult.class, storeUser(sf, ctx), "userId", uid(), "nickname", nickname,
				"email", email, "tel", tel, "qq", qq, "gender", gender, "type", type, "lang", lang, "lat", lat,
				"language", language, "msg", msg, "tag", tag, "city", city, "extra", extra);
	}

	/**
	 * Same URL building as updateOpenId; the reply is not stored in Config.
	 */
	public void updateExtra(String userId, String extra, IServiceFinished<? super UserResult> sf) {
		post(RestApi.getUrl("updateExtra?"), UserResult.class, sf, "userId", userId, "extra", extra);
	}

	/**
	 * The reply is not stored in Config; hash is sent as given.
	 */
	public void uploadPhoto(String userId, String hash, IServiceFinished<? super UserResult> sf) {
		post(RestApi.User.uploadPhoto, UserResult.class, sf, "userId", userId, "hash", hash);
	}

	public void findAcount(String email, IServiceFinished<? super Result> sf) {
		get(RestApi.User.findAcount, Result.class, sf, "email", email);
	}

	public void getUser(String userId, IServiceFinished<? super UserResult> sf) {
		get(RestApi.User.getUser, UserResult.class, sf, "userId", userId);
	}

	/**
	 * send drops the filters left null, so the same call serves both filtered and unfiltered
	 * searches. page goes out as "p" with PAGE_SIZE as "size".
	 */
	public void getUsers(String gender, String type, String language, String tag, String city, String status,
			String lang, String lat, String key, int page, IServiceFinished<? super UserResultList> sf) {
		get(RestApi.User.getUsers, UserResultList.class, sf, "gender", gender, "type", type, "language", language,
				"tag", tag, "city", city, "status", status, "lang", lang, "lat", lat, "key", key, "p", page, "size",
				PAGE_SIZE);
	}

	/**
	 * Same parameters as getUsers plus orderBy, sent to the V2 endpoint.
	 */
	public void getUsersV2(String orderBy, String gender, String type, String language, String tag, String city,
			String status, String lang, String lat, String key, int page, IServiceFinished<? super UserResultList> sf) {
		get(RestApi.User.getUsersV2, UserResultList.class, sf, "orderBy", orderBy, "gender", gender, "type", type,
				"language", language, "tag", tag, "city", city, "status", status, "lang", lang, "lat", lat, "key", key,
				"p", page, "size", PAGE_SIZE);
	}

	/**
	 * other is a boolean that String.valueOf sends as the text "true" or "false".
	 */
	public void getUsersHasPhoto(Context ctx, boolean other, String orderBy, String gender, String type,
			String language, String tag, String city, String status, String lang, String lat, String key, int page,
			IServiceFinished<? super UserResultList> sf) {
		get(RestApi.User.getUsersHasPhoto, UserResultList.class, sf, "other", other, "orderBy", orderBy, "gender",
				gender, "type", type, "language", language, "tag", tag, "city", city, "status", status, "lang", lang,
				"lat", lat, "key", key, "p", page, "size", PAGE_SIZE);
	}

	// notes

	public void getNotes(String userId, String tag, String type, String language, String status, String key,
			boolean other, int page, Context ctx, IServiceFinished<? super NoteResultList> sf) {
		get(RestApi.Note.getNotes, NoteResultList.class, sf, "userId", userId, "tag", tag, "type", type, "language",
				language, "status", status, "key", key, "other", other, "p", page, "size", PAGE_SIZE);
	}

	/**
	 * Second getNotes overload: same endpoint, filtered only by lang and lat, and paged.
	 */
	public void getNotes(String lang, String lat, int page, Context ctx, IServiceFinished<? super NoteResultList> sf) {
		get(RestApi.Note.getNotes, NoteResultList.class, sf, "lang", lang, "lat", lat, "p", page, "size", PAGE_SIZE);
	}

	/**
	 * other goes out as "true" or "false", and null filters are left out.
	 */
	public void getNotesHasPhoto(String userId, String tag, String type, String language, String status, String key,
			boolean other, int page, Context ctx, IServiceFinished<? super NoteResultList> sf) {
		get(RestApi.Note.getNoteHasPhoto, NoteResultList.class, sf, "userId", userId, "tag", tag, "type", type,
				"language", language, "status", status, "key", key, "other", other, "p", page, "size", PAGE_SIZE);
	}

	/** Reading posts (type "2"). */
	public void getReadNotes(String language, IServiceFinished<? super NoteResultList> sf) {
		get(RestApi.Note.getNotes, NoteResultList.class, sf, "type", "2", "language", language, "status", "0");
	}

	public void getNote(String noteId, IServiceFinished<? super NoteResult> sf) {
		get(RestApi.Note.getNote, NoteResult.class, sf, "noteId", noteId);
	}

	/**
	 * A null picture or tag is not sent, and the reply parses into PointrecordResult.
	 */
	public void postNote(String status, String userId, String content, String tag, String type, String language,
			String picture, IServiceFinished<? super PointrecordResult> sf) {
		post(RestApi.Note.postNote, PointrecordResult.class, sf, "status", status, "userId", userId, "content", content,
				"tag", tag, "type", type, "language", language, "picture", picture);
	}

	public void deleteNote(String noteId, IServiceFinished<? super Result> sf) {
		post(RestApi.Note.deleteNote, Result.class, sf, "noteId", noteId);
	}

	/**
	 * userId, noteId, status and order are each left out of the query when null.
	 */
	public void getComments(String userId, String noteId, String status, String order, int page,
			IServiceFinished<? super CommentResultList> sf) {
		get(RestApi.Note.getComments, CommentResultList.class, sf, "userId", userId, "noteId", noteId, "status",
				status, "order", order, "p", page, "size", PAGE_SIZE);
	}

	/**
	 * Like postNote, this replies with a PointrecordResult.
	 */
	public void postComment(String userId, String noteId, String content, IServiceFinished<? super PointrecordResult> sf) {
		post(RestApi.Note.postComment, PointrecordResult.class, sf, "userId", userId, "noteId", noteId, "content",
				content);
	}

	public void deleteComment(String commentId, IServiceFinished<? super Result> sf) {
		post(RestApi.Note.deleteComment, Result.class, sf, "commentId", commentId);
	}

	public void recTags(String language, String key, IServiceFinished<? super TagResultList> sf) {
		get(RestApi.Note.recTags, TagResultList.class, sf, "language", language, "key", key);
	}

	// likes, follows, blocks, reports

	public void addLike(String userId, String targetId, String type, IServiceFinished<? super Result> sf) {
		// targetId and type travel together; deleteLike sends the same three pairs to its own
		// endpoint.
		post(RestApi.User.addLike, Result.class, sf, "userId", userId, "targetId", targetId, "type", type);
	}

	public void deleteLike(String userId, String targetId, String type, IServiceFinished<? super Result> sf) {
		post(RestApi.User.deleteLike, Result.class, sf, "userId", userId, "targetId", targetId, "type", type);
	}

	/**
	 * Lists by targetId, whereas getLikesUsers and getUserLikedUsers list by userId.
	 */
	public void getLikes(String targetId, int page, IServiceFinished<? super UserResultList> sf) {
		get(RestApi.User.getLikes, UserResultList.class, sf, "targetId", targetId, "p", page, "size", PAGE_SIZE);
	}

	/**
	 * Parses into LikeUserResultList rather than UserResultList.
	 */
	public void getLikesUsers(String userId, int page, IServiceFinished<? super LikeUserResultList> sf) {
		get(RestApi.User.getLikesUser, LikeUserResultList.class, sf, "userId", userId, "p", page, "size", PAGE_SIZE);
	}

	public void getUserLikedUsers(String userId, int page, IServiceFinished<? super UserResultList> sf) {
		get(RestApi.User.getUserLikedUsers, UserResultList.class, sf, "userId", userId, "p", page, "size", PAGE_SIZE);
	}

	/**
	 * The id is sent under the name "id".
	 */
	public void setLikeUserUnlock(String likeUserId, IServiceFinished<? super Result> sf) {
		post(RestApi.User.setLikeUserUnlock, Result.class, sf, "id", likeUserId);
	}

	/**
	 * aid and bid are sent in the given order; deleteAttention takes the same pair.
	 */
	public void postAttention(String aid, String bid, IServiceFinished<? super Result> sf) {
		post(RestApi.User.postAttention, Result.class, sf, "aid", aid, "bid", bid);
	}

	public void deleteAttention(String aid, String bid, IServiceFinished<? super Result> sf) {
		post(RestApi.User.deleteAttention, Result.class, sf, "aid", aid, "bid", bid);
	}

	public void getFans(String userId, int page, IServiceFinished<? super UserResultList> sf) {
		get(RestApi.User.getFans, UserResultList.class, sf, "userId", userId, "p", page, "size", PAGE_SIZE);
	}

	public void getAttentions(String userId, int page, IServiceFinished<? super UserResultList> sf) {
		get(RestApi.User.getAttentions, UserResultList.class, sf, "userId", userId, "p", page, "size", PAGE_SIZE);
	}

	/**
	 * Only reads the state, as a BooleanResult; postShielding and deleteShielding change it.
	 */
	public void isShielding(String userId, String targetId, IServiceFinished<? super BooleanResult> sf) {
		get(RestApi.User.isShielding, BooleanResult.class, sf, "userId", userId, "targetId", targetId);
	}

	public void postShielding(String userId, String targetId, IServiceFinished<? super Result> sf) {
		post(RestApi.User.postShielding, Result.class, sf, "userId", userId, "targetId", targetId);
	}

	public void deleteShielding(String userId, String targetId, IServiceFinished<? super Result> sf) {
		post(RestApi.User.deleteShielding, Result.class, sf, "userId", userId, "targetId", targetId);
	}

	/**
	 * key may be null to list without a search term.
	 */
	public void getShieldings(String userId, String key, int page, IServiceFinished<? super UserResultList> sf) {
		get(RestApi.User.getShieldings, UserResultList.class, sf, "userId", userId, "key", key, "p", page, "size",
				PAGE_SIZE);
	}

	public void postReport(String type, String content, String userId, String targetId, IServiceFinished<? super Result> sf) {
		post(RestApi.User.postReport, Result.class, sf, "type", type, "content", content, "userId", userId, "targetId",
				targetId);
	}

	// letters and random talk

	public void getChatMember(String userId, String chatType, int page, IServiceFinished<? super UserResultList> sf) {
		get(RestApi.User.getChatMembers, UserResultList.class, sf, "userId", userId, "chatType", chatType, "p", page,
				"size", PAGE_SIZE);
	}

	/**
	 * lastId is optional, and a null value leaves it out of the query.
	 */
	public void getChats(String oneId, String twoId, String chatType, String lastId, int page,
			IServiceFinished<? super ChatResultList> sf) {
		get(RestApi.Talk.getChats, ChatResultList.class, sf, "oneId", oneId, "twoId", twoId, "chatType", chatType,
				"lastId", lastId, "p", page, "size", PAGE_SIZE);
	}

	/** Senders of my unread letters, each with its count. */
	public void getChatMembersOfNotRead(String userId, IServiceFinished<? super MessageUnreadResultList> sf) {
		get(RestApi.User.getChatMembersOfNotRead, MessageUnreadResultList.class, sf, "userId", userId, "chatType", "1");
	}

	/**
	 * Takes oneId and twoId with a chatType, whereas postChat takes uid and toUid without one.
	 */
	public void postChatV3(String content, String contentType, String chatType, String language, String oneId,
			String twoId, IServiceFinished<? super Result> sf) {
		post(RestApi.Talk.postChatV3, Result.class, sf, "content", content, "contentType", contentType, "chatType",
				chatType, "language", language, "oneId", oneId, "twoId", twoId);
	}

	public void postChat(String content, String contentType, String language, String uid, String toUid,
			IServiceFinished<? super Result> sf) {
		post(RestApi.Talk.postChat, Result.class, sf, "content", content, "contentType", contentType, "language",
				language, "uid", uid, "toUid", toUid);
	}

	public void deleteChat(String chatId, String userId, IServiceFinished<? super Result> sf) {
		post(RestApi.Talk.deleteChat, Result.class, sf, "chatId", chatId, "userId", userId);
	}

	/**
	 * checkOnTalk and joinTalk both send only userId by GET and parse a GroupResult.
	 */
	public void checkOnTalk(String userId, IServiceFinished<? super GroupResult> sf) {
		get(RestApi.Talk.checkOnTalk, GroupResult.class, sf, "userId", userId);
	}

	public void joinTalk(String userId, IServiceFinished<? super GroupResult> sf) {
		get(RestApi.Talk.joinTalk, GroupResult.class, sf, "userId", userId);
	}

	/**
	 * Sends the current user from uid(), so the caller passes no id.
	 */
	public void getTalkCount(IServiceFinished<? super TalkCountResult> sf) {
		get(RestApi.Talk.getTalkCount, TalkCountResult.class, sf, "userId", uid());
	}

	// gifts, points, vip

	public void getGifts(String language, int page, IServiceFinished<? super GiftResultList> sf) {
		get(RestApi.Gift.getGifts, GiftResultList.class, sf, "language", language, "p", page, "size", PAGE_SIZE);
	}

	/**
	 * aid and bid come in the same order as in postAttention; content is left out when null.
	 */
	public void giveGift(String aid, String bid, String giftId, String content, IServiceFinished<? super Result> sf) {
		post(RestApi.Gift.giveGift, Result.class, sf, "aid", aid, "bid", bid, "giftId", giftId, "content", content);
	}

	public void getGiftRecords(String language, String userId, String order, int page,
			IServiceFinished<? super GiftuserResultList> sf) {
		get(RestApi.Gift.getGiftRecords, GiftuserResultList.class, sf, "language", language, "userId", userId, "order",
				order, "p", page, "size", PAGE_SIZE);
	}

	public void getGiftsOfUser(String aid, String bid, int page, IServiceFinished<? super GiftuserResultList> sf) {
		get(RestApi.Gift.getGiftsOfUser, GiftuserResultList.class, sf, "aid", aid, "bid", bid, "p", page, "size",
				PAGE_SIZE);
	}

	/**
	 * userId is taken from uid(); type and pointType are not sent when null.
	 */
	public void getPointRecords(String type, String pointType, int page, IServiceFinished<? super PointrecordResultList> sf) {
		get(RestApi.User.getPointRecords, PointrecordResultList.class, sf, "userId", uid(), "type", type, "pointType",
				pointType, "p", page, "size", PAGE_SIZE);
	}

	/**
	 * point is an int that send turns to text. BuyPointsActivity passes the bought amount here
	 * with pointType "BUY".
	 */
	public void postPointrecord(int point, String pointType, IServiceFinished<? super PointrecordResult> sf) {
		post(RestApi.User.postPointrecord, PointrecordResult.class, sf, "userId", uid(), "point", point, "pointType",
				pointType);
	}

	/**
	 * Only the current user's id is sent.
	 */
	public void signin(IServiceFinished<? super PointrecordResult> sf) {
		post(RestApi.User.signIn, PointrecordResult.class, sf, "userId", uid());
	}

	/**
	 * The VIP type goes out under the name "vip", and outTime is sent as text exactly as the
	 * caller formatted it.
	 */
	public void buyVip(String vipType, String outTime, String content, IServiceFinished<? super Result> sf) {
		post(RestApi.User.buyVip, Result.class, sf, "userId", uid(), "vip", vipType, "outTime", outTime, "content",
				content);
	}

	public void getVip(String userId, IServiceFinished<? super VipResult> sf) {
		get(RestApi.User.getVip, VipResult.class, sf, "userId", userId);
	}

	/**
	 * Acts for uid(); the URL comes from RestApi.getUrl, as in updateOpenId.
	 */
	public void unlockByPoint(IServiceFinished<? super Result> sf) {
		post(RestApi.getUrl("unlockByPoint?"), Result.class, sf, "userId", uid());
	}

	/** Events received by userId, newest first. */
	public void getEvents(String userId, int page, IServiceFinished<? super EventResultList> sf) {
		get(RestApi.Event.getEvents, EventResultList.class, sf, "userId", userId, "p", page, "size", PAGE_SIZE);
	}

	/**
	 * The event id is sent under the name "id".
	 */
	public void deleteEvent(String eventId, IServiceFinished<? super Result> sf) {
		post(RestApi.Event.deleteEvent, Result.class, sf, "id", eventId);
	}
}
