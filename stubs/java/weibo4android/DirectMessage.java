/*
 * Stand-in for the micro-blog service's client SDK, written for this project; talks to the stub
 * service in stubs/service. A direct message, received or sent.
 */
package weibo4android;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONObject;

public class DirectMessage implements Serializable {
	private static final long serialVersionUID = 1L;

	private long id;
	private String text;
	private Date createdAt;
	private long senderId;
	private User sender;
	private User recipient;

	DirectMessage(JSONObject o) throws WeiboException {
		id = o.optLong("id");
		text = o.optString("text");
		createdAt = new Date(o.optLong("created_at"));
		senderId = o.optLong("sender_id");
		sender = Weibo.make(o.optJSONObject("sender"), User.class);
		recipient = Weibo.make(o.optJSONObject("recipient"), User.class);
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

	public long getSenderId() {
		return senderId;
	}

	public User getSender() {
		return sender;
	}

	public User getRecipient() {
		return recipient;
	}
}
