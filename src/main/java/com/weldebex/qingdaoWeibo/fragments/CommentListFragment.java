/*
 * Lists the comments on one status, whose id comes in through newInstance's arguments and is kept
 * in the saved state when the fragment is recreated. Loader ids are page numbers here too: loader
 * 1 starts in onActivityCreated and restarts on a pull, and the footer restarts loader page + 1. A
 * tap on a comment opens an action mode to reply or to view the author, and the options menu adds
 * a new comment. A RESULT_OK from either comment screen reloads the first page, but only while a
 * single page is shown.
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
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.weldebex.qingdaoWeibo.CommentActivity;
import com.weldebex.qingdaoWeibo.R;
import com.weldebex.qingdaoWeibo.UserInfoActivity;
import com.weldebex.qingdaoWeibo.adapers.CommentAdapter;
import com.weldebex.qingdaoWeibo.loaders.GetCommentsLoader;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.List;

import weibo4android.Comment;

public class CommentListFragment extends BaseListFragment implements
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView>,
		LoaderManager.LoaderCallbacks<List<Comment>>, ActionMode.Callback {
	/**
	 * Request code shared by a new comment from the options menu and a reply from the action mode.
	 */
	private static final int NEWCOMMENT = 0;
	private long statusID;
	private CommentAdapter mAdapter;
	private ActionMode mActionMode;
	private int nowPosition;
	
	public static CommentListFragment newInstance(long sid) {
		CommentListFragment f = new CommentListFragment();
		Bundle args = new Bundle();
		args.putLong("sid", sid);
		f.setArguments(args);
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saved state takes precedence over the arguments; with neither, statusID stays 0.
		if (savedInstanceState != null) {
			statusID = savedInstanceState.getLong("sid");
		} else if (getArguments() != null) {
			statusID = getArguments().getLong("sid");
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
		mAdapter = new CommentAdapter(getActivity());
		mListView.setOnItemClickListener(this);
		mListView.setAdapter(mAdapter);
		PTRListView.setOnRefreshListener(this);
		getLoaderManager().initLoader(1, null, this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong("sid", statusID);
	}
	
	@Override
	public void onPause() {
		if (mActionMode != null) {
			mActionMode.finish();
		}
		mActionMode = null;
		super.onPause();
	}
	
	@Override
	public Loader<List<Comment>> onCreateLoader(int id, Bundle args) {
		// The status id is passed to the loader as a string, together with the loader id.
		return new GetCommentsLoader(getActivity(), statusID + "", id);
	}

	@Override
	public void onLoadFinished(Loader<List<Comment>> loader, List<Comment> data) {
		if (data == null) {
			Toast.makeText(getActivity(), R.string.IOException, Toast.LENGTH_SHORT).show();
			getLoaderManager().destroyLoader(loader.getId());
			if (loader.getId() == 1) {// first page when error
				PTRListView.onRefreshComplete();
			} else {
				pbMore.setVisibility(View.INVISIBLE);
			}
		} else if (loader.getId() == 1) {// first page
			PTRListView.onRefreshComplete();
			// An empty first page leaves the adapter's rows, the footer and page as they were.
			if (data.size() == 0) {
				Toast.makeText(getActivity(), R.string.main_no_data,
						Toast.LENGTH_SHORT).show();
			} else {
				mAdapter.setData(data);
				moreView.setVisibility(View.VISIBLE);
				page = loader.getId();
			}
		} else {
			pbMore.setVisibility(View.GONE);
			if (data.size() == 0) {
				Toast.makeText(getActivity(), R.string.no_latest_data,
						Toast.LENGTH_SHORT).show();
			} else {
				mAdapter.addData(data);
				// page moves forward only when rows arrive, so after an empty page the next footer
				// tap asks for the same page again.
				page = loader.getId();
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<List<Comment>> arg0) {
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		getLoaderManager().restartLoader(1, null, this);
		// Destroy older Loaders
		for (int i = 2; i <= page; i++) {
			getLoaderManager().destroyLoader(i);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> av, View v, int position, long id) {
		if (id == -1) {// More items
			pbMore.setVisibility(View.VISIBLE);
			
			// restartLoader always fetches anew, so an empty or failed page can be tried again
			// even though empty loaders are not destroyed.
			getLoaderManager().restartLoader(page + 1, null, this);
		} else {
			// Any tap on a comment row opens the action mode, not only a long press. nowPosition
			// must be set first because the action handlers read the comment at nowPosition - 1.
			nowPosition = position;
			if (mActionMode != null) {
				mActionMode.finish();
			}
			mActionMode = getSherlockActivity().startActionMode(this);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.add(Menu.NONE, 1, 1, R.string.comment)
	    .setIcon(R.drawable.ib_comment)
	    .setShowAsAction(
	    		MenuItem.SHOW_AS_ACTION_IF_ROOM
	    		    | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		super.onCreateOptionsMenu(menu, inflater);
	}	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:// comment
			Intent it = new Intent(getActivity(), CommentActivity.class);
			it.putExtra("isReply", false);
			it.putExtra("id", statusID);
			// Started for a result so that a posted comment can trigger the reload in
			// onActivityResult.
			startActivityForResult(it, NEWCOMMENT);
			break;
		default:
			break;
		}		
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {		
		menu.add(Menu.NONE, 0, 0, R.string.reply)
		    .setIcon(R.drawable.action_reply)
		    .setShowAsAction(
		    		MenuItem.SHOW_AS_ACTION_IF_ROOM
		    		    | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		menu.add(Menu.NONE, 1, 1, R.string.itemmenu_userinfo)
		    .setIcon(R.drawable.action_user)
		    .setShowAsAction(
		    		MenuItem.SHOW_AS_ACTION_IF_ROOM
		    			| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		return false;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		// Only a handled item ends the action mode; an unknown id leaves it open and returns
		// false.
		boolean res = false;
		switch (item.getItemId()) {
		case 0:
			Intent intent = new Intent(getActivity(), CommentActivity.class);
			Comment comment = (Comment) mAdapter.getItem(nowPosition - 1);
			intent.putExtra("isReply", true);
			intent.putExtra("comment", comment);
			// The reply goes to the status this list shows, not to one read from the comment.
			intent.putExtra("id", statusID);
			startActivityForResult(intent, NEWCOMMENT);
			res = true;
			break;
		case 1:// userinfo
			Intent intentUI = new Intent(getActivity(), UserInfoActivity.class);			
			intentUI.putExtra("user", ((Comment) mAdapter.getItem(nowPosition - 1)).getUser());
			startActivity(intentUI);
			res = true;
			break;
		}
		if (res) {
			mode.finish();
		}
		return res;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {		
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {			
			case NEWCOMMENT:
				// The first page is reloaded only while page is 1; once more pages have been
				// appended, a new comment leaves the list as it is.
				if (page == 1) {
					getLoaderManager().restartLoader(1, null, this);
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
