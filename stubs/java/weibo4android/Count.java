/*
 * Stand-in for the micro-blog service's client SDK, written for this project; talks to the stub
 * service in stubs/service. Comment and forward counts of one status.
 */
package weibo4android;

import java.io.Serializable;

import org.json.JSONObject;

public class Count implements Serializable {
	private static final long serialVersionUID = 1L;

	private int comments;
	private int rt;

	Count(JSONObject o) {
		comments = o.optInt("comments");
		rt = o.optInt("rt");
	}

	public int getComments() {
		return comments;
	}

	public int getRt() {
		return rt;
	}
}
