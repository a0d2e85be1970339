package com.weldebex.qingdaoWeibo.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.weldebex.db.Constants;
import com.weldebex.qingdaoWeibo.MyApplication;

import java.util.List;

import weibo4android.Paging;
import weibo4android.Status;
import weibo4android.WeiboException;

public class SearchStatusLoader extends AsyncTaskLoader<List<Status>> {

	private List<Status> mStatus;
	private String keyword;
	private int page;

	public SearchStatusLoader(Context context, String key,int p) {
		super(context);
		keyword=key;
		page=p;
	}

	@Override
	protected void onStartLoading() {
		// A null or empty result forces a new search on every start.
		if (mStatus == null || mStatus.size()==0) {// If we currently don't have any
							// data, then start loading it.
			forceLoad();
		} else {
			// If current data exists, deliver it.
			deliverResult(mStatus);
		}

	}

	@Override
	public List<Status> loadInBackground() {
		List<Status> temp = null;
		// 异步读取
		try {
			// The search returns 25 results per page for keyword.
			temp=MyApplication.weibo.searchWeibo(keyword,new Paging(page,Constants.PAGESIZE));
		} catch (WeiboException e) {
			e.printStackTrace();
		}
		// Null when the search throws.
		return temp;
	}

	@Override
	public void deliverResult(List<Status> data) {
		// Kept even while stopped, so onStartLoading can deliver a non-empty result later without
		// a new request.
		mStatus = data;// Keeps a reference to current data.

		if (isStarted()) {// The Loader's state is Started
			super.deliverResult(data); // Delivers the result to the client.
		}

	}

	@Override
	protected void onReset() {
		super.onReset();
	}

	@Override
	protected void onStopLoading() {
		// Attempts to cancel the current load task if possible.
		cancelLoad();

	}

}
