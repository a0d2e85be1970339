/*
 * Stand-in for the micro-blog service's client SDK, written for this project; talks to the stub
 * service in stubs/service. A signed-in user's access token.
 */
package weibo4android.http;

public class AccessToken {
	private String token;
	private String tokenSecret;
	private long userId;

	/** A token restored from the device; its user id is not known. */
	public AccessToken(String token, String tokenSecret) {
		this(token, tokenSecret, 0);
	}

	public AccessToken(String token, String tokenSecret, long userId) {
		this.token = token;
		this.tokenSecret = tokenSecret;
		this.userId = userId;
	}

	public String getToken() {
		return token;
	}

	public String getTokenSecret() {
		return tokenSecret;
	}

	public long getUserId() {
		return userId;
	}
}
