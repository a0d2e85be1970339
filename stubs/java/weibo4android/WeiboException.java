/*
 * Stand-in for the micro-blog service's client SDK, written for this project; talks to the stub
 * service in stubs/service. Thrown by every call: a network failure, an unreadable reply or a
 * status other than 200 (with the service's error text and the status code).
 */
package weibo4android;

public class WeiboException extends Exception {
	private static final long serialVersionUID = 1L;

	public WeiboException(Exception cause) {
		super(cause);
	}

	public WeiboException(String msg, int statusCode) {
		super(msg + " (" + statusCode + ")");
	}
}
