package com.weldebex.qingdaoWeibo;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.weldebex.qingdaoWeibo.fragments.CommentsToMeFragment;
import com.weldebex.qingdaoWeibo.fragments.DirectMessageListFragment;
import com.weldebex.qingdaoWeibo.fragments.HomeFragment;
import com.weldebex.qingdaoWeibo.fragments.MentionFragment;
import com.weldebex.qingdaoWeibo.fragments.MoreFragment;
import com.weldebex.qingdaoWeibo.fragments.UserInfoFragment;
import com.weldebex.qingdaoWeibo.tasks.CheckMinUpdateTask;
import com.umeng.analytics.MobclickAgent;

/**
 * The launcher. Without a signed-in user it hands over to LoginActivity; otherwise it shows home,
 * mentions, comments, messages, profile and more, one tab at a time in flContent.
 */
public class MainActivity extends SherlockFragmentActivity {

	public interface OnHomeRefreshListener {
		void onHomeRefresh();
	}

	private OnHomeRefreshListener mHomeListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (MyApplication.user == null || MyApplication.user.getId() == 0) {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			return;
		}
		setTheme(R.style.Theme_Sherlock_Light);
		setContentView(R.layout.status_fragment);
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// Tab 0 is home: the refresh item relies on that index.
		addTab(R.string.main_home, "home", HomeFragment.class);
		addTab(R.string.main_mention, "mention", MentionFragment.class);
		addTab(R.string.main_comment, "comment", CommentsToMeFragment.class);
		addTab(R.string.main_message, "message", DirectMessageListFragment.class);
		addTab(R.string.main_profile, "profile", UserInfoFragment.class);
		addTab(R.string.more, "more", MoreFragment.class);
		if (savedInstanceState == null) {
			// Only on a real start, not when the activity is recreated (e.g. on rotation).
			new CheckMinUpdateTask(this).execute();
		} else {
			getSupportActionBar().setSelectedNavigationItem(savedInstanceState.getInt("tab"));
		}
	}

	private void addTab(int label, String tag, Class<? extends Fragment> clz) {
		ActionBar ab = getSupportActionBar();
		ab.addTab(ab.newTab().setText(label).setTabListener(new TabListener(tag, clz)));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("tab", getSupportActionBar().getSelectedNavigationIndex());
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (Prefs.getSWITCH(this))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void setOnHomeRefreshListener(OnHomeRefreshListener listener) {
		mHomeListener = listener;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, 1, 1, R.string.main_new).setIcon(android.R.drawable.ic_menu_edit)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add(Menu.NONE, 2, 2, R.string.refresh).setIcon(R.drawable.ib_refresh)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add(Menu.NONE, 3, 3, R.string.main_search).setIcon(android.R.drawable.ic_menu_search)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			startActivity(new Intent(this, NewStatusActivity.class));
			break;
		case 2:
			// Refresh acts on the home list; from another tab it first goes back home, which
			// shows the list as it was.
			if (getSupportActionBar().getSelectedNavigationIndex() != 0)
				getSupportActionBar().setSelectedNavigationItem(0);
			else if (mHomeListener != null)
				mHomeListener.onHomeRefresh();
			break;
		case 3:
			startActivity(new Intent(this, SearchActivity.class));
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Shows one tab's fragment. The fragment is kept under its tag, so switching tabs detaches and
	 * attaches it (its loaders keep their pages) instead of making a new one.
	 */
	private class TabListener implements ActionBar.TabListener {
		private final String mTag;
		private final Class<? extends Fragment> mClass;
		private Fragment mFragment;

		TabListener(String tag, Class<? extends Fragment> clz) {
			mTag = tag;
			mClass = clz;
			// After a recreation the fragment manager already holds this tab's fragment.
			mFragment = getSupportFragmentManager().findFragmentByTag(tag);
		}

		@Override
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			if (mFragment == null) {
				mFragment = Fragment.instantiate(MainActivity.this, mClass.getName());
				ft.add(R.id.flContent, mFragment, mTag);
			} else {
				ft.attach(mFragment);
			}
		}

		@Override
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
			if (mFragment != null)
				ft.detach(mFragment);
		}

		@Override
		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		}
	}
}
