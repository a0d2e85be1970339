/*
 * Shows a full-size picture from the "url" extra in a zoomable TouchImageView under an overlaid
 * action bar. An AsyncImageLoader built with "big" loads it through a CallbackImpl made from the
 * image view and progress bar. Tapping the image shows or hides the action bar. Save hands the url
 * and an "<id>.jpg" name to the same loader. Landscape switches to fullscreen, and resume and
 * pause handle orientation and analytics as the other screens do.
 */
package com.weldebex.qingdaoWeibo;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.weldebex.qingdaoWeibo.views.TouchImageView;
import com.weldebex.util.AsyncImageLoader;
import com.weldebex.util.CallbackImpl;
import com.umeng.analytics.MobclickAgent;

public class ImageViewerActivity extends SherlockActivity implements
		View.OnClickListener {

	private TouchImageView tiv;
	private ProgressBar pbImage;
	private AsyncImageLoader asyncImageLoader;
	private String url;
	private String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Overlay mode lets the bar float over the image, so hiding it does not resize the layout.
		// It must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		setTheme(R.style.Theme_Sherlock_Light_DarkActionBar);

		getSupportActionBar().setDisplayShowHomeEnabled(false);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		setTitle(R.string.itemmenu_ori_pic);

		setContentView(R.layout.imagedetail);

		tiv = (TouchImageView) findViewById(R.id.tiv);
		pbImage = (ProgressBar) findViewById(R.id.pbImage);
		url = getIntent().getStringExtra("url");
		// An id of 987 gives "987.jpg", and a missing id gives "0.jpg".
		name = getIntent().getLongExtra("id", 0) + ".jpg";
		tiv.setOnClickListener(this);

		CallbackImpl callback = new CallbackImpl(this, tiv, pbImage);
		// Kept as a field so the save action reuses this loader for the same url.
		asyncImageLoader = new AsyncImageLoader("big");
		asyncImageLoader.loadBigPic(url, callback);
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
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			this.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			this.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onClick(View v) {
		// Only the image view registers this listener.
		switch (v.getId()) {
		case R.id.tiv:
			// 点击图片切换标题栏的显示
			ActionBar bar = getSupportActionBar();
			if (bar.isShowing())
				bar.hide();
			else
				bar.show();
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The save item is added at once, unlike the GIF viewer, so it can be chosen before the
		// picture finishes loading.
		menu.add(Menu.NONE, 0, 0, R.string.save).setIcon(R.drawable.action_save_dark)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case 0:
			// Saves under the name built in onCreate, using this activity as the context.
			asyncImageLoader.savePic(url, name,this);
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
}
