/*
 * Stand-in for the micro-blog service's client SDK, written for this project; talks to the stub
 * service in stubs/service. Paging parameters of the list calls; a 0 is left out of the request.
 */
package weibo4android;

public class Paging {
	int page;
	int count;
	long maxId;

	public Paging() {
	}

	public Paging(int page, int count) {
		this.page = page;
		this.count = count;
	}

	/** Only ids up to maxId. */
	public Paging maxId(long maxId) {
		this.maxId = maxId;
		return this;
	}
}
