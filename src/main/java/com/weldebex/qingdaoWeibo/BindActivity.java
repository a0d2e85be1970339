package com.weldebex.qingdaoWeibo;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.weldebex.qingdaoWeibo.adapers.BindAdapter;
import com.weldebex.qingdaoWeibo.tasks.CheckBindTask;
import com.umeng.analytics.MobclickAgent;

/**
 * One row per bindable account. This activity must be the adapter's context, because BindAdapter
 * casts it to Activity to start BindPageActivity for a result.
 */
public class BindActivity extends SherlockActivity {
	private BindAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.Theme_Sherlock_Light);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(R.string.title_bind);
		setContentView(R.layout.bind);

		adapter = new BindAdapter(this);
		((ListView) findViewById(R.id.lvBind)).setAdapter(adapter);
		new CheckBindTask(this, adapter).execute();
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode is the row's position. The page may have bound or renewed the account, so
		// every row is checked again.
		if (resultCode == Activity.RESULT_OK) {
			new CheckBindTask(this, adapter).execute();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
