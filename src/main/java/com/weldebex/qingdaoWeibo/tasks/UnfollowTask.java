/*
 * Unfollows one user in the background, then updates a profile screen's follow button and
 * mutual-follow icon. The progress dialog opened in onPreExecute is closed in onPostExecute, which
 * reads the User returned by the shared MyApplication.weibo client; a null result or a zero id
 * counts as failure.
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

public class UnfollowTask extends AsyncTask<String, Void, User> {
	private Context mContext;
	private ProgressDialog pd;
	private Button btnFollow;
	private ImageView ivEachother;

	public UnfollowTask(Context context, Button follow, ImageView eachother) {
		mContext = context;
		btnFollow = follow;
		ivEachother = eachother;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		pd = ProgressDialog.show(mContext, null,
				mContext.getString(R.string.processing), true, true);
	}

	@Override
	protected User doInBackground(String... params) {
		User temp = null;
		try {
			// params[0] is the id of the user to unfollow. Any exception is swallowed and leaves
			// temp null, which onPostExecute reports as a failure.
			temp = MyApplication.weibo.destroyFriendshipByUserid(params[0]);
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
		if (result != null && result.getId() != 0) {
			Toast.makeText(mContext, R.string.unfollow_success, Toast.LENGTH_SHORT).show();
			// Gender "m" picks the male follow label, and any other value picks the female one.
			if (result.getGender().equals("m")) {
				btnFollow.setText(R.string.attend_to_him);
			}else {
				btnFollow.setText(R.string.attend_to_her);
			}
			btnFollow.setBackgroundResource(R.drawable.attend_do);
			if (ivEachother.getVisibility() == View.VISIBLE) {
				ivEachother.setVisibility(View.INVISIBLE);
			}

		} else {
			Toast.makeText(mContext, R.string.unfollow_failed,
					Toast.LENGTH_SHORT).show();
		}
	}

}
