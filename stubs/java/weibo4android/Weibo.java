/*
 * Stand-in for the micro-blog service's client SDK, written for this project; talks to the stub
 * service in stubs/service. Every call is one HTTP request to that service: a form POST to
 * BASE_URL + path, JSON back, any status but 200 thrown as WeiboException.
 */
package weibo4android;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import weibo4android.http.AccessToken;
import weibo4android.http.RequestToken;

public class Weibo {
	public static String CONSUMER_KEY = "qdwb_app";
	public static String CONSUMER_SECRET = "qdwb_secret";

	private static final String BASE_URL = "https://api.weibo-host.example/";

	private String consumerKey;
	private volatile AccessToken accessToken;

	public void setOAuthConsumer(String key, String secret) {
		consumerKey = key;
	}

	/** null signs out: later calls carry no access_token. */
	public void setOAuthAccessToken(AccessToken token) {
		accessToken = token;
	}

	public RequestToken getOAuthRequestToken(String callback) throws WeiboException {
		JSONObject o = object(call("oauth/request_token", null, "oauth_consumer_key",
				consumerKey, "oauth_callback", callback));
		return new RequestToken(o.optString("oauth_token"));
	}

	/** The new token also becomes this client's current one. */
	public AccessToken getOAuthAccessToken(RequestToken requestToken, String verifier)
			throws WeiboException {
		JSONObject o = object(call("oauth/access_token", null, "oauth_token",
				requestToken.getToken(), "oauth_verifier", verifier));
		accessToken = new AccessToken(o.optString("oauth_token"),
				o.optString("oauth_token_secret"), o.optLong("user_id"));
		return accessToken;
	}

	/** id is a numeric user id or a screen name. An unknown user comes back with id 0. */
	public User showUser(String id) throws WeiboException {
		return one(call("users/show", null, "id", id), User.class);
	}

	public List<Status> getFriendsTimeline(Paging paging) throws WeiboException {
		return list(paged("statuses/friends_timeline", paging), Status.class);
	}

	public List<Status> getPublicTimeline(long maxId) throws WeiboException {
		return list(paged("statuses/public_timeline", new Paging().maxId(maxId)), Status.class);
	}

	public List<Status> getUserTimeline(String uid, Paging paging) throws WeiboException {
		return list(paged("statuses/user_timeline", paging, "uid", uid), Status.class);
	}

	public List<Status> getMentions(Paging paging) throws WeiboException {
		return list(paged("statuses/mentions", paging), Status.class);
	}

	public List<Status> getFavorites(int page) throws WeiboException {
		return list(paged("favorites", new Paging(page, 0)), Status.class);
	}

	public List<Status> searchWeibo(String q, Paging paging) throws WeiboException {
		return list(paged("search/statuses", paging, "q", q), Status.class);
	}

	public List<User> searchUser(String q, Paging paging) throws WeiboException {
		return list(paged("search/users", paging, "q", q), User.class);
	}

	public List<Comment> getComments(String sid, Paging paging) throws WeiboException {
		return list(paged("comments/show", paging, "id", sid), Comment.class);
	}

	public List<Comment> getCommentsToMe(Paging paging) throws WeiboException {
		return list(paged("comments/to_me", paging), Comment.class);
	}

	public List<DirectMessage> getDirectMessages(Paging paging) throws WeiboException {
		return list(paged("direct_messages", paging), DirectMessage.class);
	}

	public UserWapper getFriendsStatuses(String uid, int cursor) throws WeiboException {
		return one(call("friendships/friends", null, "uid", uid, "cursor", cursor + ""),
				UserWapper.class);
	}

	public UserWapper getFollowersStatuses(String uid, int cursor) throws WeiboException {
		return one(call("friendships/followers", null, "uid", uid, "cursor", cursor + ""),
				UserWapper.class);
	}

	/** ids are comma-joined status ids; the counts come back in the same order. */
	public List<Count> getCounts(String ids) throws WeiboException {
		return list(call("statuses/counts", null, "ids", ids), Count.class);
	}

	public weibo4android.org.json.JSONObject showFriendships(String targetId)
			throws WeiboException {
		return wrap(call("friendships/show", null, "target_id", targetId));
	}

	public weibo4android.org.json.JSONObject getMaxLength() throws WeiboException {
		return wrap(call("account/max_length", null));
	}

	public weibo4android.org.json.JSONObject checkSinaExpire() throws WeiboException {
		return wrap(call("account/check_sina", null));
	}

	public weibo4android.org.json.JSONObject checkTencentExpire() throws WeiboException {
		return wrap(call("account/check_tx", null));
	}

	/** A plain GET of the given absolute URL. */
	public weibo4android.org.json.JSONObject checkUpdate(String url) throws WeiboException {
		return wrap(request(url, null, null));
	}

	/** type: 1 followers, 2 mentions, 3 comments, 4 messages. */
	public void resetCount(int type) throws WeiboException {
		call("remind/reset_count", null, "type", type + "");
	}

	public Status updateStatus(String status) throws WeiboException {
		return one(call("statuses/update", null, "status", status), Status.class);
	}

	public Status uploadStatus(String status, File pic) throws WeiboException {
		return one(call("statuses/upload", pic, "status", status), Status.class);
	}

	public Status repost(String sid, String text) throws WeiboException {
		return repost(sid, text, 0);
	}

	/** isComment 1 also comments the text on the original. */
	public Status repost(String sid, String text, int isComment) throws WeiboException {
		return one(call("statuses/repost", null, "id", sid, "status", text, "is_comment",
				isComment + ""), Status.class);
	}

	public Status destroyStatus(String id) throws WeiboException {
		return one(call("statuses/destroy", null, "id", id), Status.class);
	}

	/** Answers a status with id 0 when it already is a favourite. */
	public Status createFavorite(long id) throws WeiboException {
		return one(call("favorites/create", null, "id", id + ""), Status.class);
	}

	public Status destroyFavorite(long id) throws WeiboException {
		return one(call("favorites/destroy", null, "id", id + ""), Status.class);
	}

	/** cid is the replied comment's id, or null; alsoForward 1 also reposts the status. */
	public Comment updateComment(String comment, String sid, String cid, int alsoForward)
			throws WeiboException {
		return one(call("comments/create", null, "comment", comment, "id", sid, "cid", cid,
				"also_forward", alsoForward + ""), Comment.class);
	}

	public DirectMessage sendDirectMessage(String uid, String text) throws WeiboException {
		return one(call("direct_messages/new", null, "uid", uid, "text", text),
				DirectMessage.class);
	}

	public User createFriendshipByUserid(String uid) throws WeiboException {
		return one(call("friendships/create", null, "uid", uid), User.class);
	}

	public User destroyFriendshipByUserid(String uid) throws WeiboException {
		return one(call("friendships/destroy", null, "uid", uid), User.class);
	}

	/** A screen name taken by someone else comes back as an empty screen name. */
	public User updateProfile(String screenName, String gender, String description)
			throws WeiboException {
		return one(call("account/update_profile", null, "screen_name", screenName, "gender",
				gender, "description", description), User.class);
	}

	public User updateProfileImage(File image) throws WeiboException {
		return one(call("account/update_profile_image", image), User.class);
	}

	/** name: "sina" or "tx". */
	public boolean unBind(String name) throws WeiboException {
		return object(call("account/unbind", null, "name", name)).optBoolean("result");
	}

	/** call with the paging's page, count and max_id added (each left out when 0). */
	private String paged(String path, Paging paging, String... kv) throws WeiboException {
		String[] all = new String[kv.length + 6];
		System.arraycopy(kv, 0, all, 0, kv.length);
		all[kv.length] = "page";
		all[kv.length + 1] = paging.page > 0 ? paging.page + "" : null;
		all[kv.length + 2] = "count";
		all[kv.length + 3] = paging.count > 0 ? paging.count + "" : null;
		all[kv.length + 4] = "max_id";
		all[kv.length + 5] = paging.maxId > 0 ? paging.maxId + "" : null;
		return call(path, null, all);
	}

	/**
	 * kv holds name, value pairs (a null value is left out) plus the access token when there is
	 * one. Without a file they form the POST body; with one they go in the query string and the
	 * file's bytes are the body.
	 */
	private String call(String path, File file, String... kv) throws WeiboException {
		StringBuilder form = new StringBuilder();
		AccessToken token = accessToken;
		try {
			for (int i = 0; i < kv.length; i += 2)
				add(form, kv[i], kv[i + 1]);
			add(form, "access_token", token == null ? null : token.getToken());
			if (file == null)
				return request(BASE_URL + path, form.toString().getBytes("UTF-8"),
						"application/x-www-form-urlencoded; charset=UTF-8");
			return request(BASE_URL + path + "?" + form, Files.readAllBytes(file.toPath()),
					"application/octet-stream");
		} catch (IOException e) {
			throw new WeiboException(e);
		}
	}

	private static void add(StringBuilder form, String name, String value) throws IOException {
		if (value != null)
			form.append(form.length() == 0 ? "" : "&").append(name).append('=')
					.append(URLEncoder.encode(value, "UTF-8"));
	}

	/** POSTs body as type, or GETs when body is null; returns the reply's text on 200. */
	private static String request(String url, byte[] body, String type) throws WeiboException {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			if (body != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", type);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			int code = conn.getResponseCode();
			String text = read(code == HttpURLConnection.HTTP_OK ? conn.getInputStream() : conn.getErrorStream());
			conn.disconnect();
			if (code != HttpURLConnection.HTTP_OK) {
				String error = text;
				try {
					error = new JSONObject(text).optString("error", text);
				} catch (JSONException e) {
					// Not JSON: the body itself is the message.
				}
				throw new WeiboException(error, code);
			}
			return text;
		} catch (IOException e) {
			throw new WeiboException(e);
		}
	}

	private static String read(InputStream in) throws IOException {
		if (in == null)
			return "";
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0)
			out.write(buf, 0, n);
		in.close();
		return out.toString("UTF-8");
	}

	private static JSONObject object(String json) throws WeiboException {
		try {
			return new JSONObject(json);
		} catch (JSONException e) {
			throw new WeiboException(e);
		}
	}

	private static weibo4android.org.json.JSONObject wrap(String json) throws WeiboException {
		return new weibo4android.org.json.JSONObject(object(json));
	}

	private static <T> T one(String json, Class<T> type) throws WeiboException {
		return make(object(json), type);
	}

	private static <T> List<T> list(String json, Class<T> type) throws WeiboException {
		try {
			return list(new JSONArray(json), type);
		} catch (JSONException e) {
			throw new WeiboException(e);
		}
	}

	static <T> List<T> list(JSONArray array, Class<T> type) throws WeiboException {
		List<T> result = new ArrayList<T>();
		for (int i = 0; array != null && i < array.length(); i++)
			result.add(make(array.optJSONObject(i), type));
		return result;
	}

	/**
	 * Builds a model through its package-private constructor taking a JSONObject; null stays
	 * null, so an absent nested object (retweeted_status, reply_comment) is null in the model.
	 */
	static <T> T make(JSONObject o, Class<T> type) throws WeiboException {
		if (o == null)
			return null;
		try {
			return type.getDeclaredConstructor(JSONObject.class).newInstance(o);
		} catch (Exception e) {
			throw new WeiboException(e);
		}
	}
}
