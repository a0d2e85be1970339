package com.weldebex.qingdaoWeibo;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.weldebex.qingdaoWeibo.tasks.CheckUpdateTask;
import com.umeng.analytics.MobclickAgent;

/**
 * App name, installed version and the update check by hand. It is a FragmentActivity because
 * CheckUpdateTask shows its dialog through the support fragment manager.
 */
public class AboutActivity extends SherlockFragmentActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.Theme_Sherlock_Light);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(R.string.about);
		setContentView(R.layout.about);

		((TextView) findViewById(R.id.tvAppName)).setText(getApplicationInfo().loadLabel(
				getPackageManager()));
		String versionName = "";
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.tvVersion)).setText(getString(R.string.about_version,
				versionName));
		findViewById(R.id.btnCheckUpdate).setOnClickListener(this);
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
	public void onClick(View v) {
		// The task shows either a "no update" toast or UpdateConfirmDialogFragment.
		new CheckUpdateTask(this).execute();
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
