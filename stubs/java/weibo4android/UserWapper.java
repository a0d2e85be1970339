/*
 * Stand-in for the micro-blog service's client SDK, written for this project; talks to the stub
 * service in stubs/service. One page of a following or followers list.
 */
package weibo4android;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

public class UserWapper implements Serializable {
	private static final long serialVersionUID = 1L;

	private List<User> users;
	private long nextCursor;

	UserWapper(JSONObject o) throws WeiboException {
		users = Weibo.list(o.optJSONArray("users"), User.class);
		nextCursor = o.optLong("next_cursor");
	}

	public List<User> getUsers() {
		return users;
	}

	/** Where the next page starts; 0 when there is no more. */
	public long getNextCursor() {
		return nextCursor;
	}
}
