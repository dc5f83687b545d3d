// Stand-in for the offer-wall ad server (not the real service): a small local HTTP server for dev and tests.
package stub.adserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/**
 * Local stand-in for the ad server of com.quariro.mead, on 127.0.0.1 only, answering from
 * ads.json beside this class (on the class path). Endpoints under {@code /mead/}, all GET, JSON
 * {"c":code,...}:
 * <ul>
 * <li>{@code list?p=..&n=..}: page p (size n) of the ads, with the session;</li>
 * <li>{@code detail/<pkid>.js}: an ad's detail (HTTP 404 if unknown);</li>
 * <li>{@code limit}: {"d":{"it":downloads served,"il":installLimit}};</li>
 * <li>{@code download?wadid=..&adk=..}, {@code signin?wadid=..&adk=..} or {@code signin?rtype=..}, with the
 * session (sid, skey), and {@code activation?pkgs=a,b}: recorded (see {@link #records()}) and {"c":0}; a wrong
 * session gives {"c":2}, an unknown ad (wadid and adk, or package) {"c":3};</li>
 * <li>{@code apk/<name>}: the APK bytes (apkSize fixed bytes; each one served counts as a download).</li>
 * </ul>
 * The library is pointed here with the JVM property mead.api.base = {@link #getBase()}.
 */
public final class AdServer {
	private final HttpServer http;
	private final String base;
	private final JSONObject data;
	private final byte[] apk;
	private final List<String> requests = new CopyOnWriteArrayList<>();
	private final List<String> records = new CopyOnWriteArrayList<>();
	private final Map<String, Integer> failures = new ConcurrentHashMap<>();
	private volatile int downloads;

	private AdServer(int port) throws Exception {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		base = "http://127.0.0.1:" + http.getAddress().getPort() + "/mead";
		String text;
		try (InputStream in = AdServer.class.getResourceAsStream("ads.json")) {
			text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		JSONObject raw = JSON.parseObject(text);
		apk = new byte[raw.getIntValue("apkSize")];
		for (int i = 0; i < apk.length; i++)
			apk[i] = (byte) (i * 31 + 7);
		StringBuilder md5 = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(apk))
			md5.append(String.format("%02x", b));
		data = JSON.parseObject(text.replace("${base}", base).replace("${md5}", md5));
		http.createContext("/mead/", this::handle);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "ad-server");
			t.setDaemon(true);
			return t;
		}));
		http.start();
	}

	/** Starts a server on 127.0.0.1; port 0 = any free port. */
	public static AdServer start(int port) {
		try {
			return new AdServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The base URL of the endpoints, the value for mead.api.base. */
	public String getBase() {
		return base;
	}

	/** The requests received (path?query), oldest first. */
	public List<String> requests() {
		return requests;
	}

	/** The accepted downloads, sign-ins and activations, as "endpoint wadid", "signin rtype" or "activation pkgs". */
	public List<String> records() {
		return records;
	}

	/** Makes an endpoint (e.g. "list", "signin") answer {"c":code}; code 0 restores it. */
	public void failWith(String endpoint, int code) {
		if (code == 0)
			failures.remove(endpoint);
		else
			failures.put(endpoint, code);
	}

	/** Sets the count of downloads already served, which limit reports. */
	public void setDownloads(int n) {
		downloads = n;
	}

	/** Forgets the requests, records, failures and downloads. */
	public void reset() {
		requests.clear();
		records.clear();
		failures.clear();
		downloads = 0;
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) {
		AdServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
		System.out.println("AdServer on " + server.getBase());
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring("/mead/".length());
		requests.add(ex.getRequestURI().toString());
		String endpoint = path.contains("/") ? path.substring(0, path.indexOf('/')) : path;
		if (endpoint.equals("apk")) {
			downloads++;
			send(ex, 200, "application/vnd.android.package-archive", apk);
			return;
		}
		if (!endpoint.matches("list|detail|limit|download|signin|activation")) {
			send(ex, 404, "text/plain", new byte[0]);
			return;
		}
		Integer code = failures.get(endpoint);
		JSONObject answer = new JSONObject();
		answer.put("c", code == null ? 0 : code);
		if (code == null && endpoint.equals("list")) {
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			int n = Integer.parseInt(q.getOrDefault("n", "20"));
			int p = Integer.parseInt(q.getOrDefault("p", "1"));
			JSONArray ads = data.getJSONArray("ads");
			JSONObject d = (JSONObject) data.getJSONObject("session").clone();
			d.put("ad", ads.subList(Math.min((p - 1) * n, ads.size()), Math.min(p * n, ads.size())));
			answer.put("d", d);
		} else if (code == null && endpoint.equals("detail")) {
			JSONObject d = data.getJSONObject("details").getJSONObject(path.substring(7).replace(".js", ""));
			if (d == null) {
				send(ex, 404, "text/plain", new byte[0]);
				return;
			}
			answer.put("d", d);
		} else if (code == null && endpoint.equals("limit")) {
			JSONObject d = new JSONObject();
			d.put("it", downloads);
			d.put("il", data.getIntValue("installLimit"));
			answer.put("d", d);
		} else if (code == null) {
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			JSONObject s = data.getJSONObject("session");
			boolean session = s.getString("rsd").equals(q.get("sid")) && s.getString("e").equals(q.get("skey"));
			boolean known = !q.containsKey("wadid") || hasAd("wadid", q.get("wadid"), q.getOrDefault("adk", ""));
			for (String pkg : q.getOrDefault("pkgs", "").split(","))
				known &= pkg.isEmpty() || hasAd("pn", pkg, null);
			answer.put("c", !session && !endpoint.equals("activation") ? 2 : known ? 0 : 3);
			if (answer.getIntValue("c") == 0)
				records.add(endpoint + " " + q.getOrDefault("wadid", q.getOrDefault("rtype", q.get("pkgs"))));
		}
		send(ex, 200, "application/json;charset=UTF-8", answer.toJSONString().getBytes(StandardCharsets.UTF_8));
	}

	/** Whether an ad has field = value (and adk = adk, when adk is not null). */
	private boolean hasAd(String field, String value, String adk) {
		return data.getJSONArray("ads").stream().map(a -> (JSONObject) a)
				.anyMatch(a -> a.getString(field).equals(value) && (adk == null || adk.equals(a.getString("adk"))));
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw != null)
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		return q;
	}

	private static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", contentType);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
