/*
 * Stand-in for the micro-blog service's client SDK, written for this project; talks to the stub
 * service in stubs/service. A user; a missing field reads as "" or 0 (id 0: no such user).
 */
package weibo4android;

import java.io.Serializable;

import org.json.JSONObject;

public class User implements Serializable {
	private static final long serialVersionUID = 1L;

	private long id;
	private String screenName;
	private String location;
	private String description;
	private String url;
	private String profileImageUrl;
	private String avatarLarge;
	private String gender;
	private int followersCount;
	private int friendsCount;
	private int statusesCount;
	private int favouritesCount;
	private boolean verified;
	private String verifyInfo;

	/** Rebuilds a user saved on the device. */
	public User(long id, String screenName, String location, String description, String url,
			String profileImageUrl, String avatarLarge, String gender, int followersCount,
			int friendsCount, int statusesCount, int favouritesCount, boolean verified,
			String verifyInfo) throws WeiboException {
		this.id = id;
		this.screenName = screenName;
		this.location = location;
		this.description = description;
		this.url = url;
		this.profileImageUrl = profileImageUrl;
		this.avatarLarge = avatarLarge;
		this.gender = gender;
		this.followersCount = followersCount;
		this.friendsCount = friendsCount;
		this.statusesCount = statusesCount;
		this.favouritesCount = favouritesCount;
		this.verified = verified;
		this.verifyInfo = verifyInfo;
	}

	User(JSONObject o) throws WeiboException {
		this(o.optLong("id"), o.optString("screen_name"), o.optString("location"), o
				.optString("description"), o.optString("url"), o.optString("profile_image_url"),
				o.optString("avatar_large"), o.optString("gender"), o.optInt("followers_count"), o
						.optInt("friends_count"), o.optInt("statuses_count"), o
						.optInt("favourites_count"), o.optBoolean("verified"), o
						.optString("verified_reason"));
	}

	public long getId() {
		return id;
	}

	public String getScreenName() {
		return screenName;
	}

	public String getLocation() {
		return location;
	}

	public String getDescription() {
		return description;
	}

	public String getURL() {
		return url;
	}

	public String getProfileImageURL() {
		return profileImageUrl;
	}

	public String getAvatarLarge() {
		return avatarLarge;
	}

	/** "m" or "f". */
	public String getGender() {
		return gender;
	}

	public int getFollowersCount() {
		return followersCount;
	}

	public int getFriendsCount() {
		return friendsCount;
	}

	public int getStatusesCount() {
		return statusesCount;
	}

	public int getFavouritesCount() {
		return favouritesCount;
	}

	public boolean isVerified() {
		return verified;
	}

	public String getVerifyInfo() {
		return verifyInfo;
	}
}
