package com.weldebex.qingdaoWeibo;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.weldebex.qingdaoWeibo.fragments.SearchStatusFragment;
import com.weldebex.qingdaoWeibo.fragments.SearchUserFragment;
import com.umeng.analytics.MobclickAgent;

/**
 * Searches statuses (tab 0) or users (tab 1). The title is the query: both fragments read their
 * keyword from it when they start, so it is set before a fragment is shown, and no fragment is
 * shown before the first query.
 */
public class SearchActivity extends SherlockFragmentActivity implements ActionBar.TabListener,
		View.OnClickListener, TextView.OnEditorActionListener {

	public interface OnSearchStatusListener {
		void onSearchStatus(String query);
	}

	public interface OnSearchUserListener {
		void onSearchUser(String query);
	}

	private static final String[] TAGS = { "status", "user" };
	/** The two lists by tab index, kept so switching attaches and detaches them. */
	private final Fragment[] mFragments = new Fragment[2];
	private OnSearchStatusListener mStatusListener;
	private OnSearchUserListener mUserListener;
	private EditText etSearch;
	/** The last query, null until the first one. */
	private String query;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.Theme_Sherlock_Light);
		setContentView(R.layout.search);
		etSearch = (EditText) findViewById(R.id.etSearch);
		etSearch.setOnEditorActionListener(this);
		findViewById(R.id.btnSearch).setOnClickListener(this);
		ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		// The title is not kept over a recreation, but the restored fragments read it.
		if (savedInstanceState != null) {
			query = savedInstanceState.getString("query");
			for (int i = 0; i < TAGS.length; i++)
				mFragments[i] = getSupportFragmentManager().findFragmentByTag(TAGS[i]);
		}
		if (query == null)
			setTitle(R.string.main_search);
		else
			setTitle(query);
		ab.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		ab.addTab(ab.newTab().setText(R.string.weibo).setTabListener(this));
		ab.addTab(ab.newTab().setText(R.string.search_user).setTabListener(this));
		if (savedInstanceState != null)
			ab.setSelectedNavigationItem(savedInstanceState.getInt("tab"));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("query", query);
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

	public void setOnSearchStatusListener(OnSearchStatusListener listener) {
		mStatusListener = listener;
	}

	public void setOnSearchUserListener(OnSearchUserListener listener) {
		mUserListener = listener;
	}

	@Override
	public void onClick(View v) {
		search();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		search();
		return true;
	}

	/**
	 * Sends the box's text to the shown fragment, or adds that fragment on the first query. An
	 * empty query does nothing.
	 */
	private void search() {
		String q = etSearch.getText().toString().trim();
		if (q.length() == 0)
			return;
		query = q;
		setTitle(q);
		int index = getSupportActionBar().getSelectedNavigationIndex();
		if (mFragments[index] == null) {
			mFragments[index] = newFragment(index);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.flContent, mFragments[index], TAGS[index]).commit();
		} else if (index == 0 && mStatusListener != null) {
			mStatusListener.onSearchStatus(q);
		} else if (index == 1 && mUserListener != null) {
			mUserListener.onSearchUser(q);
		}
	}

	private Fragment newFragment(int index) {
		if (index == 0)
			return new SearchStatusFragment();
		else
			return new SearchUserFragment();
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// The other list shows the current query, which it reads from the title.
		int i = tab.getPosition();
		if (mFragments[i] != null) {
			ft.attach(mFragments[i]);
		} else if (query != null) {
			mFragments[i] = newFragment(i);
			ft.add(R.id.flContent, mFragments[i], TAGS[i]);
		}
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		if (mFragments[tab.getPosition()] != null)
			ft.detach(mFragments[tab.getPosition()]);
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			startActivity(new Intent(this, MainActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
