/*
 * Fetches one page of a user's followers as a UserWapper through MyApplication.weibo, with the
 * page picked by a cursor. The last delivered result is kept: on start, a kept result with users
 * is redelivered, and otherwise a new load runs. A failed request is printed and gives null.
 */
package com.weldebex.qingdaoWeibo.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.weldebex.qingdaoWeibo.MyApplication;

import weibo4android.UserWapper;
import weibo4android.WeiboException;

public class GetFollowersLoader extends AsyncTaskLoader<UserWapper> {

	private UserWapper mData;
	private long userID;
	private int cursor;

	public GetFollowersLoader(Context context, long uid, int cursor) {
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
			// The numeric user id goes over as a String built with +"".
			temp = MyApplication.weibo.getFollowersStatuses(userID+"", cursor);
			// first page of the own followers: clear the new follower count
			if (userID == MyApplication.user.getId() && cursor == -1) {
				// Both checks must hold, so another user's followers, or any later page, leaves
				// the signed-in user's counter alone.
				MyApplication.weibo.resetCount(1);
			}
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
