/*
 * Stand-in for the micro-blog service's client SDK, written for this project; talks to the stub
 * service in stubs/service. A comment on a status; the replied comment is null when there is none.
 */
package weibo4android;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONObject;

public class Comment implements Serializable {
	private static final long serialVersionUID = 1L;

	private long id;
	private String text;
	private Date createdAt;
	private String source;
	private User user;
	private Status status;
	private Comment replyComment;

	Comment(JSONObject o) throws WeiboException {
		id = o.optLong("id");
		text = o.optString("text");
		createdAt = new Date(o.optLong("created_at"));
		source = o.optString("source");
		user = Weibo.make(o.optJSONObject("user"), User.class);
		status = Weibo.make(o.optJSONObject("status"), Status.class);
		replyComment = Weibo.make(o.optJSONObject("reply_comment"), Comment.class);
	}

	public long getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	public Date getCreatedAt() {
		return createdAt;
	}

	public String getSource() {
		return source;
	}

	public User getUser() {
		return user;
	}

	public Status getStatus() {
		return status;
	}

	public Comment getReplyComment() {
		return replyComment;
	}
}
