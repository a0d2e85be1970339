package com.weldebex.qingdaoWeibo.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.weldebex.db.Constants;
import com.weldebex.qingdaoWeibo.MyApplication;

import java.util.List;

import weibo4android.Paging;
import weibo4android.User;
import weibo4android.WeiboException;

public class SearchUserLoader extends AsyncTaskLoader<List<User>> {

	private List<User> mData;
	private String keyword;
	private int page;

	public SearchUserLoader(Context context, String key,int p) {
		super(context);
		keyword=key;
		page=p;
	}

	@Override
	protected void onStartLoading() {
		// A null or empty result is searched again on each start.
		if (mData == null || mData.size()==0) {// If we currently don't have any
							// data, then start loading it.
			forceLoad();
		} else {
			// If current data exists, deliver it.
			deliverResult(mData);
		}

	}

	@Override
	public List<User> loadInBackground() {
		List<User> temp = null;
		// 异步读取
		try {
			// Pages of 25 users each.
			temp=MyApplication.weibo.searchUser(keyword,new Paging(page,Constants.USERPAGESIZE));
		} catch (WeiboException e) {
			e.printStackTrace();
		}
		return temp;
	}

	@Override
	public void deliverResult(List<User> data) {
		// Cached before the started check, so a stopped loader still delivers it on the next
		// start.
		mData = data;// Keeps a reference to current data.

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
