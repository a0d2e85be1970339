/*
 * Removes a status from the user's favorites by its long id and shows a toast with the outcome. On
 * success, when a menu item was given, the item is switched back to the favorite title and icon.
 * The activity's result is also set to RESULT_FIRST_USER with its own intent, so the screen that
 * launched it can see a favorite was removed.
 */
package com.weldebex.qingdaoWeibo.tasks;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.weldebex.qingdaoWeibo.MyApplication;
import com.weldebex.qingdaoWeibo.R;

public class UnFavoritesTask extends AsyncTask<Long, Void, weibo4android.Status> {
	private Context mContext;
	private MenuItem item;

	public UnFavoritesTask(Context context) {
		mContext = context;
	}

	public UnFavoritesTask(Context context, MenuItem i) {
		mContext = context;
		item = i;
	}

	@Override
	protected weibo4android.Status doInBackground(Long... params) {
		weibo4android.Status temp = null;

		try {
			temp = MyApplication.weibo.destroyFavorite(params[0]);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return temp;
	}

	@Override
	protected void onPostExecute(weibo4android.Status result) {

		// Id 0 counts as failure here, and so does a null reply from a thrown exception.
		if (result != null && result.getId() != 0) {
			Toast.makeText(mContext,
					mContext.getString(R.string.del_favorite_succeed),
					Toast.LENGTH_SHORT).show();
			// The activity result is set only when a menu item is present, so the one-argument
			// constructor never sets one; the cast requires the context to be an Activity.
			if (item != null) {
				item.setTitle(R.string.favorite).setIcon(R.drawable.ib_fav);
				((Activity) mContext).setResult(Activity.RESULT_FIRST_USER,
						((Activity) mContext).getIntent());
			}
		} else {
			Toast.makeText(mContext,
					mContext.getString(R.string.del_favorite_fail),
					Toast.LENGTH_SHORT).show();
		}
	}

}
