/*
 * Loads a user's profile by id in the background behind a cancelable progress dialog, then hands
 * the result to the calling UserInfoActivity. The context passed in must be that activity, because
 * onPostExecute casts it.
 */
package com.weldebex.qingdaoWeibo.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.weldebex.qingdaoWeibo.MyApplication;
import com.weldebex.qingdaoWeibo.R;
import com.weldebex.qingdaoWeibo.UserInfoActivity;

import weibo4android.User;
import weibo4android.WeiboException;

public class GetUserInfoTask extends AsyncTask<String, Void, User> {
	private ProgressDialog pd;
	private Context mContext;

	public GetUserInfoTask(Context context) {
		mContext = context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		pd = ProgressDialog.show(mContext, null,
				mContext.getString(R.string.loading_userinfo), true, true);
	}

	@Override
	protected User doInBackground(String... params) {

		// Stays null if showUser throws, and that null is still passed on to setUser.
		User temp = null;

		try {
			temp = MyApplication.weibo.showUser(params[0]);
		} catch (WeiboException e) {
			e.printStackTrace();
		}

		return temp;
	}

	@Override
	protected void onPostExecute(User result) {
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}

		((UserInfoActivity) mContext).setUser(result);
	}

}
