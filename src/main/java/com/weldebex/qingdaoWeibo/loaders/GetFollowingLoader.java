/*
 * Fetches one cursor-selected page of the users that a given user follows, as a UserWapper,
 * through MyApplication.weibo. The user id arrives already as a String. The last delivered result
 * is kept and replayed on start when it holds users; otherwise a new load is forced. A
 * WeiboException is printed, and null is delivered.
 */
package com.weldebex.qingdaoWeibo.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.weldebex.qingdaoWeibo.MyApplication;

import weibo4android.UserWapper;
import weibo4android.WeiboException;

public class GetFollowingLoader extends AsyncTaskLoader<UserWapper> {

	private UserWapper mData;
	private String userID;
	private int cursor;

	public GetFollowingLoader(Context context, String uid, int cursor) {
		super(context);
		this.userID = uid;
		this.cursor = cursor;
	}

	@Override
	protected void onStartLoading() {
		if (mData != null && mData.getUsers().size() != 0) {
			deliverResult(mData);
		} else {
			forceLoad();
		}
	}

	@Override
	public UserWapper loadInBackground() {
		UserWapper temp = null;
		try {
			// Unlike the follower loader, no unread counter is reset here.
			temp = MyApplication.weibo.getFriendsStatuses(userID, cursor);
		} catch (WeiboException e) {
			e.printStackTrace();
		}
		return temp;
	}

	@Override
	public void deliverResult(UserWapper data) {

		mData = data;

		if (isStarted()) {
			super.deliverResult(data);
		}
	}

	@Override
	protected void onReset() {
		super.onReset();
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

}
