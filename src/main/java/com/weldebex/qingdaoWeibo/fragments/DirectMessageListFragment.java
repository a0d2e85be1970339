/*
 * Shows the user's direct messages as a paged list, where each page is fetched by a loader whose
 * id is the page number. Pull-to-refresh restarts loader 1 and drops the higher page loaders, and
 * a click on the footer row starts loader page + 1. onLoadFinished replaces the list for page 1
 * and appends for later pages. A click on a message from someone else opens an action mode whose
 * two items reply to the sender or open the sender's profile, using the row remembered in
 * nowPosition.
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

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.weldebex.qingdaoWeibo.MSGActivity;
import com.weldebex.qingdaoWeibo.MyApplication;
import com.weldebex.qingdaoWeibo.R;
import com.weldebex.qingdaoWeibo.UserInfoActivity;
import com.weldebex.qingdaoWeibo.adapers.MSGAdapter;
import com.weldebex.qingdaoWeibo.loaders.GetDirectMessageLoader;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.List;

import weibo4android.DirectMessage;

public class DirectMessageListFragment extends BaseListFragment implements
		AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener<ListView>,
		LoaderManager.LoaderCallbacks<List<DirectMessage>>,
		ActionMode.Callback {
	private MSGAdapter mAdapter;
	private ActionMode mActionMode;
	/**
	 * List position of the message the open action mode acts on; the adapter index is one less.
	 */
	private int nowPosition = 0;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mAdapter = new MSGAdapter(getActivity());
		mListView.setOnItemClickListener(this);
		mListView.setAdapter(mAdapter);
		PTRListView.setOnRefreshListener(this);
		getLoaderManager().initLoader(page, null, this);
	}

	@Override
	public void onPause() {
		// Closes any open reply/profile action mode when the screen is paused.
		if (mActionMode != null)
			mActionMode.finish();
		mActionMode = null;
		super.onPause();
	}

	@Override
	public Loader<List<DirectMessage>> onCreateLoader(int id, Bundle args) {
		// The loader id doubles as the page number to fetch.
		return new GetDirectMessageLoader(getActivity(), id);
	}

	@Override
	public void onLoadFinished(Loader<List<DirectMessage>> loader,
			List<DirectMessage> data) {
		if (data == null) {
			Toast.makeText(getActivity(), R.string.IOException,
					Toast.LENGTH_SHORT).show();
			// Dropping the failed loader lets a later initLoader with the same id build a new
			// loader and fetch again, instead of handing back the cached null result.
			getLoaderManager().destroyLoader(loader.getId());
			// Page 1 comes from pull-to-refresh, so its spinner is stopped; other pages were
			// requested through the footer's progress bar.
			if (loader.getId() == 1)
				PTRListView.onRefreshComplete();
			else
				pbMore.setVisibility(View.INVISIBLE);
		} else {
			// Remembering the loaded page makes the next footer click ask for page + 1; after page
			// 2 arrives, the next load uses id 3.
			page = loader.getId();
			if (page == 1) {
				PTRListView.onRefreshComplete();
				mAdapter.setData(data);
				moreView.setVisibility(View.VISIBLE);
			} else {
				mAdapter.addData(data);
				pbMore.setVisibility(View.GONE);
			}
		}

	}

	@Override
	public void onLoaderReset(Loader<List<DirectMessage>> loader) {
	}

	@Override
	public void onItemClick(AdapterView<?> av, View v, int position, long id) {
		// Item id -1 marks the footer row that loads the next page.
		if (id == -1) {
			pbMore.setVisibility(View.VISIBLE);
			getLoaderManager().initLoader(page + 1, null, this);
		} else {
			// no action menu for messages sent by the current user
			if (((DirectMessage) mAdapter.getItem(position - 1)).getSenderId() == MyApplication.user
					.getId())
				return;
			nowPosition = position;
			// Only one action mode is kept, so an older one is finished before the new one starts.
			if (mActionMode != null)
				mActionMode.finish();
			mActionMode = getSherlockActivity().startActionMode(this);
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		getLoaderManager().restartLoader(1, null, this);
		// Higher page loaders are destroyed so later footer clicks create new loaders instead of
		// returning old cached pages; with page 3 loaded, loaders 2 and 3 are dropped.
		for (int i = 2; i <= page; i++)
			getLoaderManager().destroyLoader(i);
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		// Item ids 0 and 1 are the cases handled in onActionItemClicked.
		menu.add(Menu.NONE, 0, 0, R.string.itemmenu_reply_message)
				.setIcon(R.drawable.action_reply)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		menu.add(Menu.NONE, 1, 1, R.string.itemmenu_userinfo)
				.setIcon(R.drawable.action_user)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		return false;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			Intent intent = new Intent(getActivity(), MSGActivity.class);
			intent.putExtra("id", ((DirectMessage) mAdapter
					.getItem(nowPosition - 1)).getSender().getId());
			getActivity().startActivity(intent);
			break;
		case 1:
			intent = new Intent(getActivity(), UserInfoActivity.class);
			intent.putExtra("user", ((DirectMessage) mAdapter
					.getItem(nowPosition - 1)).getSender());
			getActivity().startActivity(intent);
			break;
		}
		// Either choice closes the action mode.
		mode.finish();
		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
	}
}
