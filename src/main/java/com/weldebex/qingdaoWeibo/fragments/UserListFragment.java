/*
 * Lists one user's followers or followed users, fetched page by page with a Weibo cursor, with
 * pull-to-refresh and a load-more footer. Each page is its own loader, and the loader id is the
 * page number: id 1 is the first page, and load-more starts page + 1. onCreateLoader reads the
 * cursor field when the loader is built, and onLoadFinished stores the next cursor from each
 * result, so pages must be asked for in order. Tapping a user opens UserInfoActivity with that
 * User.
 */
package com.weldebex.qingdaoWeibo.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.weldebex.qingdaoWeibo.R;
import com.weldebex.qingdaoWeibo.UserInfoActivity;
import com.weldebex.qingdaoWeibo.adapers.UserAdapter;
import com.weldebex.qingdaoWeibo.loaders.GetFollowersLoader;
import com.weldebex.qingdaoWeibo.loaders.GetFollowingLoader;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import weibo4android.User;
import weibo4android.UserWapper;

public class UserListFragment extends BaseListFragment implements
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView>,
		LoaderManager.LoaderCallbacks<UserWapper> {

	private UserAdapter mAdapter;
	private long userID;
	/**
	 * True loads the users this user follows through GetFollowingLoader; false loads its followers
	 * through GetFollowersLoader.
	 */
	private boolean following;
	
	//cursor of weibo
	private int cursor = -1;

	public static UserListFragment newInstance(long uid, boolean following) {
		UserListFragment f = new UserListFragment();

		Bundle args = new Bundle();
		args.putLong("uid", uid);
		args.putBoolean("following", following);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Saved state takes priority over the arguments. With neither one, userID stays 0 and
		// following stays false.
		if (savedInstanceState != null) {
			userID = savedInstanceState.getLong("uid");
			following = savedInstanceState.getBoolean("following");
		} else if (getArguments() != null) {
			userID = getArguments().getLong("uid");
			following = getArguments().getBoolean("following");
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mAdapter = new UserAdapter(getActivity());
		mListView.setOnItemClickListener(this);
		mListView.setAdapter(mAdapter);

		PTRListView.setOnRefreshListener(this);

		getLoaderManager().initLoader(1, null, this);
	}

	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong("uid", userID);
		outState.putBoolean("following", following);
	}

	@Override
	public Loader<UserWapper> onCreateLoader(int id, Bundle args) {
		// The loader takes cursor now, so the field must already hold this page's cursor when
		// initLoader or restartLoader runs. A value of -1 asks for the first page.
		return following ? new GetFollowingLoader(getActivity(), userID+"", cursor)
				: new GetFollowersLoader(getActivity(), userID, cursor);
	}

	@Override
	public void onLoadFinished(Loader<UserWapper> loader, UserWapper data) {
		// A failed loader is destroyed so that the same id can later be asked for again as a new
		// fetch. Then the matching busy indicator is cleared.
		if (data == null) {
			Toast.makeText(getActivity(), R.string.IOException, Toast.LENGTH_SHORT)
					.show();
			getLoaderManager().destroyLoader(loader.getId());
			if (loader.getId() == 1) {
				PTRListView.onRefreshComplete();
			} else {
				pbMore.setVisibility(View.INVISIBLE);
			}
		} else {
			// page follows the loader id of the last success, so after a refresh, loader 1 sets it
			// back to 1.
			page = loader.getId();
			if (page == 1) {
				PTRListView.onRefreshComplete();
				mAdapter.setData(data.getUsers());
			} else {
				mAdapter.addData(data.getUsers());
				pbMore.setVisibility(View.GONE);
			}
			// The next cursor feeds the next load-more. For example, a reply with next cursor 50
			// keeps the footer shown and the next page starts from 50; a reply with 0 hides the
			// footer.
			cursor = (int) data.getNextCursor();
			if (cursor == 0) {
				moreView.setVisibility(View.GONE);
			} else {
				moreView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<UserWapper> loader) {

	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Resetting to -1 before restartLoader makes the new loader 1 fetch from the start.
		// Loaders 2 to page are then destroyed, so load-more fetches again instead of replaying
		// cached pages. With pages 1 to 3 loaded, loaders 2 and 3 go; once loader 1 finishes, page
		// is 1, and the next more asks for loader 2.
		cursor = -1;
		getLoaderManager().restartLoader(1, null, this);
		for (int i = 2; i <= page; i++) {
			getLoaderManager().destroyLoader(i);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> av, View v, int position, long id) {
		// The footer row is reported with id -1, as a ListView's header-and-footer wrapping
		// adapter does for its added views; tapping it loads the next page.
		if (id == -1) {
			pbMore.setVisibility(View.VISIBLE);
			getLoaderManager().initLoader(page + 1, null, this);
		} else {
			Intent it = new Intent(getActivity(), UserInfoActivity.class);
			// The list position runs one ahead of the adapter's items, so position - 1 reaches the
			// tapped user.
			it.putExtra("user", (User) mAdapter.getItem(position - 1));
			getActivity().startActivity(it);
		}
	}

}
