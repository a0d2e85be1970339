/*
 * Sends edited profile fields. It then either finishes the calling Activity or, when an image file
 * was given, hands over to UpdatePortraitTask, which does the finishing. execute needs at least
 * three strings, passed in order to updateProfile. Outcomes are checked in this order: null
 * result, empty screen name, no image, image.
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

public class UpdateProfileTask extends AsyncTask<String, Void, User> {
	private Context mContext;
	private File file;
	private ProgressDialog pd;

	public UpdateProfileTask(Context context, File imageFile) {
		mContext = context;
		file = imageFile;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		pd = ProgressDialog.show(mContext, null,
				mContext.getString(R.string.updating_info), true, true);
	}

	@Override
	protected User doInBackground(String... params) {
		User temp = null;
		try {
			temp = MyApplication.weibo.updateProfile(params[0], params[1],
					params[2]);
		} catch (WeiboException e) {
			e.printStackTrace();
		}
		return temp;
	}

	@Override
	protected void onPostExecute(User result) {
		if (isCancelled()) {
			return;
		}
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		if (result == null) {// 信息修改失败
			Toast.makeText(mContext, R.string.modify_userinfo_failed,
					Toast.LENGTH_SHORT).show();

		} else if (result.getScreenName().length() == 0) {
			Toast.makeText(mContext, R.string.name_reduplicate,
					Toast.LENGTH_SHORT).show();
		} else if (file == null) { // 头像没有修改
			MyApplication.user = result;
			MyApplication.updateUserInfo(mContext);
			Toast.makeText(mContext, R.string.modify_userinfo_success,
					Toast.LENGTH_SHORT).show();
			((Activity) mContext).setResult(Activity.RESULT_OK);
			((Activity) mContext).finish();
		} else { // 修改头像
			// This task's dialog is already dismissed. The portrait task shows its own dialog and,
			// on success, sets MyApplication.user from its own result.
			new UpdatePortraitTask(mContext, file).execute();
		}
	}

}
