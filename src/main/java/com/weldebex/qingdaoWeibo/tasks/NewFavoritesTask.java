/*
 * Adds one status, identified by its long id, to the user's favorites and reports the outcome with
 * a toast. When the task is built with a menu item, that item is switched to the unfavorite title
 * and icon after any non-null reply.
 */
package com.weldebex.qingdaoWeibo.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.weldebex.qingdaoWeibo.MyApplication;
import com.weldebex.qingdaoWeibo.R;

public class NewFavoritesTask extends AsyncTask<Long, Void, weibo4android.Status> {
	private Context mContext;
	private MenuItem item;

	public NewFavoritesTask(Context context) {
		mContext = context;
	}

	public NewFavoritesTask(Context context, MenuItem i) {
		mContext = context;
		item = i;
	}

	@Override
	protected weibo4android.Status doInBackground(Long... params) {
		weibo4android.Status temp = null;

		try {
			temp = MyApplication.weibo.createFavorite(params[0]);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return temp;
	}

	@Override
	protected void onPostExecute(weibo4android.Status result) {
		if (result != null) {
			// A reply with id 0 is reported as the status already being a favorite, and the menu
			// item is still flipped because the status ends up favorited either way.
			if (result.getId() != 0) {
				Toast.makeText(mContext,
						mContext.getString(R.string.add_favorite_succeed),
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(mContext,
						mContext.getString(R.string.favorite_exists),
						Toast.LENGTH_SHORT).show();
			}
			if (item != null) {
				item.setTitle(R.string.unfavorite).setIcon(R.drawable.ib_unfav);
			}
		} else {
			// Null means createFavorite threw, and the menu item is left unchanged.
			Toast.makeText(mContext,
					mContext.getString(R.string.add_favorite_failed),
					Toast.LENGTH_SHORT).show();
		}
	}

}
