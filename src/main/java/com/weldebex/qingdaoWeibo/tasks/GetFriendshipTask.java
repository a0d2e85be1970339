/*
 * Reads the friendship with the user in params[0] and configures the follow button and mutual
 * icon. It stores the followed_by flag in the button's tag, where FollowTask reads it later.
 */
package com.weldebex.qingdaoWeibo.tasks;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.weldebex.qingdaoWeibo.MyApplication;
import com.weldebex.qingdaoWeibo.R;

import weibo4android.org.json.JSONException;
import weibo4android.org.json.JSONObject;

public class GetFriendshipTask extends AsyncTask<String, Void, JSONObject> {

	private ImageView ivEachother;
	private Button btnFollow;
	private String gender;

	public GetFriendshipTask(Button follow, ImageView eachother, String gender) {
		btnFollow = follow;
		ivEachother = eachother;
		this.gender = gender;
	}

	@Override
	protected JSONObject doInBackground(String... params) {
		JSONObject temp = null;
		try {
			// Only the "source" object of the reply is used.
			temp = MyApplication.weibo.showFriendships(params[0])
					.getJSONObject("source");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return temp;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		if (result != null) {
			boolean isFollowing = false, isFollowedBy = false;
			// If the second lookup throws, isFollowing keeps the value already read and
			// isFollowedBy stays false.
			try {
				isFollowing = result.getBoolean("following");
				isFollowedBy = result.getBoolean("followed_by");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (isFollowing) {
				btnFollow.setText(R.string.user_delattention);
				btnFollow.setBackgroundResource(R.drawable.attend_cancel);
				// The mutual icon is shown only when both flags are true; this task never hides
				// it.
				if (isFollowedBy) {
					ivEachother.setVisibility(View.VISIBLE);
				}
			} else {
				// Only "m" selects the "him" text; null or any other gender gets the "her" text.
				if ("m".equals(gender)) {
					btnFollow.setText(R.string.attend_to_him);
				} else {
					btnFollow.setText(R.string.attend_to_her);
				}
				btnFollow.setBackgroundResource(R.drawable.attend_do);
			}

			// The flag is stored even when not following, so FollowTask can show the mutual icon
			// right after a follow.
			btnFollow.setTag(isFollowedBy);
			// The button becomes visible only after a successful lookup; on a null result it is
			// left as it was.
			btnFollow.setVisibility(View.VISIBLE);
		}
	}

}
