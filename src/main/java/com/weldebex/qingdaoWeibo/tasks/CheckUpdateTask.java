/*
 * Runs an update check the user can see, and encodes three outcomes in its String[] result. null
 * means no newer version; an empty array means the request or parse failed; two elements
 * (versionName, msg) open UpdateConfirmDialogFragment.
 */
package com.weldebex.qingdaoWeibo.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.weldebex.qingdaoWeibo.MyApplication;
import com.weldebex.qingdaoWeibo.R;
import com.weldebex.qingdaoWeibo.fragments.UpdateConfirmDialogFragment;

import weibo4android.org.json.JSONObject;

public class CheckUpdateTask extends AsyncTask<Void, Void, String[]> {

	private Context mContext;
	
    private int versionCode;
	
	public CheckUpdateTask(Context context) {
		mContext = context;
	}

	@Override
	protected String[] doInBackground(Void... params) {
		try {
			JSONObject json = MyApplication.weibo
					.checkUpdate("http://w.microblog.example/android/weibo.json");
			versionCode=json.getInt("versionCode");
			int currentVC=mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
			// Only a strictly newer remote code counts. If both codes are 10, the method reaches
			// the final return null and the "no update" toast shows.
			if(currentVC<versionCode){
				return new String[]{json.getString("versionName"),json.getString("msg")};
			}
		} catch (Exception e) {
			e.printStackTrace();
			// An empty result tells a network or parse error apart from no update.
			return new String[0];
		}
		return null;
	}

	@Override
	protected void onPostExecute(String[] result) {
		if (result == null) {
			Toast.makeText(mContext, R.string.no_update,
					Toast.LENGTH_SHORT).show();
		}else if(result.length==0){
			Toast.makeText(mContext, R.string.IOException,
					Toast.LENGTH_SHORT).show();
		}else{
			// mContext must be a FragmentActivity for this cast to succeed.
			UpdateConfirmDialogFragment.newInstance(result[0],result[1]).show(
					((FragmentActivity) mContext).getSupportFragmentManager(),
					"update");
		}
	}

}
