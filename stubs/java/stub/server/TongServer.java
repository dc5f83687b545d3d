// Stand-in replacement for the app's backend (not the real service): a small local HTTP server for dev and tests.
package stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stub.server.Store.obj;

/**
 * Local stand-in for the "tong" backend (core.md section 2), on 127.0.0.1 only, with all data in memory.
 * <ul>
 * <li>{@code /tong/<endpoint>}: GET or POST; the query string and an urlencoded (or multipart) body are merged.
 * Always HTTP 200 with {"success":..,"message":..,"results":..}; failures carry a 4-digit code in results
 * (core.md 2.1, plus this stand-in's 0012 too few points, 0013 unknown id or endpoint, 0014 missing or bad
 * parameter, 0015 already signed in today, 0099 server error).</li>
 * <li>{@code /tong/upload?token=..&key=..}: POST of the raw file bytes (or multipart with a file part), token from
 * getQiniuToken (else HTTP 401); answers {"hash":key,"key":key} without envelope.</li>
 * <li>{@code /tong/files/<key>}: the stored bytes (HTTP 404 if unknown).</li>
 * </ul>
 */
public final class TongServer {
	private static final String PREFIX = "/tong/";
	/** Endpoints that HttpUtil calls with a plain AjaxCallback: they must never answer success:false (core.md 2.1). */
	private static final Map<String, Object> NEVER_FAIL = new HashMap<>();

	static {
		NEVER_FAIL.put("getUser", null);
		NEVER_FAIL.put("getLastDaysSign", null);
		NEVER_FAIL.put("getLikeUserUnreadCount", 0);
		NEVER_FAIL.put("isLiked", false);
		NEVER_FAIL.put("getLikesCountByTarget", 0);
		NEVER_FAIL.put("isAttentionV2", false);
		NEVER_FAIL.put("outPrison", null);
		NEVER_FAIL.put("setIsRead", null);
	}

	private final Store store = new Store();
	private final Api api = new Api(store);
	private final Map<String, Function<Params, Object>> routes = new HashMap<>();
	private final Map<String, byte[]> files = new ConcurrentHashMap<>();
	private final HttpServer http;
	private final ExecutorService executor;

	private TongServer(int port) throws IOException {
		routes();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext(PREFIX, this::handle);
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "tong-server");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(executor);
		http.start();
	}

	/** Starts a server on 127.0.0.1; port 0 = any free port. */
	public static TongServer start(int port) {
		try {
			return new TongServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	/** The push payloads addressed to one user (null = all). */
	public List<String> pushes(String userId) {
		synchronized (store) {
			List<String> out = new ArrayList<>();
			for (String[] p : store.pushes)
				if (userId == null || userId.equals(p[0]))
					out.add(p[1]);
			return out;
		}
	}

	/** Locks an account (status "1") for some time, as the real backend's moderators would; for tests. */
	public void lockUser(String userId, long millis) {
		synchronized (store) {
			api.lock(userId, millis);
		}
	}

	public static void main(String[] args) {
		TongServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("TongServer on http://127.0.0.1:" + server.getPort() + "/");
		// the HTTP dispatcher thread keeps the JVM running
	}

	private void routes() {
		Api a = api;
		// accounts
		route("autoRegisterOrLoginFromDeviceIdV2", a::autoRegisterOrLoginFromDeviceIdV2);
		route("registerV2", a::registerV2);
		route("loginV2", a::loginV2);
		route("bindUser", a::bindUser);
		route("updateOpenId", a::updateOpenId);
		route("modifyHeadImgV2", a::modifyHeadImgV2);
		route("modifyInfo", a::modifyInfo);
		route("updateExtra", a::updateExtra);
		route("uploadPhotoV2", a::uploadPhotoV2);
		route("deletePhotoV2", a::deletePhotoV2);
		route("findAcount", a::findAcount);
		route("getUser", a::getUser);
		route("getUsers", a::getUsers);
		route("getUsersV2", a::getUsersV2);
		route("getUsersHasPhoto", a::getUsersHasPhoto);
		// notes, comments, tags
		route("getNotes", a::getNotes);
		route("getNoteHasPhoto", a::getNoteHasPhoto);
		route("getNoteByUserId", a::getNoteByUserId);
		route("getHotNotes", a::getHotNotes);
		route("getNote", a::getNote);
		route("postNoteV2", a::postNoteV2);
		route("passNote", a::passNote);
		route("deleteNote", a::deleteNote);
		route("getCommentsV2", a::getCommentsV2);
		route("postCommentV2", a::postCommentV2);
		route("deleteComment", a::deleteComment);
		route("recTagsV2", a::recTagsV2);
		// likes, attentions, shieldings, reports
		route("addLike", a::addLike);
		route("deleteLike", a::deleteLike);
		route("isLiked", a::isLiked);
		route("getLikesCountByTarget", a::getLikesCountByTarget);
		route("getLikes", a::getLikes);
		route("getLikesUser", a::getLikesUser);
		route("getUserLikedUsers", a::getUserLikedUsers);
		route("setLikeUserUnlock", a::setLikeUserUnlock);
		route("getLikeUserUnreadCount", a::getLikeUserUnreadCount);
		route("postAttention", a::postAttention);
		route("deleteAttention", a::deleteAttention);
		route("isAttentionV2", a::isAttentionV2);
		route("getFans", a::getFans);
		route("getAttentions", a::getAttentions);
		route("isShielding", a::isShielding);
		route("postShielding", a::postShielding);
		route("deleteShielding", a::deleteShielding);
		route("getShieldings", a::getShieldings);
		route("postReport", a::postReport);
		// letters and random talk
		route("user/getChatMembersV3", a::getChatMembersV3);
		route("user/getChatMembersOfNotRead", a::getChatMembersOfNotRead);
		route("user/deleteChat", a::deleteChat);
		route("user/deleteChatsOfUser", a::deleteChatsOfUser);
		route("getChatsV2", a::getChatsV2);
		route("postChatV3", a::postChatV3);
		route("postChatV2", a::postChatV2);
		route("setIsRead", a::setIsRead);
		route("checkOnTalk", a::checkOnTalk);
		route("joinTalk", a::joinTalk);
		route("closeTalk", a::closeTalk);
		route("closeJoinTalk", a::closeJoinTalk);
		route("getTalkCount", a::getTalkCount);
		route("ogle", a::ogle);
		// gifts, points, VIP, prison
		route("getGifts", a::getGifts);
		route("giveGift", a::giveGift);
		route("getGiftRecords", a::getGiftRecords);
		route("getGiftsOfUser", a::getGiftsOfUser);
		route("getPointByUserId", a::getPointByUserId);
		route("getPointRecords", a::getPointRecords);
		route("postPointrecord", a::postPointrecord);
		route("signIn", a::signIn);
		route("isSignIn", a::isSignIn);
		route("getLastDaysSign", a::getLastDaysSign);
		route("buyVip", a::buyVip);
		route("getVip", a::getVip);
		route("unlockByPoint", a::unlockByPoint);
		route("outPrison", a::outPrison);
		// events, upload token, probe
		route("getEvents", a::getEvents);
		route("getEventsCountNotRead", a::getEventsCountNotRead);
		route("setEventIsRead", a::setEventIsRead);
		route("deleteEvent", a::deleteEvent);
		route("getQiniuToken", a::getQiniuToken);
		route("ping", a::ping);
	}

	private void route(String name, Function<Params, Object> f) {
		routes.put(name, f);
	}

	/** The route of a path; "user/x" and "x" both reach an endpoint registered under either name. */
	private Function<Params, Object> find(String path) {
		Function<Params, Object> f = routes.get(path);
		if (f == null)
			f = path.startsWith("user/") ? routes.get(path.substring(5)) : routes.get("user/" + path);
		return f;
	}

	// ---- HTTP

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().substring(PREFIX.length());
			while (path.endsWith("/"))
				path = path.substring(0, path.length() - 1);
			if (path.equals("upload"))
				upload(ex);
			else if (path.startsWith("files/"))
				serveFile(ex, path.substring("files/".length()));
			else if (path.startsWith("zh/help"))
				send(ex, 200, "text/html;charset=UTF-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Help</title>"
						+ "</head><body><h1>Help</h1><p>Local stand-in server: no help content.</p></body></html>")
						.getBytes(StandardCharsets.UTF_8));
			else
				sendJson(ex, 200, JSON.toJSONString(call(path, params(ex, null)), SerializerFeature.WriteMapNullValue,
						SerializerFeature.DisableCircularReferenceDetect));
		} catch (RuntimeException e) {
			e.printStackTrace();
			sendJson(ex, 200, JSON.toJSONString(obj("success", false, "message", "Server error: " + e, "results",
					Store.SERVER_ERROR)));
		} finally {
			ex.close();
		}
	}

	/** Runs one endpoint and wraps its results in the envelope. */
	private JSONObject call(String path, Params p) {
		Function<Params, Object> f = find(path);
		if (f == null)
			return obj("success", false, "message", "Unknown endpoint: " + path, "results", Store.NOT_FOUND);
		synchronized (store) {
			try {
				return obj("success", true, "message", null, "results", f.apply(p));
			} catch (Store.Fail e) {
				String name = path.startsWith("user/") ? path.substring(5) : path;
				if (NEVER_FAIL.containsKey(name))
					return obj("success", true, "message", e.getMessage(), "results", NEVER_FAIL.get(name));
				return obj("success", false, "message", e.getMessage(), "results", e.code);
			}
		}
	}

	/** Query string plus body; a multipart file part (if any) goes to file[0]. */
	private static Params params(HttpExchange ex, byte[][] file) throws IOException {
		Params p = new Params().parse(ex.getRequestURI().getRawQuery());
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		String lower = type == null ? "" : type.toLowerCase();
		if (lower.startsWith("multipart/form-data")) {
			byte[] data = multipart(body, type, p);
			if (file != null)
				file[0] = data;
		} else if (file != null)
			file[0] = body;
		else if (body.length > 0 && (lower.isEmpty() || lower.contains("x-www-form-urlencoded") || lower.startsWith("text/plain")))
			p.parse(new String(body, StandardCharsets.UTF_8));
		return p;
	}

	private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");

	/** Puts the text fields of a multipart body into p and returns the file part (the one with a filename, or "file"). */
	private static byte[] multipart(byte[] body, String contentType, Params p) {
		Matcher m = BOUNDARY.matcher(contentType);
		if (!m.find())
			return null;
		byte[] delim = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		byte[] file = null;
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length + 2; // skip CRLF (or the closing "--")
			int next = indexOf(body, delim, start);
			int headEnd = indexOf(body, blank, start);
			if (next < 0 || headEnd < 0 || headEnd > next)
				break;
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(body, headEnd + blank.length, Math.max(headEnd + blank.length, next - 2));
			String name = attribute(head, "name"), filename = attribute(head, "filename");
			if (filename != null || "file".equals(name))
				file = data;
			else
				p.put(name, new String(data, StandardCharsets.UTF_8));
			pos = next;
		}
		return file;
	}

	private static String attribute(String head, String name) {
		Matcher m = Pattern.compile("(?:^|[;\\s])" + name + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] data, byte[] part, int from) {
		outer: for (int i = Math.max(0, from); i <= data.length - part.length; i++) {
			for (int j = 0; j < part.length; j++)
				if (data[i + j] != part[j])
					continue outer;
			return i;
		}
		return -1;
	}

	/** Qiniu stand-in: stores the body under key (or its SHA-1 when key is absent). */
	private void upload(HttpExchange ex) throws IOException {
		if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) {
			sendJson(ex, 405, "{\"error\":\"POST the file bytes\"}");
			return;
		}
		byte[][] file = new byte[1][];
		Params p = params(ex, file);
		String token = p.get("token");
		if (token == null || !store.tokens.contains(token)) {
			sendJson(ex, 401, "{\"error\":\"unknown upload token\"}");
			return;
		}
		byte[] data = file[0] == null ? new byte[0] : file[0];
		String key = p.get("key") != null ? p.get("key") : sha1(data);
		files.put(key, data);
		sendJson(ex, 200, JSON.toJSONString(obj("hash", key, "key", key)));
	}

	/** The stored bytes; the ?imageView2/... query is ignored. */
	private void serveFile(HttpExchange ex, String key) throws IOException {
		byte[] data = files.get(key);
		if (data == null)
			sendJson(ex, 404, "{\"error\":\"no such file\"}");
		else
			send(ex, 200, mimeType(data), data);
	}

	private static String mimeType(byte[] d) {
		if (d.length > 3 && (d[0] & 0xff) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G')
			return "image/png";
		if (d.length > 2 && (d[0] & 0xff) == 0xff && (d[1] & 0xff) == 0xd8)
			return "image/jpeg";
		if (d.length > 3 && d[0] == 'G' && d[1] == 'I' && d[2] == 'F')
			return "image/gif";
		return "application/octet-stream";
	}

	private static String sha1(byte[] data) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(data))
				sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void sendJson(HttpExchange ex, int status, String json) throws IOException {
		send(ex, status, "application/json;charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", contentType);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
