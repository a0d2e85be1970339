package com.weldebex.qingdaoWeibo.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.weldebex.qingdaoWeibo.MyApplication;

import weibo4android.User;
import weibo4android.WeiboException;

/**
 * @Description: 异步获取用户信息
 */
public class GetUserInfoLoader extends AsyncTaskLoader<User> {

	private User mData;
	private String userID;

	public GetUserInfoLoader(Context context, String uid) {
		super(context);
		userID=uid;
	}

	@Override
	protected void onStartLoading() {
		// A cached user whose id is 0 counts as no data, so a blank result is fetched again
		// instead of being redelivered.
		if (mData == null || mData.getId()==0L) {// If we currently don't have any
							// data, then start loading it.
			forceLoad();
		} else {
			// If current data exists, deliver it.
			deliverResult(mData);
		}

	}

	@Override
	public User loadInBackground() {
		User temp = null;
		// 异步读取
		try {
			temp=MyApplication.weibo.showUser(userID);
		} catch (WeiboException e) {
			e.printStackTrace();
		}
		// Null when showUser throws; that null reaches deliverResult and is cached.
		return temp;
	}

	@Override
	public void deliverResult(User data) {
		// Stored even when null, so the next start loads again.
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
