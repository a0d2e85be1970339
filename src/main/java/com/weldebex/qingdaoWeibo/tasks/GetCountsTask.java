/*
 * Fetches counts for the comma-joined status ids in params[0] and feeds them to the StatusAdapter.
 * Page 1 replaces the adapter's counts and any other page appends to them. A failed request leaves
 * the adapter untouched.
 */
package com.weldebex.qingdaoWeibo.tasks;

import android.os.AsyncTask;

import com.weldebex.qingdaoWeibo.MyApplication;
import com.weldebex.qingdaoWeibo.adapers.StatusAdapter;

import java.util.List;

import weibo4android.Count;

public class GetCountsTask extends AsyncTask<String, Void, List<Count>> {

	private StatusAdapter mAdapter;
	private int mPage;

	public GetCountsTask(StatusAdapter adapter, int page) {
		mAdapter = adapter;
		mPage = page;
	}

	@Override
	protected List<Count> doInBackground(String... params) {
		List<Count> temp=null;
		try {
			temp = MyApplication.weibo.getCounts(params[0]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return temp;
	}

	@Override
	protected void onPostExecute(List<Count> result) {
		if (result != null) {
			// GetPublicStatusTask passes (int) maxID here, so only the refresh case, maxID 1,
			// replaces the counts.
			if (mPage==1) {
				mAdapter.setCounts(result);
			} else {
				mAdapter.addCounts(result);
			}
		}
	}

}
