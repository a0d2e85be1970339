/*
 * Stand-in for the micro-blog service's client SDK, written for this project; talks to the stub
 * service in stubs/service. A status; the picture URLs are "" when it has none, the retweeted
 * status null when it forwards nothing.
 */
package weibo4android;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONObject;

public class Status implements Serializable {
	private static final long serialVersionUID = 1L;

	private long id;
	private String text;
	private Date createdAt;
	private String source;
	private String thumbnailPic;
	private String bmiddlePic;
	private String originalPic;
	private User user;
	private Status retweetedStatus;

	Status(JSONObject o) throws WeiboException {
		id = o.optLong("id");
		text = o.optString("text");
		createdAt = new Date(o.optLong("created_at"));
		source = o.optString("source");
		thumbnailPic = o.optString("thumbnail_pic");
		bmiddlePic = o.optString("bmiddle_pic");
		originalPic = o.optString("original_pic");
		user = Weibo.make(o.optJSONObject("user"), User.class);
		retweetedStatus = Weibo.make(o.optJSONObject("retweeted_status"), Status.class);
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

	public String getThumbnail_pic() {
		return thumbnailPic;
	}

	public String getBmiddle_pic() {
		return bmiddlePic;
	}

	public String getOriginal_pic() {
		return originalPic;
	}

	public User getUser() {
		return user;
	}

	public Status getRetweeted_status() {
		return retweetedStatus;
	}
}
