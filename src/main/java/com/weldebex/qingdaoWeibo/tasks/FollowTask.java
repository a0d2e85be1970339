/*
 * Follows the user whose id is params[0], then updates the follow button and the mutual-follow
 * icon on the UI thread. It depends on GetFriendshipTask having run first, because that task
 * stores the followed_by flag in the button's tag.
 */
package com.weldebex.qingdaoWeibo.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.weldebex.qingdaoWeibo.MyApplication;
import com.weldebex.qingdaoWeibo.R;

import weibo4android.User;

public class FollowTask extends AsyncTask<String, Void, User> {

	private Context mContext;
	private ImageView ivEachother;
	private Button btnFollow;

	private ProgressDialog pd;

	public FollowTask(Context context, Button follow, ImageView eachother) {
		mContext = context;
		btnFollow = follow;
		ivEachother = eachother;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// 进度对话框
		pd = ProgressDialog.show(mContext, null,
				mContext.getString(R.string.processing), true, true);
	}

	@Override
	protected User doInBackground(String... params) {
		User temp = null;
		try {
			// Catching Exception rather than only WeiboException means any failure ends up as a
			// null result.
			temp = MyApplication.weibo.createFriendshipByUserid(params[0]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return temp;
	}

	@Override
	protected void onPostExecute(User result) {
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		if (result == null || result.getId()==0L) {
			Toast.makeText(mContext, R.string.add_attention_failed,
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(mContext, R.string.add_attention_success,
					Toast.LENGTH_SHORT).show();
			// The button switches to the unfollow label and style, the same state
			// GetFriendshipTask sets when following is already true.
			btnFollow.setText(R.string.user_delattention);
			btnFollow.setBackgroundResource(R.drawable.attend_cancel);
			// The tag must hold a Boolean. When it is true, the other user already follows back,
			// so after this follow the relation is mutual and the icon is shown.
			if ((Boolean) btnFollow.getTag()) {
				ivEachother.setVisibility(View.VISIBLE);
			}
		}
	}

}
