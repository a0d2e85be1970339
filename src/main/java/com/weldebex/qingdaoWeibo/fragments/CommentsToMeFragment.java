/*
 * Lists the comments addressed to the current user page by page, with loader ids serving as page
 * numbers. The first page loads in onActivityCreated and again on every pull, and a tap on the
 * footer requests page + 1. Tapping a comment opens an action mode with three actions: reply, show
 * the author, or open the commented status. All three read the comment at nowPosition - 1.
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
import com.weldebex.qingdaoWeibo.CommentActivity;
import com.weldebex.qingdaoWeibo.R;
import com.weldebex.qingdaoWeibo.StatusDetailActivity;
import com.weldebex.qingdaoWeibo.UserInfoActivity;
import com.weldebex.qingdaoWeibo.adapers.CommentToMeAdapter;
import com.weldebex.qingdaoWeibo.loaders.GetCommentToMeLoader;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.List;

import weibo4android.Comment;

public class CommentsToMeFragment extends BaseListFragment implements
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView>,
		LoaderManager.LoaderCallbacks<List<Comment>>, ActionMode.Callback {
	private CommentToMeAdapter mAdapter;
	private ActionMode mActionMode;
	private int nowPosition = 0;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mAdapter = new CommentToMeAdapter(getActivity());
		mListView.setOnItemClickListener(this);
		mListView.setAdapter(mAdapter);
		PTRListView.setOnRefreshListener(this);
		// page is still 1 from the base class at this point, so this starts the first page's
		// loader.
		getLoaderManager().initLoader(page, null, this);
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
		return new GetCommentToMeLoader(getActivity(), id);
	}

	@Override
	public void onLoadFinished(Loader<List<Comment>> loader, List<Comment> data) {
		if (data == null) {
			Toast.makeText(getActivity(), R.string.IOException, Toast.LENGTH_SHORT).show();
			// Dropping the failed loader lets the next footer tap's initLoader create a new one
			// instead of returning the same failed result.
			getLoaderManager().destroyLoader(loader.getId());
			if (loader.getId() == 1) {// first page when error
				PTRListView.onRefreshComplete();
			} else {
				pbMore.setVisibility(View.INVISIBLE);
			}
		} else {
			// Empty data is not handled on its own: page still moves to the loader id, and an
			// empty first page is passed to setData and still shows the footer.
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
	public void onLoaderReset(Loader<List<Comment>> loader) {
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// restartLoader fetches page 1 again even if loader 1 exists. The loop drops loaders 2 to
		// page so that footer taps load those pages fresh; with page 2, only loader 2 is removed.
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
			
			// initLoader hands back a live loader with that id unchanged, so a page that has
			// already loaded is not fetched again until onRefresh destroys it.
			getLoaderManager().initLoader(page + 1, null, this);
		} else {
			// Set before startActionMode because the action handlers read the comment at
			// nowPosition - 1, since list positions run one ahead of adapter indices.
			nowPosition = position;
			if (mActionMode != null) {
				mActionMode.finish();
			}
			mActionMode = getSherlockActivity().startActionMode(this);
		}
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		menu.add(Menu.NONE, 0, 0, R.string.reply)
		    .setIcon(R.drawable.action_reply)
		    .setShowAsAction(
		    		MenuItem.SHOW_AS_ACTION_ALWAYS
		    		    | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		menu.add(Menu.NONE, 1, 1, R.string.itemmenu_userinfo)
		    .setIcon(R.drawable.action_user)
		    .setShowAsAction(
		    		MenuItem.SHOW_AS_ACTION_ALWAYS
		    			| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		menu.add(Menu.NONE, 2, 2, R.string.itemmenu_ori_mblog)
		    .setIcon(R.drawable.action_product)
		    .setShowAsAction(
		    		MenuItem.SHOW_AS_ACTION_ALWAYS
		    			| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		return false;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		switch (item.getItemId()) {
		case 0:// comment
			Intent intent = new Intent(getActivity(), CommentActivity.class);
			Comment comment = (Comment) mAdapter.getItem(nowPosition - 1);
			intent.putExtra("isReply", true);
			intent.putExtra("comment", comment);
			// The reply targets the status this comment belongs to, taken from the comment itself.
			intent.putExtra("id", comment.getStatus().getId());
			startActivity(intent);
			break;
		case 1:// userinfo
			Intent intentUI = new Intent(getActivity(), UserInfoActivity.class);			
			intentUI.putExtra("user", ((Comment) mAdapter.getItem(nowPosition - 1)).getUser());
			startActivity(intentUI);
			break;
		case 2:
			Intent intentSD = new Intent(getActivity(), StatusDetailActivity.class);
			intentSD.putExtra("status", ((Comment) mAdapter.getItem(nowPosition - 1)).getStatus());
			startActivity(intentSD);
			break;
		}
		// Every branch, including an unknown id, ends the action mode.
		mode.finish();
		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
	}
}
