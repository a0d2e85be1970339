/*
 * Shared behaviour for paged lists of statuses, where each loader id is also a page number: id 1
 * is the first page and is fetched again on every pull, and a tap on the footer asks for page + 1.
 * onLoadFinished either replaces or appends the adapter data, then starts GetCountsTask for the
 * new statuses. A tap opens the status detail screen and a long press opens an action mode. Both
 * set nowPosition first, because the detail result, the action menu and its handlers all read the
 * status at nowPosition - 1.
 */
package com.weldebex.qingdaoWeibo.fragments;

import android.app.Activity;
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
import com.weldebex.qingdaoWeibo.CommentActivity;
import com.weldebex.qingdaoWeibo.R;
import com.weldebex.qingdaoWeibo.RetweetActivity;
import com.weldebex.qingdaoWeibo.StatusDetailActivity;
import com.weldebex.qingdaoWeibo.UserInfoActivity;
import com.weldebex.qingdaoWeibo.adapers.StatusAdapter;
import com.weldebex.qingdaoWeibo.tasks.GetCountsTask;
import com.weldebex.qingdaoWeibo.tasks.NewFavoritesTask;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.List;

import weibo4android.Status;

public abstract class BaseStatusListFragment extends BaseListFragment implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		PullToRefreshBase.OnRefreshListener<ListView>,
		LoaderManager.LoaderCallbacks<List<Status>>, ActionMode.Callback {
	/**
	 * Serves both as the loader id of the first page and as the request code for the status detail
	 * screen.
	 */
	private final static int STATUS = 1;
	int nowPosition = 0;
	StatusAdapter mAdapter;
	ActionMode mActionMode;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
		mAdapter = new StatusAdapter(getActivity());
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		mListView.setAdapter(mAdapter);
		PTRListView.setOnRefreshListener(this);
	}
	
	@Override
	public void onPause() {
		if (mActionMode != null) {
			// Ends any open action mode so it does not stay on screen while the fragment is
			// paused.
			mActionMode.finish();
		}
		mActionMode = null;
		super.onPause();
	}

	@Override
	public void onLoadFinished(Loader<List<Status>> loader, List<Status> data) {
		if (data == null) {
			Toast.makeText(getActivity(), R.string.IOException, Toast.LENGTH_SHORT).show();
			// Dropping the failed loader lets the next footer tap's initLoader build a new one
			// instead of handing back this failed result.
			getLoaderManager().destroyLoader(loader.getId());
			if (loader.getId() == STATUS) {// get first page				
				PTRListView.onRefreshComplete();
			} else {// get more status
				pbMore.setVisibility(View.INVISIBLE);
			}
		} else {
			if (data.size() == 0) {
				Toast.makeText(getActivity(), R.string.no_status, Toast.LENGTH_SHORT).show();
				// Like a failed one, the empty loader is dropped, so this page is asked for again.
				getLoaderManager().destroyLoader(loader.getId());
				if (loader.getId() == STATUS) {
					PTRListView.onRefreshComplete();
				} else {
					pbMore.setVisibility(View.INVISIBLE);
				}
				// Hides the footer, so no further page is offered after an empty page.
				moreView.setVisibility(View.GONE);
			} else {
				page = loader.getId();
				if (page == 1) {// get first page
					PTRListView.onRefreshComplete();
					mAdapter.setData(data);
					moreView.setVisibility(View.VISIBLE);
				} else {// get more status
					mAdapter.addMoreData(data);
					pbMore.setVisibility(View.INVISIBLE);
				}
				// get mblog counts				
				StringBuffer ids = new StringBuffer();
				for (Status st : data) {
					ids.append(st.getId()).append(",");
				}
				new GetCountsTask(mAdapter, page).execute(ids.substring(0, ids.length() - 1));
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<List<Status>> loader) {
	}
	

	@Override
	public void onItemClick(AdapterView<?> av, View v, int position, long id) {
		if (id == -1) {// More items
			pbMore.setVisibility(View.VISIBLE);
			
			// initLoader returns a live loader with that id unchanged, so a page that loaded stays
			// cached until onRefresh or a failure destroys it. With page 2 loaded, a tap asks for
			// loader 3.
			getLoaderManager().initLoader(page + 1, null, this);
		} else {
			nowPosition = position;
			Intent intent = new Intent(getActivity(), StatusDetailActivity.class);
			// List positions run one ahead of adapter indices, so position - 1 is the adapter
			// index. The detail screen's answer comes back in onActivityResult.
			intent.putExtra("status", (Status) mAdapter.getItem(position - 1));
			startActivityForResult(intent, STATUS);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> av, View v, int position, long id) {
		if (id == -1) {// More items
			// Returning false leaves a long press on the footer unconsumed.
			return false;
		} else {
			nowPosition = position;
			if (mActionMode != null) {
				mActionMode.finish();
			}
			// nowPosition is set before startActionMode because onCreateActionMode reads the
			// status at nowPosition - 1 to build its menu.
			mActionMode = getSherlockActivity().startActionMode(this);
			return true;
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {	
		// restartLoader forces a fresh first page even if loader 1 already exists.
		getLoaderManager().restartLoader(STATUS, null, BaseStatusListFragment.this);
		// Destroy older Loaders
		for (int i = 2; i <= page; i++) {
			getLoaderManager().destroyLoader(i);
		}
	}
	

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		menu.add(Menu.NONE, 1, 1, R.string.forward)
				.setIcon(R.drawable.action_forward)
				.setShowAsAction(
						MenuItem.SHOW_AS_ACTION_WITH_TEXT
								| MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(Menu.NONE, 2, 2, R.string.comment)
				.setIcon(R.drawable.ib_comment)
				.setShowAsAction(
						MenuItem.SHOW_AS_ACTION_WITH_TEXT
								| MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(Menu.NONE, 3, 3, R.string.favorite)
				.setIcon(R.drawable.ib_fav)
				.setShowAsAction(
						MenuItem.SHOW_AS_ACTION_IF_ROOM
								| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		menu.add(Menu.NONE, 4, 4, R.string.itemmenu_userinfo)
		    .setIcon(R.drawable.action_user)
		    .setShowAsAction(
		    		MenuItem.SHOW_AS_ACTION_IF_ROOM
		    			| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		// The fifth action, forwarding the original, is offered only when this status is itself a
		// retweet.
		Status st = (Status) mAdapter.getItem(nowPosition - 1);
		if (st.getRetweeted_status() != null) {
			menu.add(Menu.NONE, 5, 5, R.string.itemmenu_forward_original)
			    .setIcon(R.drawable.action_forward)
			    .setShowAsAction(
			    		MenuItem.SHOW_AS_ACTION_IF_ROOM
			    		    | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		}
		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// Returning false tells the action mode that the menu was not changed.
		return false;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		switch (item.getItemId()) {
		case 1:// forward
			Intent intentFwd = new Intent(getActivity(), RetweetActivity.class);
			intentFwd.putExtra("status", (Status) mAdapter.getItem(nowPosition - 1));
			startActivity(intentFwd);
			break;
		case 2:// comment
			Intent intentCmt = new Intent(getActivity(), CommentActivity.class);
			intentCmt.putExtra("id", mAdapter.getItemId(nowPosition - 1));
			intentCmt.putExtra("isReply", false);
			startActivity(intentCmt);
			break;
		case 3:// favor
			new NewFavoritesTask(getActivity()).execute(mAdapter.getItemId(nowPosition - 1));
			break;
		case 4:// userinfo
			Intent intentUI = new Intent(getActivity(), UserInfoActivity.class);			
			intentUI.putExtra("user", ((Status) mAdapter.getItem(nowPosition - 1)).getUser());
			startActivity(intentUI);
			break;
		case 5:// forward original
			Intent intentOFwd = new Intent(getActivity(), RetweetActivity.class);
			intentOFwd.putExtra("status", ((Status) mAdapter.getItem(nowPosition - 1)).getRetweeted_status());
			startActivity(intentOFwd);
			break;
		}
		// Every branch ends the action mode, including an unknown item id.
		mode.finish();
		return true;
	}	

	@Override
	public void onDestroyActionMode(ActionMode mode) {		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {	
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case STATUS:
				// A RESULT_OK from the detail screen removes the status at nowPosition - 1 from
				// the list.
				mAdapter.removeData(nowPosition - 1);
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
