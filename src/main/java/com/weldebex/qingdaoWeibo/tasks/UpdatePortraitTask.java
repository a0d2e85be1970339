/*
 * Uploads a new profile image through the shared weibo client. On success it stores the returned
 * User as the app's current user, refreshes the saved info and closes the calling screen with
 * RESULT_OK. The context must be an Activity, since the success path casts it to one; on failure
 * the screen stays open and only a toast is shown.
 */
package com.weldebex.qingdaoWeibo.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.weldebex.qingdaoWeibo.MyApplication;
import com.weldebex.qingdaoWeibo.R;

import java.io.File;

import weibo4android.User;
import weibo4android.WeiboException;

public class UpdatePortraitTask extends AsyncTask<Void, Void, User> {
	private Context mContext;
	private ProgressDialog pd;
	private File file;
	
	public UpdatePortraitTask(Context context, File imageFile) {
		mContext = context;
		file = imageFile;
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		pd = ProgressDialog.show(mContext, null, mContext.getString(R.string.updating_portrait), true, true);
	}

	@Override
	protected User doInBackground(Void... params) {
		User temp = null;
		try {
			temp = MyApplication.weibo.updateProfileImage(file);
		} catch (WeiboException e) {
			e.printStackTrace();
		}
		return temp;
	}

	@Override
	protected void onPostExecute(User result) {
		if (isCancelled()) {
			return ;
		}
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		// A zero id is treated like null, so a blank User never replaces the current one.
		if (result != null && result.getId() != 0) {
			MyApplication.user = result;
			MyApplication.updateUserInfo(mContext);
			Toast.makeText(mContext, R.string.modify_portrait_success, Toast.LENGTH_SHORT).show();
			((Activity)mContext).setResult(Activity.RESULT_OK);
			((Activity)mContext).finish();
		}else {
			Toast.makeText(mContext, mContext.getString(R.string.modify_portrait_failed), Toast.LENGTH_SHORT).show();
		}
	}
	
}
