// Stand-in replacement for the app's backend (not the real service): one method per endpoint the app calls.
package stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import stub.server.Store.Chat;
import stub.server.Store.Comment;
import stub.server.Store.Event;
import stub.server.Store.Fail;
import stub.server.Store.Gift;
import stub.server.Store.GiftUser;
import stub.server.Store.Group;
import stub.server.Store.Like;
import stub.server.Store.Note;
import stub.server.Store.PointRecord;
import stub.server.Store.Prison;
import stub.server.Store.Rel;
import stub.server.Store.User;
import stub.server.Store.Vip;

import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static stub.server.Store.*;

/**
 * The endpoints. Each method reads its parameters (names as proposed in core.md 2.3), works on the Store
 * and returns the "results" payload of the envelope, or throws Store.Fail for {"success":false,...}.
 */
final class Api {
	static final int NOTE_REWARD = 5, COMMENT_REWARD = 1, SIGNIN_FIRST = 10, SIGNIN_STEP = 2, UNLOCK_PRICE = 200;
	static final int EV_BELIKE_USER = 3, EV_BELIKE_NOTE = 4, EV_USER_BEATT = 11, EV_NOTE_BECOMMENT = 21,
			EV_GIFT_BEGIVE = 31, EV_ACOUNT_LOCK = 50, EV_ACOUNT_UNLOCK = 51;

	private final Store s;
	private final SecureRandom random = new SecureRandom();

	Api(Store s) {
		this.s = s;
	}

	// ================================================================ accounts

	Object autoRegisterOrLoginFromDeviceIdV2(Params p) {
		String deviceId = p.need("deviceId");
		User u = s.users.values().stream().filter(x -> deviceId.equals(x.deviceid))
				.max(Comparator.comparingLong((User x) -> x.loginTime)).orElse(null);
		if (u == null) {
			u = s.newUser(); // type stays null: the client then asks to complete the profile
			u.deviceid = deviceId;
		} else if (s.locked(u))
			throw new Fail(LOCKED, "Account locked");
		if (p.get("language") != null)
			u.language = p.get("language");
		u.loginTime = now();
		return s.userJson(u);
	}

	Object registerV2(Params p) {
		String username = p.need("username"), password = p.need("password"), email = p.get("email"),
				deviceId = p.get("deviceId");
		if (s.byUsername(username) != null)
			throw new Fail(USERNAME_TAKEN, "Username already registered");
		if (email != null && s.byEmail(email) != null)
			throw new Fail(EMAIL_TAKEN, "Email already registered");
		if (deviceId != null && s.deviceLocked(deviceId, null))
			throw new Fail(DEVICE_LOCKED, "Device locked");
		User u = s.newUser();
		u.username = username;
		u.password = password;
		u.email = email;
		u.deviceid = deviceId;
		u.language = p.get("language");
		return s.userJson(u);
	}

	Object loginV2(Params p) {
		String username = p.need("username"), deviceId = p.get("deviceId");
		User u = s.byUsername(username);
		if (u == null)
			throw new Fail(NOT_REGISTERED, "User not registered");
		if (u.password == null || !u.password.equals(p.get("password")))
			throw new Fail(WRONG_PASSWORD, "Wrong password");
		if (s.locked(u))
			throw new Fail(LOCKED, "Account locked");
		if (deviceId != null && s.deviceLocked(deviceId, u))
			throw new Fail(DEVICE_LOCKED, "Device locked");
		if (deviceId != null)
			u.deviceid = deviceId;
		u.loginTime = now();
		return s.userJson(u);
	}

	Object bindUser(Params p) {
		User u = s.user(p.need("userId"));
		String username = p.need("username"), email = p.get("email");
		User other = s.byUsername(username);
		if (other != null && other != u)
			throw new Fail(USERNAME_TAKEN, "Username already registered");
		other = email == null ? null : s.byEmail(email);
		if (other != null && other != u)
			throw new Fail(EMAIL_TAKEN, "Email already registered");
		u.username = username;
		if (p.get("password") != null)
			u.password = p.get("password");
		if (email != null)
			u.email = email;
		return s.userJson(u);
	}

	Object updateOpenId(Params p) {
		User u = s.user(p.need("userId"));
		String openid = p.need("openid");
		for (User x : s.users.values()) // a registration id belongs to one device: take it from older accounts
			if (openid.equals(x.openid))
				x.openid = null;
		u.openid = openid;
		return s.userJson(u);
	}

	Object modifyHeadImgV2(Params p) {
		User u = s.user(p.need("userId"));
		u.headImg = p.need("headImg");
		return s.userJson(u);
	}

	/** Updates the fields that are present (p8 is accepted and ignored). */
	Object modifyInfo(Params p) {
		User u = s.user(p.need("userId"));
		String email = p.get("email");
		User other = email == null ? null : s.byEmail(email);
		if (other != null && other != u)
			throw new Fail(EMAIL_TAKEN, "Email already registered");
		if (p.get("extra") != null)
			checkArray(p.get("extra"));
		u.nickname = or(p.get("nickname"), u.nickname);
		u.email = or(email, u.email);
		u.tel = or(p.get("tel"), u.tel);
		u.qq = or(p.get("qq"), u.qq);
		u.gender = or(p.get("gender"), u.gender);
		u.type = or(p.get("type"), u.type);
		u.lang = or(p.get("lang"), u.lang);
		u.lat = or(p.get("lat"), u.lat);
		u.msg = or(p.get("msg"), u.msg);
		u.tag = or(p.get("tag"), u.tag);
		u.city = or(p.get("city"), u.city);
		u.extra = or(p.get("extra"), u.extra);
		u.language = or(p.get("language"), u.language);
		return s.userJson(u);
	}

	Object updateExtra(Params p) {
		User u = s.user(p.need("userId"));
		u.extra = checkArray(p.need("extra"));
		return s.userJson(u);
	}

	Object uploadPhotoV2(Params p) {
		User u = s.user(p.need("userId"));
		u.photo = editArray(u.photo, p.get("hash") != null ? p.get("hash") : p.need("key"), true);
		return s.userJson(u);
	}

	Object deletePhotoV2(Params p) {
		User u = s.user(p.need("userId"));
		u.photo = editArray(u.photo, p.get("hash") != null ? p.get("hash") : p.need("key"), false);
		return s.userJson(u);
	}

	/** Would send a password-reset mail; here it only checks that the email is known. */
	Object findAcount(Params p) {
		if (s.byEmail(p.need("email")) == null)
			throw new Fail(EMAIL_UNKNOWN, "Email not registered");
		return null;
	}

	/** Never fails (HttpUtil caller): an unknown user gives results null. */
	Object getUser(Params p) {
		String id = p.get("userId");
		User u = id == null ? null : s.users.get(id);
		return u == null ? null : s.userJson(u);
	}

	// ================================================================ user lists

	Object getUsers(Params p) {
		return users(p, location(p.get("lang"), p.get("lat")) != null ? "nar" : "login", u -> true);
	}

	/** orderBy: join, login, popular, nar, chram, rich, active, isVip. */
	Object getUsersV2(Params p) {
		return users(p, p.get("orderBy"), u -> true);
	}

	Object getUsersHasPhoto(Params p) {
		return users(p, p.get("orderBy"), u -> u.photo != null && !u.photo.replaceAll("[\\[\\]\\s\"]", "").isEmpty());
	}

	private List<Object> users(Params p, String orderBy, Predicate<User> extra) {
		String gender = gender(p), type = p.get("type"), language = p.get("language"), tag = p.get("tag"),
				city = p.get("city"), status = p.get("status"), key = p.get("key");
		boolean other = p.flag("other");
		double[] here = location(p.get("lang"), p.get("lat"));
		List<User> list = filter(s.users.values(), u -> extra.test(u)
				&& (gender == null || gender.equals(u.gender))
				&& (type == null || type.equals(u.type))
				&& languageMatches(u.language, language, other)
				&& (tag == null || containsIgnoreCase(u.tag, tag))
				&& (city == null || city.equalsIgnoreCase(u.city))
				&& (status == null || status.equals(u.status))
				&& (key == null || containsIgnoreCase(u.nickname, key) || containsIgnoreCase(u.username, key))
				&& (!"isVip".equals(orderBy) || s.vipOf(u) != null));
		Comparator<User> order;
		switch (orderBy == null ? "login" : orderBy) {
		case "join":
			order = Comparator.comparingLong(u -> -u.joinTime);
			break;
		case "nar":
			order = Comparator.comparingDouble(u -> distance(here, u));
			break;
		case "popular":
			order = Comparator.comparingLong(u -> -(count(s.likes.values(), l -> l.targetId.equals(u.id))
					+ count(s.attentions, r -> r.b.equals(u.id))));
			break;
		case "chram": // charm: value of the gifts received
			order = Comparator.comparingLong(u -> -s.giftUsers.stream().filter(g -> g.bid.equals(u.id))
					.mapToLong(g -> s.gifts.get(g.giftId).price).sum());
			break;
		case "rich":
			order = Comparator.comparingLong(u -> -u.point);
			break;
		case "active": // notes, comments and messages written
			order = Comparator.comparingLong(u -> -(count(s.notes.values(), n -> n.userId.equals(u.id))
					+ count(s.comments.values(), c -> c.userId.equals(u.id)) + count(s.chats.values(), c -> c.oneId.equals(u.id))));
			break;
		case "isVip": // SVIP first
			order = Comparator.comparing((User u) -> !"2".equals(u.vip)).thenComparingLong(u -> -u.loginTime);
			break;
		default:
			order = Comparator.comparingLong(u -> -u.loginTime);
		}
		list.sort(order.thenComparing(newestFirst((User u) -> u.id)));
		return new ArrayList<>(s.userJsons(page(list, p)));
	}

	private static <T> long count(Collection<T> all, Predicate<T> keep) {
		return all.stream().filter(keep).count();
	}

	/** Only "0" and "1" filter by gender (the followed feed sends gender=test). */
	private static String gender(Params p) {
		String g = p.get("gender");
		return "0".equals(g) || "1".equals(g) ? g : null;
	}

	// ================================================================ notes

	/**
	 * Notes matching the getNotes filters: userId (author; with attention=… the reader whose followed users
	 * wrote the notes), tag, type, language (+other), status, key, gender (of the author), newest first,
	 * or nearest first when lang/lat are given.
	 */
	private List<Note> notes(Params p) {
		boolean attention = p.flag("attention"), other = p.flag("other");
		String author = attention ? null : p.get("userId"), tag = p.get("tag"), type = p.get("type"),
				language = p.get("language"), status = p.get("status"), key = p.get("key"), gender = gender(p);
		Set<String> followed = attention ? s.attentions.stream().filter(r -> r.a.equals(p.need("userId")))
				.map(r -> r.b).collect(Collectors.toSet()) : null;
		List<Note> list = filter(s.notes.values(), n -> (author == null || author.equals(n.userId))
				&& (followed == null || followed.contains(n.userId))
				&& (tag == null || tags(n.tag).stream().anyMatch(tag::equalsIgnoreCase))
				&& (type == null || type.equals(n.type))
				&& languageMatches(n.language, language, other)
				&& (status == null || status.equals(n.status))
				&& (key == null || containsIgnoreCase(n.content, key) || containsIgnoreCase(n.tag, key))
				&& (gender == null || s.users.containsKey(n.userId) && gender.equals(s.users.get(n.userId).gender)));
		double[] here = location(p.get("lang"), p.get("lat"));
		Comparator<Note> newest = newestFirst((Note n) -> n.id);
		list.sort(here == null ? newest : Comparator.comparingDouble((Note n) -> s.users.containsKey(n.userId)
				? distance(here, s.users.get(n.userId)) : Double.MAX_VALUE).thenComparing(newest));
		return list;
	}

	private List<Object> noteJsons(List<Note> list, Params p) {
		boolean withComments = !p.flag("noComment");
		return page(list, p).stream().map(n -> s.noteJson(n, withComments)).collect(Collectors.toList());
	}

	Object getNotes(Params p) {
		return noteJsons(notes(p), p);
	}

	Object getNoteHasPhoto(Params p) {
		List<Note> list = notes(p);
		list.removeIf(n -> n.picture == null);
		return noteJsons(list, p);
	}

	Object getNoteByUserId(Params p) {
		p.need("userId");
		return getNotes(p);
	}

	/** Notes since date (yyyy-MM-dd HH:mm:ss), by likes, then replies, then newest. */
	Object getHotNotes(Params p) {
		Long since = parseTime(p.get("date"));
		List<Note> list = notes(p);
		if (since != null)
			list.removeIf(n -> n.time < since);
		list.sort(Comparator.comparingInt((Note n) -> -n.likeNum).thenComparingInt(n -> -n.replyNum)
				.thenComparing(newestFirst((Note n) -> n.id)));
		return noteJsons(list, p);
	}

	/** Counts a view. */
	Object getNote(Params p) {
		Note n = s.note(p.need("noteId"));
		n.clickNum++;
		return s.noteJson(n, !p.flag("noComment"));
	}

	/** Awards NOTE_REWARD points (POSTNOTE) except for ads; results = that Pointrecord or null. */
	Object postNoteV2(Params p) {
		User u = s.user(p.need("userId"));
		if (s.locked(u))
			throw new Fail(LOCKED, "Account locked");
		if (p.get("content") == null && p.get("picture") == null)
			throw new Fail(BAD_PARAM, "Empty note");
		Note n = new Note();
		n.id = s.newId();
		n.userId = u.id;
		n.content = p.get("content");
		n.picture = p.get("picture");
		n.tag = p.get("tag");
		n.type = or(p.get("type"), "0");
		n.status = or(p.get("status"), "0");
		n.language = or(p.get("language"), u.language);
		n.time = now();
		s.notes.put(n.id, n);
		PointRecord r = null;
		if (!"3".equals(n.type)) {
			n.awarded = NOTE_REWARD;
			r = s.points(u, NOTE_REWARD, "POSTNOTE", "Note " + n.id);
		}
		if (!"00".equals(n.type)) // anonymous notes do not tell the followers
			for (Rel f : s.attentions)
				if (f.b.equals(u.id))
					s.push(f.a, "ACTION_FOLLOW_POST", "noteId", n.id, "nickname", u.nickname, "content", n.content);
		return pointJson(r);
	}

	/** Sets the review status of a note (default "0" = passed). */
	Object passNote(Params p) {
		Note n = s.note(p.need("noteId"));
		n.status = or(p.get("status"), "0");
		return s.noteJson(n, false);
	}

	/** Removes the note with its comments and likes, and takes back the points it earned (DELETENOTE). */
	Object deleteNote(Params p) {
		Note n = s.note(p.need("noteId"));
		s.notes.remove(n.id);
		s.comments.values().removeIf(c -> c.noteId.equals(n.id));
		s.likes.values().removeIf(l -> l.targetId.equals(n.id));
		User u = s.users.get(n.userId);
		if (u != null)
			s.takeBack(u, n.awarded, "DELETENOTE", "Note " + n.id);
		return null;
	}

	// ================================================================ comments and tags

	/** order "asc" = oldest first, otherwise newest first; p=0 = all. */
	Object getCommentsV2(Params p) {
		String noteId = p.get("noteId"), userId = p.get("userId"), status = p.get("status");
		List<Comment> list = filter(s.comments.values(), c -> (noteId == null || noteId.equals(c.noteId))
				&& (userId == null || userId.equals(c.userId)) && (status == null || status.equals(c.status)));
		Comparator<Comment> newest = newestFirst((Comment c) -> c.id);
		list.sort("asc".equalsIgnoreCase(p.get("order")) ? newest.reversed() : newest);
		return page(list, p).stream().map(s::commentJson).collect(Collectors.toList());
	}

	/** replyNum+1, COMMENT_REWARD points (POSTCOMMENT), push ACTION_MYPOST_COMMENT to the note's author. */
	Object postCommentV2(Params p) {
		User u = s.user(p.need("userId"));
		Note n = s.note(p.need("noteId"));
		if (s.locked(u))
			throw new Fail(LOCKED, "Account locked");
		Comment c = new Comment();
		c.id = s.newId();
		c.userId = u.id;
		c.noteId = n.id;
		c.content = p.need("content");
		c.time = now();
		c.awarded = COMMENT_REWARD;
		s.comments.put(c.id, c);
		n.replyNum++;
		PointRecord r = s.points(u, COMMENT_REWARD, "POSTCOMMENT", "Comment on note " + n.id);
		if (!u.id.equals(n.userId))
			s.push(n.userId, "ACTION_MYPOST_COMMENT", "noteId", n.id, "nickname", u.nickname, "content", c.content,
					"userId", u.id, "headImg", u.headImg);
		s.event(u.id, n.userId, EV_NOTE_BECOMMENT, "NOTE_BECOMMENT", n.id, n.picture, c.content);
		return pointJson(r);
	}

	/** replyNum-1 and takes back the comment's points (DELETECOMMENT). */
	Object deleteComment(Params p) {
		Comment c = s.comments.remove(p.need("commentId"));
		if (c == null)
			throw new Fail(NOT_FOUND, "Comment not found");
		Note n = s.notes.get(c.noteId);
		if (n != null && n.replyNum > 0)
			n.replyNum--;
		User u = s.users.get(c.userId);
		if (u != null)
			s.takeBack(u, c.awarded, "DELETECOMMENT", "Comment " + c.id);
		return null;
	}

	/** The most used tags of the stored notes (language filter; key = part of the tag), at most 30. */
	Object recTagsV2(Params p) {
		String language = p.get("language"), key = p.get("key");
		Map<String, Integer> counts = new LinkedHashMap<>();
		for (Note n : s.notes.values())
			if (languageMatches(n.language, language, false))
				for (String t : tags(n.tag))
					if (key == null || containsIgnoreCase(t, key))
						counts.merge(t, 1, Integer::sum);
		return counts.entrySet().stream()
				.sorted(Map.Entry.<String, Integer>comparingByValue().reversed().thenComparing(Map.Entry.comparingByKey()))
				.limit(30).map(Map.Entry::getKey).collect(Collectors.toList());
	}

	// ================================================================ likes

	/** Likes a note (likeNum+1) or a user; the kind is found from targetId. Liking twice changes nothing. */
	Object addLike(Params p) {
		User u = s.user(p.need("userId"));
		String targetId = p.need("targetId");
		if (s.findLike(u.id, targetId) != null)
			return null;
		Note n = s.notes.get(targetId);
		User t = n == null ? s.users.get(targetId) : null;
		if (n == null && t == null)
			throw new Fail(NOT_FOUND, "Nothing to like: " + targetId);
		Like l = new Like();
		l.id = s.newId();
		l.userId = u.id;
		l.targetId = targetId;
		l.type = n != null ? "note" : "0";
		l.time = now();
		s.likes.put(l.id, l);
		if (n != null) {
			n.likeNum++;
			s.event(u.id, n.userId, EV_BELIKE_NOTE, "BELIKE_NOTE", n.id, n.picture, n.content);
		} else
			s.event(u.id, t.id, EV_BELIKE_USER, "BELIKE_USER", t.id, t.headImg, null);
		return null;
	}

	Object deleteLike(Params p) {
		Like l = s.findLike(p.need("userId"), p.need("targetId"));
		if (l != null) {
			s.likes.remove(l.id);
			Note n = s.notes.get(l.targetId);
			if (n != null && n.likeNum > 0)
				n.likeNum--;
		}
		return null;
	}

	/** Never fails: {"success":true,"results":bool}. */
	Object isLiked(Params p) {
		String userId = p.get("userId"), targetId = p.get("targetId");
		return userId != null && targetId != null && s.findLike(userId, targetId) != null;
	}

	/** Never fails. */
	Object getLikesCountByTarget(Params p) {
		String targetId = p.get("targetId");
		return (int) count(s.likes.values(), l -> l.targetId.equals(targetId));
	}

	/** Users who liked a note (or user), newest first. */
	Object getLikes(Params p) {
		String targetId = p.need("targetId");
		List<Like> list = filter(s.likes.values(), l -> l.targetId.equals(targetId));
		list.sort(newestFirst((Like l) -> l.id));
		return page(list, p).stream().map(l -> s.userJson(l.userId)).collect(Collectors.toList());
	}

	/** "Who likes me": LikeUser records, readed false until setLikeUserUnlock. */
	Object getLikesUser(Params p) {
		String userId = p.need("userId");
		List<Like> list = filter(s.likes.values(), l -> l.targetId.equals(userId));
		list.sort(newestFirst((Like l) -> l.id));
		return page(list, p).stream().map(s::likeUserJson).collect(Collectors.toList());
	}

	Object getUserLikedUsers(Params p) {
		String userId = p.need("userId");
		List<Like> list = filter(s.likes.values(), l -> l.userId.equals(userId) && "0".equals(l.type));
		list.sort(newestFirst((Like l) -> l.id));
		return page(list, p).stream().map(l -> s.userJson(l.targetId)).collect(Collectors.toList());
	}

	/** Shows one liker: costs the liked user 100 points, 50 for VIP "0", 0 for SVIP "2" (VIEWWHOLIKEME). */
	Object setLikeUserUnlock(Params p) {
		Like l = s.likes.get(p.need("id"));
		if (l == null || !"0".equals(l.type))
			throw new Fail(NOT_FOUND, "Like not found");
		if (!l.readed) {
			User owner = s.user(l.targetId);
			String vip = s.vipOf(owner);
			s.spend(owner, "2".equals(vip) ? 0 : "0".equals(vip) ? 50 : 100, "VIEWWHOLIKEME", "Liker " + l.userId);
			l.readed = true;
		}
		return s.likeUserJson(l);
	}

	/** Never fails. */
	Object getLikeUserUnreadCount(Params p) {
		String userId = p.get("userId");
		return (int) count(s.likes.values(), l -> l.targetId.equals(userId) && "0".equals(l.type) && !l.readed);
	}

	// ================================================================ attentions, shieldings, reports

	/** aid follows bid; 0001 when bid shields aid; push ACTION_FOLLOW_ME to bid. */
	Object postAttention(Params p) {
		User a = s.user(p.need("aid")), b = s.user(p.need("bid"));
		if (a == b)
			throw new Fail(BAD_PARAM, "Cannot follow oneself");
		if (s.shields(b.id, a.id))
			throw new Fail(BLOCKED, "This user has blocked you");
		if (!has(s.attentions, a.id, b.id)) {
			s.addRel(s.attentions, a.id, b.id);
			s.push(b.id, "ACTION_FOLLOW_ME", "userId", a.id, "nickname", a.nickname, "headImg", a.headImg);
			s.event(a.id, b.id, EV_USER_BEATT, "USER_BEATT", a.id, a.headImg, a.nickname);
		}
		return null;
	}

	Object deleteAttention(Params p) {
		String aid = p.need("aid"), bid = p.need("bid");
		s.attentions.removeIf(r -> r.a.equals(aid) && r.b.equals(bid));
		return null;
	}

	/** Never fails. */
	Object isAttentionV2(Params p) {
		String aid = p.get("aid"), bid = p.get("bid");
		return aid != null && bid != null && has(s.attentions, aid, bid);
	}

	/** Users following userId, newest first. */
	Object getFans(Params p) {
		return relUsers(s.attentions, p.need("userId"), false, null, p);
	}

	/** Users followed by userId, newest first. */
	Object getAttentions(Params p) {
		return relUsers(s.attentions, p.need("userId"), true, null, p);
	}

	Object getShieldings(Params p) {
		return relUsers(s.shieldings, p.need("userId"), true, p.get("key"), p);
	}

	private List<Object> relUsers(List<Rel> rels, String userId, boolean outgoing, String key, Params p) {
		List<Rel> list = filter(rels, r -> (outgoing ? r.a : r.b).equals(userId));
		list.sort(newestFirst((Rel r) -> r.id));
		List<Object> out = new ArrayList<>();
		for (Rel r : list) {
			User u = s.users.get(outgoing ? r.b : r.a);
			if (u != null && (key == null || containsIgnoreCase(u.nickname, key) || containsIgnoreCase(u.username, key)))
				out.add(s.userJson(u));
		}
		return page(out, p);
	}

	Object isShielding(Params p) {
		return s.shields(p.need("userId"), p.need("targetId"));
	}

	/** userId blocks targetId; the target no longer follows userId. */
	Object postShielding(Params p) {
		User u = s.user(p.need("userId")), t = s.user(p.need("targetId"));
		if (!s.shields(u.id, t.id))
			s.addRel(s.shieldings, u.id, t.id);
		s.attentions.removeIf(r -> r.a.equals(t.id) && r.b.equals(u.id));
		return null;
	}

	Object deleteShielding(Params p) {
		String userId = p.need("userId"), targetId = p.need("targetId");
		s.shieldings.removeIf(r -> r.a.equals(userId) && r.b.equals(targetId));
		return null;
	}

	/** type "0" = a user, "1" = a note; content "n:reason". Stored only. */
	Object postReport(Params p) {
		Rel r = s.addRel(s.reports, s.user(p.need("userId")).id, p.need("targetId"));
		r.type = or(p.get("type"), "0");
		r.content = p.get("content");
		return null;
	}

	// ================================================================ letters (chatType "1") and messages

	/** A letter oneId → twoId; 0001 when twoId shields oneId; push ACTION_LETTER to twoId. Results = the Chat. */
	Object postChatV3(Params p) {
		User one = s.user(p.need("oneId")), two = s.user(p.need("twoId"));
		return s.chatJson(chat(p, one, two, or(p.get("chatType"), "1"), "ACTION_LETTER"));
	}

	/** A random-talk message uid → toUid (chatType "0"), only inside the current talk; push ACTION_CHAT. */
	Object postChatV2(Params p) {
		User one = s.user(p.need("uid")), two = s.user(p.need("toUid"));
		Group g = s.groups.get(one.id);
		if (g == null || !g.other(one.id).equals(two.id))
			throw new Fail(BAD_PARAM, "Not talking with this user");
		return s.chatJson(chat(p, one, two, "0", "ACTION_CHAT"));
	}

	private Chat chat(Params p, User one, User two, String chatType, String action) {
		if (s.shields(two.id, one.id))
			throw new Fail(BLOCKED, "This user has blocked you");
		Chat c = new Chat();
		c.id = s.newId();
		c.oneId = one.id;
		c.twoId = two.id;
		c.content = p.need("content");
		c.contentType = or(p.get("contentType"), "0");
		c.chatType = chatType;
		c.language = p.get("language");
		c.time = now();
		s.chats.put(c.id, c);
		s.push(two.id, action, "receUserId", two.id, "userId", one.id, "nickname", one.nickname, "headImg", one.headImg,
				"content", c.content, "contentType", c.contentType);
		return c;
	}

	/** Messages between oneId and twoId in both directions; newest first, page by page (p3 ignored). */
	Object getChatsV2(Params p) {
		String one = p.need("oneId"), two = p.need("twoId"), chatType = p.get("chatType");
		List<Chat> list = filter(s.chats.values(), c -> (c.oneId.equals(one) && c.twoId.equals(two)
				|| c.oneId.equals(two) && c.twoId.equals(one)) && (chatType == null || chatType.equals(c.chatType)));
		list.sort(newestFirst((Chat c) -> c.id));
		return page(list, p).stream().map(s::chatJson).collect(Collectors.toList());
	}

	/** The partners of userId, each with lastMsg and lastMsgTime, latest conversation first. */
	Object getChatMembersV3(Params p) {
		String me = p.need("userId"), chatType = p.get("chatType");
		Map<String, Chat> last = new LinkedHashMap<>();
		List<Chat> list = filter(s.chats.values(), c -> (c.oneId.equals(me) || c.twoId.equals(me))
				&& (chatType == null || chatType.equals(c.chatType)));
		list.sort(newestFirst((Chat c) -> c.id));
		for (Chat c : list)
			last.putIfAbsent(c.oneId.equals(me) ? c.twoId : c.oneId, c);
		List<Object> out = new ArrayList<>();
		last.forEach((other, c) -> {
			JSONObject u = s.userJson(other);
			u.put("lastMsg", c.content);
			u.put("lastMsgTime", c.time);
			out.add(u);
		});
		return page(out, p);
	}

	/** MessageUnread per sender: [{id, nickname, count}] of unread letters to userId (chatType default "1"). */
	Object getChatMembersOfNotRead(Params p) {
		String me = p.need("userId"), chatType = or(p.get("chatType"), "1");
		Map<String, Long> counts = new LinkedHashMap<>();
		for (Chat c : s.chats.values())
			if (c.twoId.equals(me) && !c.read && chatType.equals(c.chatType))
				counts.merge(c.oneId, 1L, Long::sum);
		List<Object> out = new ArrayList<>();
		counts.forEach((id, n) -> {
			User u = s.users.get(id);
			out.add(obj("id", id, "nickname", u == null ? null : u.nickname, "count", n));
		});
		return out;
	}

	/** Never fails: marks the messages oneId → twoId (me) as read. */
	Object setIsRead(Params p) {
		String me = p.get("twoId"), other = p.get("oneId");
		for (Chat c : s.chats.values())
			if (c.twoId.equals(me) && c.oneId.equals(other))
				c.read = true;
		return null;
	}

	/** Deletes one message; userId, when given, must be its sender or receiver. */
	Object deleteChat(Params p) {
		Chat c = s.chats.get(p.need("chatId"));
		String userId = p.get("userId");
		if (c == null)
			throw new Fail(NOT_FOUND, "Message not found");
		if (userId != null && !userId.equals(c.oneId) && !userId.equals(c.twoId))
			throw new Fail(BAD_PARAM, "Not your message");
		s.chats.remove(c.id);
		return null;
	}

	/** Deletes the conversation of userId with targetId, or all messages of userId; results = how many. */
	Object deleteChatsOfUser(Params p) {
		String me = p.need("userId"), other = p.get("targetId");
		int before = s.chats.size();
		s.chats.values().removeIf(c -> (c.oneId.equals(me) || c.twoId.equals(me))
				&& (other == null || c.oneId.equals(other) || c.twoId.equals(other)));
		return before - s.chats.size();
	}

	// ================================================================ random talk

	/** The current talk of userId, or results null. */
	Object checkOnTalk(Params p) {
		return s.groupJson(s.groups.get(p.need("userId")));
	}

	/** Pairs userId with the longest-waiting user (neither shielding the other); else waits: success false, results "waiting". */
	Object joinTalk(Params p) {
		User u = s.user(p.need("userId"));
		Group g = s.groups.get(u.id);
		if (g != null)
			return s.groupJson(g);
		String partner = s.waiting.stream().filter(w -> !w.equals(u.id) && !s.shields(w, u.id) && !s.shields(u.id, w))
				.findFirst().orElse(null);
		if (partner == null) {
			s.waiting.add(u.id);
			throw new Fail("waiting", "");
		}
		s.waiting.remove(partner);
		s.waiting.remove(u.id);
		g = new Group(partner, u.id);
		s.groups.put(partner, g);
		s.groups.put(u.id, g);
		return s.groupJson(g);
	}

	/** Leaves the talk; the partner gets ACTION_CHAT_CLOSE. */
	Object closeTalk(Params p) {
		String uid = p.need("uid");
		s.waiting.remove(uid);
		Group g = s.groups.remove(uid);
		if (g != null) {
			String other = g.other(uid);
			s.groups.remove(other);
			s.push(other, "ACTION_CHAT_CLOSE", "userId", uid);
		}
		return null;
	}

	/** Stops waiting for a partner. */
	Object closeJoinTalk(Params p) {
		s.waiting.remove(p.need("uid"));
		return null;
	}

	/** {onlineUser: users waiting or talking, waitUser: users waiting}; never null. */
	Object getTalkCount(Params p) {
		return obj("onlineUser", s.waiting.size() + s.groups.size(), "waitUser", s.waiting.size());
	}

	/** A random user (other than userId) currently waiting for a talk, or results null. */
	Object ogle(Params p) {
		String me = p.get("userId");
		List<String> others = filter(s.waiting, w -> !w.equals(me));
		return others.isEmpty() ? null : s.userJson(others.get(random.nextInt(others.size())));
	}

	// ================================================================ gifts

	Object getGifts(Params p) {
		List<Gift> list = new ArrayList<>(s.gifts.values());
		list.sort(Comparator.comparingInt(g -> g.price));
		return page(list, p).stream().map(s::giftJson).collect(Collectors.toList());
	}

	/** aid gives bid a gift for its realPrice (GIVEGIFT); too few points → 0012. Results = the Giftuser. */
	Object giveGift(Params p) {
		User a = s.user(p.need("aid")), b = s.user(p.need("bid"));
		Gift g = s.gifts.get(p.need("giftId"));
		if (g == null)
			throw new Fail(NOT_FOUND, "Gift not found");
		if (a == b)
			throw new Fail(BAD_PARAM, "Cannot give oneself a gift");
		s.spend(a, s.realPrice(a, g.price), "GIVEGIFT", g.name + " to " + or(b.nickname, b.id));
		GiftUser gu = new GiftUser();
		gu.id = s.newId();
		gu.aid = a.id;
		gu.bid = b.id;
		gu.giftId = g.id;
		gu.content = p.get("content");
		gu.time = now();
		s.giftUsers.add(gu);
		s.event(a.id, b.id, EV_GIFT_BEGIVE, "GIFT_BEGIVE", gu.id, g.picurl, g.name);
		s.push(b.id, "ACTION_GIFT", "receUserId", b.id, "userId", a.id, "nickname", a.nickname, "headImg", a.headImg,
				"giftId", g.id, "giftName", g.name, "content", gu.content);
		return s.giftUserJson(gu);
	}

	/** Gift records: userId (giver or receiver) and language (of the giver) filter; order "price" or time (default). */
	Object getGiftRecords(Params p) {
		String userId = p.get("userId"), language = p.get("language");
		List<GiftUser> list = filter(s.giftUsers, gu -> (userId == null || userId.equals(gu.aid) || userId.equals(gu.bid))
				&& languageMatches(s.users.containsKey(gu.aid) ? s.users.get(gu.aid).language : null, language, false));
		Comparator<GiftUser> newest = newestFirst((GiftUser gu) -> gu.id);
		list.sort("price".equals(p.get("order"))
				? Comparator.comparingInt((GiftUser gu) -> -s.gifts.get(gu.giftId).price).thenComparing(newest) : newest);
		return page(list, p).stream().map(s::giftUserJson).collect(Collectors.toList());
	}

	/** Gifts received by bid (from aid when given), newest first. */
	Object getGiftsOfUser(Params p) {
		String aid = p.get("aid"), bid = p.need("bid");
		List<GiftUser> list = filter(s.giftUsers, gu -> gu.bid.equals(bid) && (aid == null || aid.equals(gu.aid)));
		list.sort(newestFirst((GiftUser gu) -> gu.id));
		return page(list, p).stream().map(s::giftUserJson).collect(Collectors.toList());
	}

	// ================================================================ points, sign-in, VIP, prison

	Object getPointByUserId(Params p) {
		return s.user(p.need("userId")).point;
	}

	/** Newest first; type "0" gains / "1" spendings, pointType filter. */
	Object getPointRecords(Params p) {
		String userId = p.need("userId"), type = p.get("type"), pointType = p.get("pointType");
		List<PointRecord> list = filter(s.pointRecords, r -> r.userId.equals(userId)
				&& (type == null || type.equals(String.valueOf(r.type))) && (pointType == null || pointType.equals(r.pointType)));
		list.sort(newestFirst((PointRecord r) -> r.id));
		return page(list, p).stream().map(Store::pointJson).collect(Collectors.toList());
	}

	/** Books points the user was given outside (BUY: a paid package); results = the Pointrecord. */
	Object postPointrecord(Params p) {
		User u = s.user(p.need("userId"));
		return pointJson(s.points(u, Integer.parseInt(p.need("point")), p.need("pointType"), p.get("content")));
	}

	/** SIGNIN reward: 10, or the previous reward + 2 when the last sign-in was yesterday; refused (0015) the same day. */
	Object signIn(Params p) {
		User u = s.user(p.need("userId"));
		PointRecord last = lastSignIn(u.id);
		LocalDate today = LocalDate.now();
		int reward = SIGNIN_FIRST;
		if (last != null) {
			LocalDate day = day(last.time);
			if (day.equals(today))
				throw new Fail(SIGNED_TODAY, "Already signed in today");
			if (day.equals(today.minusDays(1)))
				reward = last.point + SIGNIN_STEP;
		}
		return pointJson(s.points(u, reward, "SIGNIN", "Sign in " + today));
	}

	/** Never fails: the last SIGNIN record, or results null. */
	Object getLastDaysSign(Params p) {
		return pointJson(lastSignIn(p.get("userId")));
	}

	Object isSignIn(Params p) {
		PointRecord last = lastSignIn(p.need("userId"));
		return last != null && day(last.time).equals(LocalDate.now());
	}

	private PointRecord lastSignIn(String userId) {
		return s.pointRecords.stream().filter(r -> r.userId.equals(userId) && "SIGNIN".equals(r.pointType))
				.reduce((first, second) -> second).orElse(null);
	}

	private static LocalDate day(long millis) {
		return Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDate();
	}

	/** Sets user.vip ("0" VIP, "2" SVIP) until outTime (yyyy-MM-dd HH:mm:ss); paid outside, booked as a VIP record of 0 points. */
	Object buyVip(Params p) {
		User u = s.user(p.need("userId"));
		String type = p.need("vip");
		if (!type.equals("0") && !type.equals("2"))
			throw new Fail(BAD_PARAM, "vip must be \"0\" or \"2\"");
		Long out = parseTime(p.need("outTime"));
		if (out == null || out <= now())
			throw new Fail(BAD_PARAM, "Bad outTime: " + p.get("outTime"));
		Vip v = new Vip();
		v.userId = u.id;
		v.type = type;
		v.content = p.get("content");
		v.time = now();
		v.outTime = out;
		s.vips.put(u.id, v);
		u.vip = type;
		s.points(u, 0, "VIP", or(v.content, "VIP " + type));
		return obj("outTime", v.outTime, "userId", u.id, "type", type);
	}

	/** {outTime, userId, type} of the running VIP, or results null. */
	Object getVip(Params p) {
		User u = s.user(p.need("userId"));
		Vip v = s.vipOf(u) == null ? null : s.vips.get(u.id);
		return v == null ? null : obj("outTime", v.outTime, "userId", v.userId, "type", v.type);
	}

	/** Pays realPrice(200) points (ACOUNTUNLOCK) to end the lock early; the client then calls outPrison. */
	Object unlockByPoint(Params p) {
		User u = s.user(p.need("userId"));
		Prison pr = s.prisons.get(u.id);
		if (!s.locked(u) || pr == null)
			throw new Fail(BAD_PARAM, "Account is not locked");
		if (!pr.paid)
			s.spend(u, s.realPrice(u, UNLOCK_PRICE), "ACOUNTUNLOCK", "Unlock account");
		pr.paid = true;
		return null;
	}

	/** Never fails: unlocks the user when the lock was paid or has run out; results = the user (or null). */
	Object outPrison(Params p) {
		String id = p.get("userId");
		User u = id == null ? null : s.users.get(id);
		if (u == null)
			return null;
		Prison pr = s.prisons.get(u.id);
		if (s.locked(u) && (pr == null || pr.paid || pr.outTime <= now())) {
			u.status = "0";
			s.prisons.remove(u.id);
			s.event(null, u.id, EV_ACOUNT_UNLOCK, "ACOUNT_UNLOCK", u.id, null, null);
		}
		return s.userJson(u);
	}

	/** Locks a user for some time (there is no admin endpoint; used by TongServer.lockUser for tests). */
	void lock(String userId, long millis) {
		User u = s.user(userId);
		Prison pr = new Prison();
		pr.userId = u.id;
		pr.time = now();
		pr.outTime = pr.time + millis;
		s.prisons.put(u.id, pr);
		u.status = "1";
		s.event(null, u.id, EV_ACOUNT_LOCK, "ACOUNT_LOCK", u.id, null, null);
	}

	// ================================================================ events, upload token

	/** Events received by userId, newest first. */
	Object getEvents(Params p) {
		String userId = p.need("userId");
		List<Event> list = filter(s.events.values(), e -> userId.equals(e.bid));
		list.sort(newestFirst((Event e) -> e.id));
		return page(list, p).stream().map(s::eventJson).collect(Collectors.toList());
	}

	Object getEventsCountNotRead(Params p) {
		String userId = p.need("userId");
		return (int) count(s.events.values(), e -> userId.equals(e.bid) && !e.read);
	}

	/** Marks event id as read, or all events of userId. */
	Object setEventIsRead(Params p) {
		String id = p.get("id"), userId = id == null ? p.need("userId") : null;
		for (Event e : s.events.values())
			if (e.id.equals(id) || userId != null && userId.equals(e.bid))
				e.read = true;
		return null;
	}

	Object deleteEvent(Params p) {
		if (s.events.remove(p.need("id")) == null)
			throw new Fail(NOT_FOUND, "Event not found");
		return null;
	}

	/** A fresh random token that the upload endpoint accepts. */
	Object getQiniuToken(Params p) {
		byte[] b = new byte[16];
		random.nextBytes(b);
		StringBuilder token = new StringBuilder("local-");
		for (byte x : b)
			token.append(String.format("%02x", x));
		s.tokens.add(token.toString());
		return token.toString();
	}

	Object ping(Params p) {
		return "pong";
	}

	// ================================================================ helpers

	private static String or(String value, String fallback) {
		return value != null ? value : fallback;
	}

	/** extra must be a JSON array ([{key,value}]). */
	private static String checkArray(String json) {
		try {
			JSON.parseArray(json);
			return json;
		} catch (RuntimeException e) {
			throw new Fail(BAD_PARAM, "extra is not a JSON array");
		}
	}
}
