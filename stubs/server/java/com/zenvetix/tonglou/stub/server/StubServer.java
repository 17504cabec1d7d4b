// Stand-in for the app's server: answers the app's requests, im channel and media from state built up in memory.
package com.zenvetix.tonglou.stub.server;

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zenvetix.tonglou.util.JsonUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

public class StubServer {
	static final String SERVICE = "/wzone/service", IM = "/wzone/imService", MEDIA = "/tnws/services/MediaService/view/tnimages/avatar/usr-";
	static final long MINUTE = 60000, HEARTBEAT = 30000;

	interface Handler {
		Object handle(Req r) throws Exception;
	}

	/** Ends a request with this HTTP status. */
	static class Fail extends RuntimeException {
		final int code;

		Fail(int code) {
			super(null, null, false, false);
			this.code = code;
		}
	}

	/** A JSON object in the shape of one of the app's beans. */
	public static class M extends LinkedHashMap<String, Object> {
		String str(String k) {
			Object v = get(k);
			return v == null ? null : v.toString();
		}

		long lng(String k) {
			Object v = get(k);
			return v instanceof Number ? ((Number) v).longValue() : v == null || "".equals(v) ? 0 : (long) Double.parseDouble(v.toString());
		}

		double dbl(String k) {
			Object v = get(k);
			return v instanceof Number ? ((Number) v).doubleValue() : v == null || "".equals(v) ? 0 : Double.parseDouble(v.toString());
		}

		boolean is(String k) {
			return Boolean.TRUE.equals(get(k)) || "true".equals(get(k));
		}
	}

	/** A user: the profile the app sees (UserInfoBean) and what the server keeps beside it. */
	static class User {
		final long id;
		final M p = new M();
		final Set<Long> black = new LinkedHashSet<>(), friends = new LinkedHashSet<>(), chatBlock = new LinkedHashSet<>(),
				pushBlock = new LinkedHashSet<>(), roomPushBlock = new HashSet<>(), hidden = new HashSet<>();
		final List<M> journal = new ArrayList<>(), vouchers = new ArrayList<>(), inbox = new ArrayList<>(), pending = new ArrayList<>();
		final Set<String> scored = new HashSet<>(), badges = new HashSet<>();
		double money, lat, lon;
		long coins, votedFor;
		int channel;
		M driver, cert;
		String inviteCode, usedInvite;

		User(long id) {
			this.id = id;
		}
	}

	/** One request: its parameters (query and form), body and the user its token names. */
	static class Req {
		final Map<String, List<String>> p;
		final byte[] body;
		final StubServer s;
		Long uid;

		Req(StubServer s, Map<String, List<String>> p, byte[] body) {
			this.s = s;
			this.p = p;
			this.body = body;
		}

		String s(String k) {
			List<String> v = p.get(k);
			String t = v == null ? null : v.get(0);
			return t == null || t.isEmpty() || "null".equals(t) ? null : t;
		}

		long l(String k) {
			String v = s(k);
			return v == null ? 0 : (long) Double.parseDouble(v);
		}

		double d(String k) {
			String v = s(k);
			return v == null ? 0 : Double.parseDouble(v);
		}

		boolean b(String k) {
			return Boolean.parseBoolean(s(k));
		}

		List<Long> ids(String k) {
			List<Long> ids = new ArrayList<>();
			for (String v : p.getOrDefault(k, new ArrayList<>())) {
				ids.add(Long.parseLong(v));
			}
			return ids;
		}

		M json(String k) {
			return JsonUtil.fromJsonString(s(k), M.class);
		}

		List<M> jsonList(String k) {
			return JsonUtil.fromJsonStringToList(s(k), M.class);
		}

		User me() {
			User u = uid == null ? null : s.users.get(uid);
			if (u == null) {
				throw new Fail(405);
			}
			return u;
		}
	}

	final String host;
	final int port;
	final Map<String, Handler> routes = new HashMap<>();
	final Random random = new Random();
	private HttpServer http;
	private ExecutorService pool;
	volatile boolean running;
	long seq = 1000;
	/** The newest client version; a client below it is told to upgrade. */
	public volatile String latestVersion = "0";

	final Map<Long, User> users = new LinkedHashMap<>();
	final Map<String, Long> tokens = new HashMap<>();
	final Map<String, String> codes = new HashMap<>();
	final Set<String> verifiedPhones = new HashSet<>();
	final Map<String, M> devices = new HashMap<>(), zones = new LinkedHashMap<>();
	final Map<Long, M> demands = new LinkedHashMap<>(), offers = new LinkedHashMap<>(), orders = new LinkedHashMap<>(), rooms = new LinkedHashMap<>();
	final Map<Long, List<M>> roomMessages = new HashMap<>();
	final Map<Long, M> prepaid = new HashMap<>();
	final Map<Long, Double> alipayPaid = new HashMap<>();
	final Map<String, byte[]> media = new HashMap<>();
	final Map<String, List<M>> lists = new HashMap<>();

	/** Listens where src/main/assets/server_config.xml points the app (its default server), else on 127.0.0.1:8090. */
	public StubServer() {
		this(config("app_host", "127.0.0.1"), Integer.parseInt(config("app_port", "8090")));
	}

	public StubServer(String host, int port) {
		this.host = host;
		this.port = port;
		UserApi.install(this);
		CarpoolApi.install(this);
		AccountApi.install(this);
		ChatApi.install(this);
		MiscApi.install(this);
	}

	private static String config(String key, String fallback) {
		try {
			String xml = new String(Files.readAllBytes(new File("src/main/assets/server_config.xml").toPath()), StandardCharsets.UTF_8);
			Matcher id = Pattern.compile("default_select_id=\"(\\d+)\"").matcher(xml);
			id.find();
			Matcher server = Pattern.compile("<server\\s[^>]*\\bid=\"" + id.group(1) + "\"[^>]*>").matcher(xml);
			server.find();
			Matcher v = Pattern.compile("\\b" + key + "=\"([^\"]*)\"").matcher(server.group());
			return v.find() ? v.group(1) : fallback;
		} catch (Exception e) {
			return fallback;
		}
	}

	public static void main(String[] args) throws IOException {
		StubServer s = args.length == 2 ? new StubServer(args[0], Integer.parseInt(args[1])) : new StubServer();
		s.start();
		System.out.println("server stand-in on http://" + s.host + ":" + s.port);
	}

	public void start() throws IOException {
		http = HttpServer.create(new InetSocketAddress(host, port), 0);
		http.createContext("/", this::serve);
		pool = Executors.newCachedThreadPool();
		http.setExecutor(pool);
		running = true;
		http.start();
	}

	public void stop() {
		running = false;
		synchronized (this) {
			notifyAll();
		}
		http.stop(0);
		pool.shutdownNow();
	}

	/** The last code the SMS/voice gateway or the certification letter sent to this phone number or address. */
	public synchronized String codeSentTo(String to) {
		return codes.get(to);
	}

	/** Adds an item that an operator publishes: "news" (NewsBean), "ads" (AdsBean), "coupons" (a code and its VoucherBean), "shop" (ExtraPurchaseItemBean). */
	public synchronized void publish(String list, Map<String, Object> item) {
		M m = new M();
		m.putAll(item);
		if ("news".equals(list)) {
			m.put("newsId", id());
		}
		list(list).add(m);
	}

	/** The SMS/voice gateway and the certification letter: a new code for this phone number or address, printed. */
	void send(String to, String what) {
		String code = String.valueOf(10000 + random.nextInt(90000));
		codes.put(to, code);
		System.out.println(what + " to " + to + ": " + code);
	}

	void on(String sub, Handler h) {
		routes.put(SERVICE + sub, h);
	}

	long id() {
		return ++seq;
	}

	List<M> list(String name) {
		return lists.computeIfAbsent(name, k -> new ArrayList<>());
	}

	static M m(Object... kv) {
		M m = new M();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	static M ok(Object... kv) {
		M m = m("status", "1");
		m.putAll(m(kv));
		return m;
	}

	static M ok(M bean) {
		M m = copy(bean);
		m.put("status", "1");
		return m;
	}

	static M err(String status, String message) {
		return m("status", status, "errorMessage", message);
	}

	static M list(List<?> l) {
		return ok("resultList", l);
	}

	static M map(Object... kv) {
		M m = m(kv);
		m.replaceAll((k, v) -> String.valueOf(v));
		return ok("resultMap", m);
	}

	static M copy(Map<String, Object> m) {
		M c = new M();
		c.putAll(m);
		return c;
	}

	static double dist(double lat1, double lon1, double lat2, double lon2) {
		return AMapUtils.calculateLineDistance(new LatLng(lat1, lon1), new LatLng(lat2, lon2));
	}

	/** Metres between two places (PlacemarkBean or ZoneBean maps), or between a place and a point. */
	static double dist(Object a, double lat, double lon) {
		M p = a instanceof M ? (M) a : JsonUtil.fromJsonMap((Map<?, ?>) a, M.class);
		return p == null ? Double.MAX_VALUE : dist(p.dbl("lat"), p.dbl("lon"), lat, lon);
	}

	static double dist(Object a, Object b) {
		M q = b instanceof M ? (M) b : b == null ? null : JsonUtil.fromJsonMap((Map<?, ?>) b, M.class);
		return q == null ? Double.MAX_VALUE : dist(a, q.dbl("lat"), q.dbl("lon"));
	}

	User user(long id) {
		User u = users.get(id);
		if (u == null) {
			throw new Fail(400);
		}
		return u;
	}

	/** The profile as the app reads it, with the counts the server keeps for it. */
	M view(User u) {
		M v = copy(u.p);
		int asDriver = 0, asPassenger = 0, verified = 0, km = 0, comments = 0;
		for (M o : orders.values()) {
			if ("2".equals(o.str("orderState")) && o.is("gotOff")) {
				asDriver += o.lng("driverId") == u.id ? 1 : 0;
				asPassenger += o.lng("passengerId") == u.id ? 1 : 0;
				km += o.lng("passengerId") == u.id ? (int) (dist(o.get("fromAddress"), o.get("toAddress")) / 1000) : 0;
			}
		}
		for (M c : list("comments")) {
			comments += c.lng("targetUserId") == u.id ? 1 : 0;
		}
		for (User o : users.values()) {
			verified += u.p.get("zoneId") != null && u.p.get("zoneId").equals(o.p.get("zoneId")) && "VERIFIED".equals(o.p.get("zoneStatus")) ? 1 : 0;
		}
		v.putAll(m("status", "1", "driverTotalCarpoolTimes", asDriver, "passengerTotalCarpoolTimes", asPassenger,
				"totalCarpoolTimes", asDriver + asPassenger, "totalCarpoolDistance", km, "totalCarpoolComments", comments, "verifyNum", verified));
		return v;
	}

	/** Queues a message (MessageBean) for the user's im channel. */
	void push(long to, M message) {
		User u = users.get(to);
		if (u != null) {
			u.pending.add(message);
			notifyAll();
		}
	}

	/** Ends unpaid orders and open demands whose time has run out. */
	void expire() {
		long now = System.currentTimeMillis();
		for (M d : demands.values()) {
			if ("1".equals(d.get("demandStatus")) && d.lng("temporaryExpireTime") > 0 && d.lng("temporaryExpireTime") < now) {
				d.put("demandStatus", "0");
			}
		}
		for (M o : orders.values()) {
			if ("1".equals(o.get("orderState")) && o.lng("confirmTime") + CarpoolApi.PAY_TIME < now) {
				CarpoolApi.cancel(this, o);
			}
		}
	}

	private static void parse(String query, Map<String, List<String>> into) throws IOException {
		if (query != null && !query.isEmpty()) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
				into.computeIfAbsent(k, x -> new ArrayList<>()).add(eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0;) {
			out.write(b, 0, n);
		}
		return out.toByteArray();
	}

	private static void answer(HttpExchange x, int code, byte[] body, String type) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			x.getResponseBody().write(body);
		}
		x.close();
	}

	private void serve(HttpExchange x) throws IOException {
		try {
			String path = x.getRequestURI().getPath();
			Map<String, List<String>> p = new HashMap<>();
			parse(x.getRequestURI().getRawQuery(), p);
			byte[] body = read(x.getRequestBody());
			String type = x.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
				parse(new String(body, StandardCharsets.UTF_8), p);
			}
			Req r = new Req(this, p, body);
			Object out;
			synchronized (this) {
				String token = r.s("ssoToken");
				if (token != null) {
					Long uid = tokens.get(token);
					if (uid == null || uid < 0) {
						throw new Fail(uid == null ? 405 : 433);
					}
					r.uid = uid;
					if (r.s("lat") != null) {
						users.get(uid).lat = r.d("lat");
						users.get(uid).lon = r.d("lon");
					}
				}
				if (path.equals(IM)) {
					channel(x, r.me(), "1".equals(r.s("gz")));
					return;
				}
				if (path.startsWith(MEDIA)) {
					byte[] data = media.get(path.substring(MEDIA.length()).split("/")[0]);
					if (data == null) {
						throw new Fail(404);
					}
					out = data;
				} else {
					Handler h = routes.get(path);
					if (h == null) {
						throw new Fail(404);
					}
					expire();
					out = h.handle(r);
				}
			}
			if (out instanceof byte[]) {
				answer(x, 200, (byte[]) out, "application/octet-stream");
			} else if (out instanceof String) {
				answer(x, 200, ((String) out).getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
			} else {
				answer(x, 200, JsonUtil.toJsonString(out).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
			}
		} catch (Fail f) {
			answer(x, f.code, new byte[0], "text/plain");
		} catch (Exception e) {
			e.printStackTrace();
			answer(x, 500, new byte[0], "text/plain");
		}
	}

	/**
	 * Keeps the response open and writes the user's messages as they come, each batch one frame: a 4-byte big-endian
	 * length, an encoding byte (0 plain, 1 gzip) and the JSON (one MessageBean or a list); a heartbeat (status "-1",
	 * the server time as message) when nothing came for a while. The channel ends when the user opens another one.
	 * Frames are gzipped when the app accepts gzip (gz=1).
	 */
	private void channel(HttpExchange x, User u, boolean gz) throws IOException {
		int mine = ++u.channel;
		notifyAll();
		x.sendResponseHeaders(200, 0);
		pool.execute(() -> {
			DataOutputStream out = new DataOutputStream(x.getResponseBody());
			long beat = 0;
			List<M> batch = new ArrayList<>();
			try {
				while (true) {
					synchronized (this) {
						for (long now; running && u.channel == mine && u.pending.isEmpty() && (now = System.currentTimeMillis()) < beat;) {
							wait(beat - now);
						}
						if (!running || u.channel != mine) {
							break;
						}
						batch = new ArrayList<>(u.pending);
						u.pending.clear();
					}
					Object json = batch.isEmpty() ? m("status", "-1", "message", String.valueOf(System.currentTimeMillis())) : batch.size() == 1 ? batch.get(0) : batch;
					byte[] b = JsonUtil.toJsonString(json).getBytes(StandardCharsets.UTF_8);
					if (gz) {
						ByteArrayOutputStream z = new ByteArrayOutputStream();
						try (GZIPOutputStream g = new GZIPOutputStream(z)) {
							g.write(b);
						}
						b = z.toByteArray();
					}
					out.writeInt(b.length);
					out.writeByte(gz ? 1 : 0);
					out.write(b);
					out.flush();
					batch.clear();
					beat = System.currentTimeMillis() + HEARTBEAT;
				}
			} catch (IOException | InterruptedException e) {
				synchronized (this) {
					u.pending.addAll(0, batch);
				}
			} finally {
				x.close();
			}
		});
	}

	/** The im channel of a user ends (the app's /im/disconnect). */
	void disconnect(User u) {
		u.channel++;
		notifyAll();
	}

}
