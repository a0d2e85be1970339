/*
 * Runs a silent update check that is skipped whenever NetUtil.checkIsMobile reports a mobile
 * connection. It shows a dialog only when two things hold: the installed versionCode is below the
 * remote minVersionCode, and the remote versionCode is above the one stored under "versionCode" in
 * the "guide" preferences.
 */
package com.weldebex.qingdaoWeibo.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;

import com.weldebex.qingdaoWeibo.MyApplication;
import com.weldebex.qingdaoWeibo.fragments.UpdateDialogFragment;
import com.weldebex.util.NetUtil;

import weibo4android.org.json.JSONObject;

public class CheckMinUpdateTask extends AsyncTask<Void, Void, String[]> {

	private Context mContext;
	
    /**
     * This is written in doInBackground and read in onPostExecute to be passed to the dialog.
     */
    private int versionCode;
	
	public CheckMinUpdateTask(Context context) {
		mContext = context;
	}

	@Override
	protected String[] doInBackground(Void... params) {
		if(!NetUtil.checkIsMobile(mContext)){
			try {
				JSONObject json = MyApplication.weibo
						.checkUpdate("http://w.microblog.example/android/weibo.json");
				if (isCancelled()) {
					// 当任务已经被取消
					return null;
				}
				versionCode=json.getInt("versionCode");
				int minVC=json.getInt("minVersionCode");
				int currentVC=mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
				if(currentVC<minVC){
					SharedPreferences sp = mContext.getSharedPreferences(
							"guide", Context.MODE_PRIVATE);
					// The stored value defaults to 0 when absent. For example, if remote is 12 and
					// stored is 12, no dialog shows; if nothing is stored, the dialog shows.
					if(versionCode>sp.getInt("versionCode",0)){
						return new String[]{json.getString("versionName"),json.getString("msg")};
					}				
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// null covers every no-dialog case: mobile network, cancellation, an exception, or a
		// version that is recent enough.
		return null;
	}

	@Override
	protected void onPostExecute(String[] result) {
		if (result != null) {
			UpdateDialogFragment.newInstance(result[0],result[1],versionCode).show(
					((FragmentActivity) mContext).getSupportFragmentManager(),
					"update");
		}
	}

}
