/*
 * Builds the two rows of a binding list and hands them to a BindAdapter. Each row holds id, name,
 * title, image, isBind, msg and bindURL. isBind and msg come from a status check run on a
 * background thread. A progress dialog is created in the constructor, shown in onPreExecute and
 * dismissed in onPostExecute. The adapter is updated only when both rows were built.
 */
package com.weldebex.qingdaoWeibo.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.weldebex.qingdaoWeibo.MyApplication;
import com.weldebex.qingdaoWeibo.R;
import com.weldebex.qingdaoWeibo.adapers.BindAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import weibo4android.org.json.JSONObject;

public class CheckBindTask extends AsyncTask<Void, Void, List<HashMap<String, Object>>> {

	private Context mContext;
	
	private ProgressDialog pd;
	private BindAdapter mAdapter;

	public CheckBindTask(Context context,BindAdapter adapter) {
		mContext = context;
		mAdapter=adapter;
		// The dialog is built here rather than in onPreExecute, so pd is non-null for the whole
		// life of the task.
		pd = new ProgressDialog(mContext);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// 进度对话框
		pd.setMessage(mContext.getString(R.string.loadinfo));
		pd.show();
	}

	@Override
	protected List<HashMap<String, Object>> doInBackground(Void... params) {
		List<HashMap<String, Object>> mData=new ArrayList<HashMap<String, Object>>();
		// One try covers both checks. If the first check throws, the list stays empty; if the
		// second throws, only the first row is in it. onPostExecute relies on this to detect
		// failure by size.
		try {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("id", 0);
			map.put("name", "sina");
			map.put("title", "新浪微博");
			map.put("img", R.drawable.bindsina);
			JSONObject json = MyApplication.weibo.checkSinaExpire();
			String state = json.getString("state");
			// Only "not_bind" and "expired" count as unbound; any other state string, including an
			// unexpected one, marks the row as bound.
			if (state.equals("not_bind") || state.equals("expired")) {
				map.put("isBind", false);
			} else
				map.put("isBind", true);
			map.put("msg", json.getString("msg"));
			map.put("bindURL", "http://api.microblog.example/app/sinawebbind?uid=");
			mData.add(map);
			
			HashMap<String, Object> map1 = new HashMap<String, Object>();
			map1.put("id", 1);
			map1.put("name", "tx");
			map1.put("title", "腾讯微博");
			map1.put("img", R.drawable.bindtencent);
			json = MyApplication.weibo.checkTencentExpire();
			state = json.getString("state");
			if (state.equals("not_bind") || state.equals("expired")) {
				map1.put("isBind", false);
			} else
				map1.put("isBind", true);
			map1.put("msg", json.getString("msg"));
			map1.put("bindURL", "http://api.microblog.example/app/txbind?uid=");
			mData.add(map1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mData;
	}

	@Override
	protected void onPostExecute(List<HashMap<String, Object>> result) {
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		// Fewer than two rows means a check threw, so an error toast shows and the adapter keeps
		// its previous data.
		if (result.size()<2) {
			Toast.makeText(mContext, R.string.IOException,
					Toast.LENGTH_SHORT).show();
		} else {
			mAdapter.setData(result);
		}
	}

}
