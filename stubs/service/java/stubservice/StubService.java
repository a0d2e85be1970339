/*
 * Stand-in for the micro-blog service the app talks to, written for this project; in-memory state
 * seeded from data.json. It answers the calls of the stand-in client in stubs/java/weibo4android
 * (sign-in, timelines, posting, comments, messages, follows, favourites, counts, search, profile,
 * binding, pictures and update info) over HTTP on 127.0.0.1:80 and HTTPS on 127.0.0.1:443, both
 * on every path.
 */
package stubservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StubService {
	private static final String PIC_URL = "http://api.microblog.example/pic/";
	private static final char[] PASSWORD = "changeit".toCharArray();
	private static final SecureRandom RANDOM = new SecureRandom();
	private static final Object LOCK = new Object();
	private static StubService state;
	private static HttpServer http;
	private static HttpsServer https;
	private static ExecutorService pool;
	/** Never reset, so an uploaded picture never gets a name that an earlier one had. */
	private static long picSeq;

	/** Starts both listeners once per JVM (again after stop()) and seeds the sample data if not seeded. */
	public static synchronized void start() {
		synchronized (LOCK) {
			if (state == null)
				state = new StubService();
		}
		if (http != null)
			return;
		final Exception[] error = new Exception[1];
		// The server threads inherit daemon status from this thread, so they never keep the JVM alive.
		Thread opener = new Thread(() -> {
			try {
				open();
			} catch (Exception e) {
				error[0] = e;
			}
		});
		opener.setDaemon(true);
		opener.start();
		try {
			opener.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		if (error[0] != null)
			throw new IllegalStateException("stub service cannot listen", error[0]);
	}

	/** Drops all state and seeds again from data.json. */
	public static void reset() {
		synchronized (LOCK) {
			state = new StubService();
		}
	}

	/** Closes both listeners, as if there were no network; start() opens them again. */
	public static synchronized void stop() {
		if (http == null)
			return;
		http.stop(0);
		https.stop(0);
		pool.shutdown();
		http = null;
		https = null;
	}

	private static void open() throws Exception {
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(new File(dir(), "server.p12"))) {
			keys.load(in, PASSWORD);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, PASSWORD);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stubservice");
			t.setDaemon(true);
			return t;
		});
		InetAddress local = InetAddress.getByName("127.0.0.1");
		HttpServer plain = HttpServer.create(new InetSocketAddress(local, 80), 0);
		HttpsServer secure;
		try {
			secure = HttpsServer.create(new InetSocketAddress(local, 443), 0);
		} catch (IOException e) {
			plain.stop(0);
			pool.shutdown();
			throw e;
		}
		secure.setHttpsConfigurator(new HttpsConfigurator(ssl));
		for (HttpServer s : new HttpServer[] { plain, secure }) {
			s.createContext("/", StubService::handle);
			s.setExecutor(pool);
			s.start();
		}
		http = plain;
		https = secure;
	}

	private static String dir() {
		return System.getProperty("stubservice.dir", "stubs/service");
	}

	private static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		int code = 200;
		String type;
		byte[] out;
		try {
			Map<String, String> p = new HashMap<String, String>();
			parse(ex.getRequestURI().getRawQuery(), p);
			byte[] body = readAll(ex.getRequestBody());
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			if (ct != null && ct.startsWith("application/x-www-form-urlencoded"))
				parse(new String(body, StandardCharsets.UTF_8), p);
			Object r;
			synchronized (LOCK) {
				r = state.route(path, p, body);
			}
			if (r instanceof byte[]) {
				out = (byte[]) r;
				type = path.endsWith(".png") ? "image/png" : path.endsWith(".gif") ? "image/gif" : "image/jpeg";
			} else {
				out = r.toString().getBytes(StandardCharsets.UTF_8);
				type = r instanceof String ? "text/html; charset=UTF-8" : "application/json; charset=UTF-8";
			}
		} catch (Exception e) {
			code = e instanceof Fail ? ((Fail) e).code : 500;
			type = "application/json; charset=UTF-8";
			String text = e.getMessage() == null ? e.toString() : e.getMessage();
			out = ("{\"error\":" + JSONObject.quote(text) + "}").getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private static void parse(String query, Map<String, String> p) throws IOException {
		if (query == null || query.isEmpty())
			return;
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			p.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			bytes.write(buf, 0, n);
		return bytes.toByteArray();
	}

	/** An answer other than 200: the HTTP status and the error text. */
	private static final class Fail extends Exception {
		private static final long serialVersionUID = 1L;
		final int code;

		Fail(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	private static final class User {
		long id;
		String name, password, gender, location, description, url, portrait, reason;
		boolean verified;
		final Map<String, String> binds = new HashMap<String, String>();
		/** Unread counters by remind type: 1 followers, 2 mentions, 3 comments, 4 messages. */
		final int[] unread = new int[5];
	}

	/** What statuses, comments and direct messages share; user is the author or sender. */
	private static class Item {
		long id, user, time;
		String text, source = "";
	}

	private static final class Status extends Item {
		String pic = "";
		long retweet;
	}

	private static final class Comment extends Item {
		long status, reply;
	}

	private static final class Message extends Item {
		long to;
	}

	// ---- the state of one seeding ----

	private final long loaded = System.currentTimeMillis();
	private final JSONObject update, maxLength;
	private final Map<Long, User> users = new LinkedHashMap<Long, User>();
	private final List<Status> statuses = new ArrayList<Status>();
	private final List<Comment> comments = new ArrayList<Comment>();
	private final List<Message> messages = new ArrayList<Message>();
	/** {follower, followed}, newest first. */
	private final List<long[]> follows = new ArrayList<long[]>();
	/** Status ids per user, latest favourited first. */
	private final Map<Long, List<Long>> favorites = new HashMap<Long, List<Long>>();
	private final Map<String, Long> tokens = new HashMap<String, Long>();
	/** Request token → {secret, verifier, user id}; the last two are null until authorized. */
	private final Map<String, String[]> requests = new HashMap<String, String[]>();
	private final Map<String, byte[]> pictures = new HashMap<String, byte[]>();
	private long nextId;

	private StubService() {
		try {
			File dir = new File(dir());
			JSONObject d = new JSONObject(new String(Files.readAllBytes(new File(dir, "data.json").toPath()),
					StandardCharsets.UTF_8));
			for (File f : new File(dir, "pics").listFiles())
				pictures.put(f.getName(), Files.readAllBytes(f.toPath()));
			update = d.getJSONObject("update");
			maxLength = d.getJSONObject("max_length");
			JSONArray a = d.getJSONArray("users");
			for (int i = 0; i < a.length(); i++) {
				JSONObject o = a.getJSONObject(i);
				User u = new User();
				u.id = o.getLong("id");
				u.name = o.getString("screen_name");
				u.password = o.getString("password");
				u.gender = o.getString("gender");
				u.location = o.optString("location");
				u.description = o.optString("description");
				u.url = o.optString("url");
				u.portrait = o.getString("portrait");
				u.verified = o.optBoolean("verified");
				u.reason = o.optString("verified_reason");
				u.binds.put("sina", o.optString("sina", "not_bind"));
				u.binds.put("tx", o.optString("tx", "not_bind"));
				users.put(u.id, u);
				favorites.put(u.id, new ArrayList<Long>());
				if (!o.optString("token").isEmpty())
					tokens.put(o.getString("token"), u.id);
			}
			a = d.getJSONArray("follows");
			for (int i = 0; i < a.length(); i++)
				follows.add(0, new long[] { a.getJSONArray(i).getLong(0), a.getJSONArray(i).getLong(1) });
			a = d.getJSONArray("statuses");
			for (int i = 0; i < a.length(); i++) {
				JSONObject o = a.getJSONObject(i);
				Status s = seed(new Status(), o, "user");
				s.pic = o.optString("pic");
				s.retweet = o.optLong("retweet");
				statuses.add(s);
			}
			a = d.getJSONArray("comments");
			for (int i = 0; i < a.length(); i++) {
				JSONObject o = a.getJSONObject(i);
				Comment c = seed(new Comment(), o, "user");
				c.status = o.getLong("status");
				c.reply = o.optLong("reply");
				comments.add(c);
			}
			a = d.getJSONArray("messages");
			for (int i = 0; i < a.length(); i++) {
				JSONObject o = a.getJSONObject(i);
				Message m = seed(new Message(), o, "from");
				m.to = o.getLong("to");
				messages.add(m);
			}
			a = d.getJSONArray("favorites");
			for (int i = 0; i < a.length(); i++)
				favorites.get(a.getJSONArray(i).getLong(0)).add(0, a.getJSONArray(i).getLong(1));
		} catch (Exception e) {
			throw new IllegalStateException("cannot seed the stub service from " + dir(), e);
		}
	}

	private <T extends Item> T seed(T it, JSONObject o, String userKey) throws JSONException {
		it.id = o.getLong("id");
		it.user = o.getLong(userKey);
		it.text = o.getString("text");
		it.source = o.optString("source");
		it.time = loaded - o.optLong("ago_minutes") * 60000L;
		nextId = Math.max(nextId, it.id + 1);
		return it;
	}

	private Object route(String path, Map<String, String> p, byte[] body) throws Exception {
		if (path.startsWith("/pic/")) {
			String seg = path.substring(5);
			int dot = seg.lastIndexOf('.'), dash = seg.lastIndexOf('-', dot);
			byte[] b = dot < 0 || dash < 0 ? null : pictures.get(seg.substring(0, dash) + seg.substring(dot));
			if (b == null)
				throw new Fail(404, "no such picture");
			return b;
		}
		if (path.equals("/android/weibo.json"))
			return update;
		if (path.equals("/app/sinawebbind") || path.equals("/app/txbind"))
			return bindPage(path.endsWith("sinawebbind") ? "sina" : "tx", p.get("uid"));
		if (path.equals("/oauth/authorize"))
			return authorize(p);
		String call = path.startsWith("/") ? path.substring(1) : path;
		// Any request is given a request token here, and no consumer key or signature is checked.
		// An OAuth 1.0a provider, by contrast, rejects an unsigned request for temporary
		// credentials.
		if (call.equals("oauth/request_token")) {
			String token = newToken(), secret = newToken();
			requests.put(token, new String[] { secret, null, null });
			return obj("oauth_token", token, "oauth_token_secret", secret);
		}
		if (call.equals("oauth/access_token")) {
			String[] r = requests.get(p.get("oauth_token"));
			if (r == null || r[1] == null || !r[1].equals(p.get("oauth_verifier")))
				throw new Fail(401, "invalid request token or verifier");
			requests.remove(p.get("oauth_token"));
			// The new token secret is returned but never stored, so in this stub every later call
			// is matched only by its access_token parameter. An OAuth 1.0a provider instead
			// verifies the signature of each request, which is made with this secret.
			String token = newToken(), secret = newToken();
			tokens.put(token, Long.parseLong(r[2]));
			return obj("oauth_token", token, "oauth_token_secret", secret, "user_id", Long.parseLong(r[2]));
		}
		Long myId = p.get("access_token") == null ? null : tokens.get(p.get("access_token"));
		if (myId == null)
			throw new Fail(401, "no valid access token");
		return call(call, users.get(myId), p, body);
	}

	private Object call(String call, final User me, Map<String, String> p, byte[] body) throws Exception {
		switch (call) {
		case "users/show": {
			User u = findUser(p.get("id"));
			return u == null ? obj("id", 0, "screen_name", "") : json(u);
		}
		case "statuses/friends_timeline":
			return page(pick(statuses, s -> s.user == me.id || follows(me.id, s.user)), p);
		case "statuses/public_timeline":
			return page(pick(statuses, s -> true), p);
		case "statuses/user_timeline": {
			final User u = needUser(p, "uid");
			return page(pick(statuses, s -> s.user == u.id), p);
		}
		case "statuses/mentions":
			return page(pick(statuses, s -> s.text.contains("@" + me.name)), p);
		case "favorites": {
			List<Object> list = new ArrayList<Object>();
			for (long id : favorites.get(me.id))
				list.add(status(id));
			return page(list, p);
		}
		case "search/statuses": {
			final String q = need(p, "q");
			return page(pick(statuses, s -> s.text.contains(q)), p);
		}
		case "search/users": {
			String q = need(p, "q");
			List<Object> list = new ArrayList<Object>();
			for (User u : users.values())
				if (u.name.contains(q))
					list.add(u);
			return page(list, p);
		}
		case "comments/show": {
			final Status s = needStatus(p, "id");
			return page(pick(comments, c -> c.status == s.id), p);
		}
		case "comments/to_me":
			return page(pick(comments, c -> c.user != me.id && (status(c.status).user == me.id
					|| c.reply != 0 && comment(c.reply) != null && comment(c.reply).user == me.id)), p);
		case "direct_messages":
			return page(pick(messages, m -> m.user == me.id || m.to == me.id), p);
		case "friendships/friends":
		case "friendships/followers": {
			boolean friends = call.endsWith("friends");
			User u = needUser(p, "uid");
			List<User> list = new ArrayList<User>();
			for (long[] f : follows)
				if (f[friends ? 0 : 1] == u.id)
					list.add(users.get(f[friends ? 1 : 0]));
			int start = (int) Math.max(0, num(p, "cursor", -1)), count = (int) num(p, "count", 20);
			JSONArray a = new JSONArray();
			for (int i = start; i < list.size() && i < start + count; i++)
				a.put(json(list.get(i)));
			return obj("users", a, "next_cursor", start + count < list.size() ? start + count : 0);
		}
		case "statuses/counts": {
			JSONArray a = new JSONArray();
			for (String id : need(p, "ids").split(",")) {
				long sid = parseId(id.trim());
				int n = 0, rt = 0;
				for (Comment c : comments)
					if (c.status == sid)
						n++;
				for (Status s : statuses)
					if (s.retweet == sid)
						rt++;
				a.put(obj("id", sid, "comments", n, "rt", rt));
			}
			return a;
		}
		case "friendships/show": {
			User u = needUser(p, "target_id");
			return obj("source", obj("following", follows(me.id, u.id), "followed_by", follows(u.id, me.id)));
		}
		case "account/max_length":
			return maxLength;
		case "account/check_sina":
		case "account/check_tx": {
			String state = me.binds.get(call.endsWith("sina") ? "sina" : "tx");
			return obj("state", state, "msg", state.equals("bound") ? "已绑定"
					: state.equals("expired") ? "授权已过期，请重新绑定" : "未绑定");
		}
		case "remind/reset_count": {
			int type = (int) num(p, "type", 0);
			if (type < 1 || type > 4)
				throw new Fail(400, "unknown type");
			me.unread[type] = 0;
			return obj("result", true);
		}
		case "statuses/update":
			return json(post(me, text(p, "status", null), "", 0), false);
		case "statuses/upload": {
			String text = text(p, "status", null);
			return json(post(me, text, storePicture(body), 0), false);
		}
		case "statuses/repost": {
			Status s = needStatus(p, "id");
			String text = text(p, "status", "");
			Status r = post(me, text, "", s.retweet != 0 && status(s.retweet) != null ? s.retweet : s.id);
			if (num(p, "is_comment", 0) == 1)
				addComment(me, s, text, 0);
			return json(r, false);
		}
		case "statuses/destroy": {
			Status s = needStatus(p, "id");
			if (s.user != me.id)
				throw new Fail(403, "not your status");
			JSONObject o = json(s, false);
			statuses.remove(s);
			for (Iterator<Comment> it = comments.iterator(); it.hasNext();)
				if (it.next().status == s.id)
					it.remove();
			for (List<Long> f : favorites.values())
				f.remove(s.id);
			return o;
		}
		case "favorites/create": {
			Status s = needStatus(p, "id");
			List<Long> f = favorites.get(me.id);
			if (f.contains(s.id))
				return obj("id", 0);
			f.add(0, s.id);
			return json(s, false);
		}
		case "favorites/destroy": {
			Status s = needStatus(p, "id");
			if (!favorites.get(me.id).remove(s.id))
				throw new Fail(400, "not a favourite");
			return json(s, false);
		}
		case "comments/create": {
			Status s = needStatus(p, "id");
			String text = text(p, "comment", null);
			String cid = p.get("cid");
			long reply = 0;
			if (cid != null && !cid.isEmpty() && !cid.equals("0")) {
				reply = parseId(cid);
				if (comment(reply) == null)
					throw new Fail(404, "no such comment");
			}
			Comment c = addComment(me, s, text, reply);
			if (num(p, "also_forward", 0) == 1)
				post(me, text, "", s.retweet != 0 && status(s.retweet) != null ? s.retweet : s.id);
			return json(c, false);
		}
		case "direct_messages/new": {
			User to = needUser(p, "uid");
			Message m = item(new Message(), me, text(p, "text", null));
			m.to = to.id;
			messages.add(m);
			to.unread[4]++;
			return json(m, false);
		}
		case "friendships/create":
		case "friendships/destroy": {
			User u = needUser(p, "uid");
			if (u.id == me.id)
				throw new Fail(400, "cannot follow yourself");
			boolean had = follows(me.id, u.id);
			if (call.endsWith("create") && !had) {
				follows.add(0, new long[] { me.id, u.id });
				u.unread[1]++;
			} else if (call.endsWith("destroy") && had) {
				for (Iterator<long[]> it = follows.iterator(); it.hasNext();) {
					long[] f = it.next();
					if (f[0] == me.id && f[1] == u.id)
						it.remove();
				}
			}
			return json(u);
		}
		case "account/update_profile": {
			String name = p.get("screen_name"), gender = p.get("gender"), description = p.get("description");
			if (name != null && !name.trim().isEmpty()) {
				for (User u : users.values())
					if (u != me && u.name.equals(name.trim())) {
						JSONObject o = json(me);
						o.put("screen_name", "");
						return o;
					}
				me.name = name.trim();
			}
			if ("m".equals(gender) || "f".equals(gender))
				me.gender = gender;
			if (description != null)
				me.description = description;
			return json(me);
		}
		case "account/update_profile_image":
			me.portrait = storePicture(body);
			return json(me);
		case "account/unbind": {
			String name = need(p, "name");
			if (!me.binds.containsKey(name))
				throw new Fail(400, "unknown binding");
			me.binds.put(name, "not_bind");
			return obj("result", true);
		}
		default:
			throw new Fail(404, "unknown call " + call);
		}
	}

	private String authorize(Map<String, String> p) {
		String[] r = requests.get(p.get("oauth_token"));
		for (User u : users.values())
			if (r != null && u.name.equals(p.get("username")) && u.password.equals(p.get("password"))) {
				r[1] = String.format("%06d", RANDOM.nextInt(1000000));
				r[2] = Long.toString(u.id);
				return "<html><head><meta charset=\"UTF-8\"><title>授权</title></head><body><p>授权成功</p><p>获取到授权码："
						+ r[1] + "</p></body></html>";
			}
		return "<html><head><meta charset=\"UTF-8\"><title>授权</title></head><body><p>用户名或密码错误，请重新输入。</p></body></html>";
	}

	private String bindPage(String name, String cipherText) throws Fail {
		User u;
		try {
			Cipher des = Cipher.getInstance("DES/ECB/PKCS5Padding");
			des.init(Cipher.DECRYPT_MODE, new SecretKeySpec("YOUR_KEY".getBytes(StandardCharsets.UTF_8), "DES"));
			String id = new String(des.doFinal(Base64.getUrlDecoder().decode(cipherText)), StandardCharsets.UTF_8);
			u = users.get(Long.parseLong(id));
		} catch (Exception e) {
			u = null;
		}
		if (u == null)
			throw new Fail(400, "bad uid");
		u.binds.put(name, "bound");
		return "<html><head><meta charset=\"UTF-8\"><title>绑定</title></head><body><p>绑定成功</p></body></html>";
	}

	private Status post(User me, String text, String pic, long retweet) {
		Status s = item(new Status(), me, text);
		s.pic = pic;
		s.retweet = retweet;
		statuses.add(s);
		for (User u : users.values())
			if (u != me && text.contains("@" + u.name))
				u.unread[2]++;
		return s;
	}

	private Comment addComment(User me, Status s, String text, long reply) {
		Comment c = item(new Comment(), me, text);
		c.status = s.id;
		c.reply = reply;
		comments.add(c);
		User owner = users.get(s.user), replied = reply == 0 ? null : users.get(comment(reply).user);
		if (owner != me)
			owner.unread[3]++;
		if (replied != null && replied != me && replied != owner)
			replied.unread[3]++;
		return c;
	}

	private <T extends Item> T item(T it, User me, String text) {
		it.id = nextId++;
		it.user = me.id;
		it.text = text;
		it.source = "手机客户端";
		it.time = System.currentTimeMillis();
		return it;
	}

	private String storePicture(byte[] b) throws Fail {
		if (b.length == 0)
			throw new Fail(400, "no picture");
		String ext = b.length > 3 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F' ? ".gif"
				: b.length > 3 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G' ? ".png" : ".jpg";
		String name = "up" + Long.toString(loaded, 36) + "x" + (++picSeq) + ext;
		pictures.put(name, b);
		return name;
	}

	// ---- lookups and parameters ----

	private boolean follows(long from, long to) {
		for (long[] f : follows)
			if (f[0] == from && f[1] == to)
				return true;
		return false;
	}

	private Status status(long id) {
		for (Status s : statuses)
			if (s.id == id)
				return s;
		return null;
	}

	private Comment comment(long id) {
		for (Comment c : comments)
			if (c.id == id)
				return c;
		return null;
	}

	private User findUser(String idOrName) {
		if (idOrName == null)
			return null;
		if (idOrName.matches("[0-9]{1,18}"))
			return users.get(Long.parseLong(idOrName));
		for (User u : users.values())
			if (u.name.equals(idOrName))
				return u;
		return null;
	}

	private User needUser(Map<String, String> p, String key) throws Fail {
		User u = findUser(need(p, key));
		if (u == null)
			throw new Fail(400, "no such user");
		return u;
	}

	private Status needStatus(Map<String, String> p, String key) throws Fail {
		Status s = status(parseId(need(p, key)));
		if (s == null)
			throw new Fail(404, "no such status");
		return s;
	}

	private static String newToken() {
		return Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE) + Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE);
	}

	private static String need(Map<String, String> p, String key) throws Fail {
		String v = p.get(key);
		if (v == null || v.isEmpty())
			throw new Fail(400, "missing " + key);
		return v;
	}

	private static long parseId(String s) throws Fail {
		try {
			return Long.parseLong(s);
		} catch (NumberFormatException e) {
			throw new Fail(400, "bad id " + s);
		}
	}

	private static long num(Map<String, String> p, String key, long def) throws Fail {
		String v = p.get(key);
		return v == null || v.isEmpty() ? def : parseId(v);
	}

	/** A post's text: empty gives def (or 400 when def is null), longer than the limit gives 400. */
	private String text(Map<String, String> p, String key, String def) throws Fail {
		String t = p.get(key);
		if (t == null || t.trim().isEmpty()) {
			if (def == null)
				throw new Fail(400, "empty text");
			return def;
		}
		if (t.codePointCount(0, t.length()) > maxLength.optInt("ori", 140))
			throw new Fail(400, "text too long");
		return t;
	}

	/** Items of list matching keep, newest first. */
	private static <T extends Item> List<Object> pick(List<T> list, Predicate<T> keep) {
		List<Object> out = new ArrayList<Object>();
		for (int i = list.size() - 1; i >= 0; i--)
			if (keep.test(list.get(i)))
				out.add(list.get(i));
		return out;
	}

	/** One page (page, count, max_id) of users or items, in list order. */
	private JSONArray page(List<Object> list, Map<String, String> p) throws Exception {
		long maxId = num(p, "max_id", 0), page = num(p, "page", 1), count = num(p, "count", 20);
		if (page < 1 || count < 1)
			throw new Fail(400, "bad page or count");
		long skip = (page - 1) * count;
		JSONArray a = new JSONArray();
		for (Object o : list) {
			if (maxId > 0 && o instanceof Item && ((Item) o).id > maxId || skip-- > 0)
				continue;
			if (a.length() == count)
				break;
			a.put(o instanceof User ? json((User) o) : json((Item) o, false));
		}
		return a;
	}

	// ---- JSON replies ----

	private static JSONObject obj(Object... pairs) throws JSONException {
		JSONObject o = new JSONObject();
		for (int i = 0; i < pairs.length; i += 2)
			o.put((String) pairs[i], pairs[i + 1]);
		return o;
	}

	private static String picUrl(String name, String size) {
		int dot = name.lastIndexOf('.');
		return PIC_URL + name.substring(0, dot) + "-" + size + name.substring(dot);
	}

	private JSONObject json(User u) throws JSONException {
		int followers = 0, friends = 0, posts = 0;
		for (long[] f : follows) {
			if (f[1] == u.id)
				followers++;
			if (f[0] == u.id)
				friends++;
		}
		for (Status s : statuses)
			if (s.user == u.id)
				posts++;
		return obj("id", u.id, "screen_name", u.name, "location", u.location, "description", u.description,
				"url", u.url, "profile_image_url", picUrl(u.portrait, "small"), "avatar_large",
				picUrl(u.portrait, "large"), "gender", u.gender, "followers_count", followers, "friends_count",
				friends, "statuses_count", posts, "favourites_count", favorites.get(u.id).size(), "verified",
				u.verified, "verified_reason", u.reason);
	}

	/** A status, comment or message; nested ones carry no retweeted status or replied comment. */
	private JSONObject json(Item it, boolean nested) throws JSONException {
		JSONObject o = obj("id", it.id, "text", it.text, "created_at", it.time);
		if (it instanceof Message) {
			Message m = (Message) it;
			return o.put("sender_id", m.user).put("recipient_id", m.to).put("sender", json(users.get(m.user)))
					.put("recipient", json(users.get(m.to)));
		}
		o.put("source", it.source).put("user", json(users.get(it.user)));
		if (it instanceof Status) {
			Status s = (Status) it;
			boolean pic = !s.pic.isEmpty();
			o.put("thumbnail_pic", pic ? picUrl(s.pic, "thumb") : "")
					.put("bmiddle_pic", pic ? picUrl(s.pic, "middle") : "")
					.put("original_pic", pic ? picUrl(s.pic, "large") : "");
			Status r = nested || s.retweet == 0 ? null : status(s.retweet);
			if (r != null)
				o.put("retweeted_status", json(r, true));
		} else {
			Comment c = (Comment) it;
			o.put("status", json(status(c.status), false));
			Comment r = nested || c.reply == 0 ? null : comment(c.reply);
			if (r != null)
				o.put("reply_comment", json(r, true));
		}
		return o;
	}
}
