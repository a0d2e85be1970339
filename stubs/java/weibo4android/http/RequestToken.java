/*
 * Stand-in for the micro-blog service's client SDK, written for this project; talks to the stub
 * service in stubs/service. The request token that the sign-in form authorizes.
 */
package weibo4android.http;

public class RequestToken {
	private String token;

	public RequestToken(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}
}
