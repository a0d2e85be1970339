/*
 * Stand-in for the micro-blog service's client SDK, written for this project; talks to the stub
 * service in stubs/service. A missing or mistyped field of a JSONObject.
 */
package weibo4android.org.json;

public class JSONException extends Exception {
	private static final long serialVersionUID = 1L;

	public JSONException(String msg) {
		super(msg);
	}
}
