// Stand-in replacement for the app's backend (not the real service): in-memory data, shared rules and JSON shapes.
package stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * All data of the stand-in server, held in memory, plus the rules shared by several endpoints
 * (points ledger, VIP prices, pushes, events) and the JSON shapes of core.md 2.4.
 * Not thread-safe by itself: TongServer calls it under one lock.
 */
final class Store {
	// Error codes of core.md 2.1 (entity.ErrorCode).
	static final String BLOCKED = "0001", LOCKED = "0002", NOT_REGISTERED = "0004", WRONG_PASSWORD = "0005",
			USERNAME_TAKEN = "0007", DEVICE_LOCKED = "0008", EMAIL_UNKNOWN = "0010", EMAIL_TAKEN = "0011";
	// Codes of this stand-in (not in ErrorCode): a spending call with too few points, an unknown id,
	// a missing or bad parameter, a second sign-in on the same day, and an unexpected server error.
	static final String TOO_FEW_POINTS = "0012", NOT_FOUND = "0013", BAD_PARAM = "0014", SIGNED_TODAY = "0015",
			SERVER_ERROR = "0099";

	/** A refused call: answered as {"success":false,"message":message,"results":code}. */
	static final class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final String code;

		Fail(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	static final class User {
		String id, username, password, nickname, email, headImg, gender = "0", type, city, tag, msg, lang, lat,
				language, deviceid, openid, extra, photo, qq, tel, status = "0", vip;
		int point;
		long joinTime, loginTime;
	}

	static final class Note {
		String id, userId, content, picture, tag, type, language, status;
		long time;
		int likeNum, replyNum, clickNum, awarded;
	}

	static final class Comment {
		String id, userId, noteId, content, status = "0";
		long time;
		int awarded;
	}

	/** A like of a note (type "note") or of a user (type "0"); readed is the "who likes me" unlock. */
	static final class Like {
		String id, userId, targetId, type;
		long time;
		boolean readed;
	}

	/** A directed relation a → b: attention (a follows b), shielding (a blocks b) or report (a reports b). */
	static final class Rel {
		String id, a, b, type, content;
		long time;
	}

	static final class Chat {
		String id, oneId, twoId, content, contentType, chatType, language;
		long time;
		boolean read;
	}

	static final class Gift {
		String id, name, picurl;
		int price, color;
	}

	static final class GiftUser {
		String id, aid, bid, giftId, content;
		long time;
	}

	static final class PointRecord {
		String id, userId, pointType, content;
		int point, type; // type 0 = gain, 1 = spend
		long time;
	}

	static final class Vip {
		String userId, type, content;
		long time, outTime;
	}

	static final class Prison {
		String userId;
		long time, outTime;
		boolean paid;
	}

	static final class Event {
		String id, aid, bid, activity, content, targetId, targetPic, targetContent;
		int targetType;
		long time;
		boolean read;
	}

	static final class Group {
		final String aid, bid;

		Group(String aid, String bid) {
			this.aid = aid;
			this.bid = bid;
		}

		String other(String userId) {
			return aid.equals(userId) ? bid : aid;
		}
	}

	final Map<String, User> users = new LinkedHashMap<>();
	final Map<String, Note> notes = new LinkedHashMap<>();
	final Map<String, Comment> comments = new LinkedHashMap<>();
	final Map<String, Like> likes = new LinkedHashMap<>();
	final List<Rel> attentions = new ArrayList<>(), shieldings = new ArrayList<>(), reports = new ArrayList<>();
	final Map<String, Chat> chats = new LinkedHashMap<>();
	final Map<String, Gift> gifts = new LinkedHashMap<>();
	final List<GiftUser> giftUsers = new ArrayList<>();
	final List<PointRecord> pointRecords = new ArrayList<>();
	final Map<String, Vip> vips = new HashMap<>();
	final Map<String, Prison> prisons = new HashMap<>();
	final Map<String, Event> events = new LinkedHashMap<>();
	/** Random talk: users waiting to be paired, and the pair of each talking user (two entries per pair). */
	final Set<String> waiting = new LinkedHashSet<>();
	final Map<String, Group> groups = new HashMap<>();
	/** Upload tokens handed out by getQiniuToken (read by the upload handler without the store lock). */
	final Set<String> tokens = ConcurrentHashMap.newKeySet();
	/** Pushes the server would send: {to, payload}. */
	final List<String[]> pushes = new ArrayList<>();

	/** One counter for every kind, so an id names exactly one object (addLike can tell a note from a user). */
	private long seq = 1000;

	Store() {
		// The only seed data: a few gifts (color is a small index that Gift.getColor() maps to a colour resource).
		gift("Rose", 10, "gift_rose.png", 0);
		gift("Chocolate", 20, "gift_chocolate.png", 1);
		gift("Teddy bear", 50, "gift_teddy.png", 2);
		gift("Ring", 100, "gift_ring.png", 3);
		gift("Sports car", 500, "gift_car.png", 4);
		gift("Castle", 1000, "gift_castle.png", 5);
	}

	private void gift(String name, int price, String picurl, int color) {
		Gift g = new Gift();
		g.id = newId();
		g.name = name;
		g.price = price;
		g.picurl = picurl;
		g.color = color;
		gifts.put(g.id, g);
	}

	String newId() {
		return String.valueOf(++seq);
	}

	static long now() {
		return System.currentTimeMillis();
	}

	/** Creation order, newest first (ids grow with time). */
	static <T> Comparator<T> newestFirst(Function<T, String> id) {
		return Comparator.comparingLong((T t) -> Long.parseLong(id.apply(t))).reversed();
	}

	// ---- look-ups

	/** The user with this id; unknown → 0004. */
	User user(String id) {
		User u = id == null ? null : users.get(id);
		if (u == null)
			throw new Fail(NOT_REGISTERED, "User not registered: " + id);
		return u;
	}

	Note note(String id) {
		Note n = id == null ? null : notes.get(id);
		if (n == null)
			throw new Fail(NOT_FOUND, "Note not found: " + id);
		return n;
	}

	User byUsername(String username) {
		return users.values().stream().filter(u -> username.equals(u.username)).findFirst().orElse(null);
	}

	User byEmail(String email) {
		return users.values().stream().filter(u -> email.equalsIgnoreCase(u.email)).findFirst().orElse(null);
	}

	User newUser() {
		User u = new User();
		u.id = newId();
		u.joinTime = u.loginTime = now();
		users.put(u.id, u);
		return u;
	}

	boolean locked(User u) {
		return "1".equals(u.status);
	}

	/** A device is locked when a locked account other than {@code except} used it. */
	boolean deviceLocked(String deviceId, User except) {
		return users.values().stream().anyMatch(u -> u != except && deviceId.equals(u.deviceid) && locked(u));
	}

	static boolean has(List<Rel> rels, String a, String b) {
		return rels.stream().anyMatch(r -> r.a.equals(a) && r.b.equals(b));
	}

	/** True when {@code userId} shields (blocks) {@code targetId}. */
	boolean shields(String userId, String targetId) {
		return has(shieldings, userId, targetId);
	}

	Rel addRel(List<Rel> rels, String a, String b) {
		Rel r = new Rel();
		r.id = newId();
		r.a = a;
		r.b = b;
		r.time = now();
		rels.add(r);
		return r;
	}

	Like findLike(String userId, String targetId) {
		return likes.values().stream().filter(l -> l.userId.equals(userId) && l.targetId.equals(targetId)).findFirst()
				.orElse(null);
	}

	/** The current VIP type of a user; an expired VIP is cleared first. */
	String vipOf(User u) {
		Vip v = vips.get(u.id);
		if (u.vip != null && v != null && v.outTime <= now()) {
			u.vip = null;
			vips.remove(u.id);
		}
		return u.vip;
	}

	/** VIP discount (User.getRealPrice): VIP "0" pays 7/10, SVIP "2" pays 5/10. */
	int realPrice(User u, int price) {
		String vip = vipOf(u);
		return "0".equals(vip) ? price * 7 / 10 : "2".equals(vip) ? price * 5 / 10 : price;
	}

	// ---- points

	/** Books a change of points (positive = gain, type 0; negative = spend, type 1) and returns the record. */
	PointRecord points(User u, int delta, String pointType, String content) {
		u.point += delta;
		PointRecord r = new PointRecord();
		r.id = newId();
		r.userId = u.id;
		r.point = Math.abs(delta);
		r.type = delta >= 0 ? 0 : 1;
		r.pointType = pointType;
		r.content = content;
		r.time = now();
		pointRecords.add(r);
		return r;
	}

	/** Spends points; too few → code 0012 (TOO_FEW_POINTS). A cost of 0 books nothing and returns null. */
	PointRecord spend(User u, int cost, String pointType, String content) {
		if (u.point < cost)
			throw new Fail(TOO_FEW_POINTS, "Not enough points: " + cost + " needed, " + u.point + " available");
		return cost > 0 ? points(u, -cost, pointType, content) : null;
	}

	/** Takes back an earlier reward (deleting a note or comment), never below 0 points. */
	void takeBack(User u, int awarded, String pointType, String content) {
		int take = Math.min(awarded, u.point);
		if (take > 0)
			points(u, -take, pointType, content);
	}

	// ---- pushes and events

	/** Records a JPush custom message for user {@code to}; bundle values are always JSON strings (core.md 2.6). */
	void push(String to, String action, Object... bundle) {
		JSONObject b = obj();
		for (int i = 0; i < bundle.length; i += 2)
			b.put((String) bundle[i], bundle[i + 1] == null ? "" : String.valueOf(bundle[i + 1]));
		pushes.add(new String[] { to, JSON.toJSONString(obj("action", action, "bundle", b)) });
	}

	/** Records an event for the receiver {@code bid} (not for one's own actions). */
	void event(String aid, String bid, int targetType, String activity, String targetId, String pic, String content) {
		if (bid == null || bid.equals(aid))
			return;
		Event e = new Event();
		e.id = newId();
		e.aid = aid;
		e.bid = bid;
		e.targetType = targetType;
		e.activity = activity;
		e.targetId = targetId;
		e.targetPic = pic;
		e.targetContent = content;
		e.time = now();
		events.put(e.id, e);
	}

	// ---- lists, filters, locations, dates

	/** One page: p is 1-based, p=0 (or less) = all; size defaults to 20. */
	static <T> List<T> page(List<T> all, Params p) {
		int page = p.integer("p", 1), size = p.integer("size", 20);
		if (page <= 0)
			return all;
		if (size <= 0)
			size = 20;
		long from = (long) (page - 1) * size;
		if (from >= all.size())
			return new ArrayList<>();
		return new ArrayList<>(all.subList((int) from, (int) Math.min(all.size(), from + size)));
	}

	static <T> List<T> filter(Collection<T> all, Predicate<T> keep) {
		return all.stream().filter(keep).collect(Collectors.toList());
	}

	/**
	 * Language filter: no wanted language matches all; other=true wants a different language;
	 * otherwise the language must be equal (a value of null matches, for users who never set one).
	 */
	static boolean languageMatches(String value, String wanted, boolean other) {
		if (wanted == null)
			return true;
		return other ? !wanted.equals(value) : value == null || wanted.equals(value);
	}

	static boolean containsIgnoreCase(String text, String part) {
		return text != null && text.toLowerCase().contains(part.toLowerCase());
	}

	/** Tags are separated by blanks or commas. */
	static List<String> tags(String tag) {
		List<String> out = new ArrayList<>();
		if (tag != null)
			for (String t : tag.split("[\\s,，;；]+"))
				if (!t.isEmpty())
					out.add(t);
		return out;
	}

	/** [longitude, latitude], or null when unknown ("0"/"0", missing or not a number). */
	static double[] location(String lang, String lat) {
		try {
			double x = Double.parseDouble(lang), y = Double.parseDouble(lat);
			return x == 0 && y == 0 ? null : new double[] { x, y };
		} catch (NullPointerException | NumberFormatException e) {
			return null;
		}
	}

	/** Great-circle distance in metres; an unknown location is infinitely far. */
	static double distance(double[] from, User u) {
		double[] to = location(u.lang, u.lat);
		if (from == null || to == null)
			return Double.MAX_VALUE;
		double la1 = Math.toRadians(from[1]), la2 = Math.toRadians(to[1]);
		double dla = la2 - la1, dlo = Math.toRadians(to[0] - from[0]);
		double h = Math.sin(dla / 2) * Math.sin(dla / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dlo / 2) * Math.sin(dlo / 2);
		return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	/** Epoch millis of "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd" or a millis number; null when not a date. */
	static Long parseTime(String v) {
		if (v == null)
			return null;
		if (v.matches("\\d{9,}"))
			return Long.parseLong(v);
		for (String f : new String[] { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd" })
			try {
				return new SimpleDateFormat(f).parse(v.trim()).getTime();
			} catch (ParseException ignored) {
				// try the next format
			}
		return null;
	}

	/** Adds to or removes from a JSON array string (User.photo). */
	static String editArray(String json, String item, boolean add) {
		JSONArray arr;
		try {
			arr = json == null ? new JSONArray() : JSON.parseArray(json);
		} catch (RuntimeException e) {
			arr = new JSONArray();
		}
		if (arr == null)
			arr = new JSONArray();
		if (add)
			arr.add(item);
		else
			arr.remove(item);
		return arr.toJSONString();
	}

	// ---- JSON shapes (core.md 2.4); dates as epoch millis

	static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i < kv.length; i += 2)
			o.put((String) kv[i], kv[i + 1]);
		return o;
	}

	/** User without password; an unknown id still gives {id, gender} so that required fields are non-null. */
	JSONObject userJson(String id) {
		User u = id == null ? null : users.get(id);
		return u != null ? userJson(u) : id == null ? null : obj("id", id, "gender", "0");
	}

	JSONObject userJson(User u) {
		return obj("id", u.id, "username", u.username, "nickname", u.nickname, "email", u.email, "headImg", u.headImg,
				"gender", u.gender, "type", u.type, "city", u.city, "tag", u.tag, "msg", u.msg, "lang", u.lang, "lat", u.lat,
				"language", u.language, "deviceid", u.deviceid, "openid", u.openid, "extra", u.extra, "photo", u.photo,
				"point", u.point, "status", u.status, "vip", vipOf(u), "qq", u.qq, "tel", u.tel, "loginTime", u.loginTime);
	}

	List<JSONObject> userJsons(List<User> list) {
		return list.stream().map(this::userJson).collect(Collectors.toList());
	}

	/** Note; commentsTemp holds up to 3 latest comments unless withComments is false. */
	JSONObject noteJson(Note n, boolean withComments) {
		List<JSONObject> latest = new ArrayList<>();
		if (withComments)
			comments.values().stream().filter(c -> c.noteId.equals(n.id)).sorted(newestFirst((Comment c) -> c.id)).limit(3)
					.forEach(c -> latest.add(commentJson(c)));
		return obj("id", n.id, "user", userJson(n.userId), "content", n.content, "picture", n.picture, "tag", n.tag,
				"type", n.type, "language", n.language, "status", n.status, "time", n.time, "likeNum", n.likeNum,
				"replyNum", n.replyNum, "clickNum", n.clickNum, "like", false, "commentsTemp", latest);
	}

	JSONObject commentJson(Comment c) {
		return obj("id", c.id, "user", userJson(c.userId), "content", c.content, "time", c.time);
	}

	JSONObject chatJson(Chat c) {
		return obj("id", c.id, "userByUserOneId", userJson(c.oneId), "userByUserTwoId", userJson(c.twoId), "content",
				c.content, "contentType", c.contentType, "chatType", c.chatType, "language", c.language, "time", c.time);
	}

	JSONObject giftJson(Gift g) {
		return obj("id", g.id, "name", g.name, "price", g.price, "picurl", g.picurl, "color", g.color);
	}

	JSONObject giftUserJson(GiftUser gu) {
		return obj("id", gu.id, "userByAid", userJson(gu.aid), "userByBid", userJson(gu.bid), "gift",
				giftJson(gifts.get(gu.giftId)), "content", gu.content, "time", gu.time);
	}

	JSONObject groupJson(Group g) {
		return g == null ? null : obj("aid", g.aid, "bid", g.bid, "auser", userJson(g.aid), "buser", userJson(g.bid));
	}

	JSONObject likeUserJson(Like l) {
		User u = users.get(l.userId);
		return obj("id", l.id, "userId", l.userId, "nickname", u == null ? null : u.nickname, "headImg",
				u == null ? null : u.headImg, "readed", l.readed);
	}

	static JSONObject pointJson(PointRecord r) {
		return r == null ? null : obj("id", r.id, "point", r.point, "type", r.type, "pointType", r.pointType, "content",
				r.content, "time", r.time);
	}

	JSONObject eventJson(Event e) {
		return obj("id", e.id, "userByAid", userJson(e.aid), "userByBid", userJson(e.bid), "activity", e.activity, "time",
				e.time, "evenContent", e.content, "targetType", e.targetType, "targetId", e.targetId, "targetPicUrl",
				e.targetPic, "targetContent", e.targetContent, "receiverIsRead", e.read);
	}
}
