/*
 * Shows an animated GIF from the "url" extra in a WebView on black with zoom controls, and spins
 * the action-bar indicator until the page finishes. The save action is held back until then:
 * onPageFinished sets showOptionsMenu and invalidates the menu so onCreateOptionsMenu adds it.
 * Save passes the url and a name built from the "id" extra to SavePicTask. Landscape switches to
 * fullscreen.
 */
package com.weldebex.qingdaoWeibo;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.weldebex.qingdaoWeibo.tasks.SavePicTask;
import com.umeng.analytics.MobclickAgent;

public class GifViewerActivity extends SherlockActivity {

	private String url;
	private String name;
	private WebView mWebView;
	/**
	 * Starts false and becomes true in onPageFinished. onCreateOptionsMenu reads it to decide
	 * whether a menu exists.
	 */
	boolean showOptionsMenu = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.Theme_Sherlock_Light_DarkActionBar);

		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		getSupportActionBar().setDisplayShowHomeEnabled(false);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		setTitle(R.string.itemmenu_ori_pic);

		setContentView(R.layout.webview);
		// PROGRESS_END is the progress maximum; the indeterminate spinner stays visible until
		// onPageFinished.
		setSupportProgress(Window.PROGRESS_END);
		setSupportProgressBarIndeterminateVisibility(true);
		mWebView = (WebView) findViewById(R.id.web);
		mWebView.setBackgroundColor(Color.BLACK);

		url = getIntent().getStringExtra("url");
		// An id of 987 gives "987.gif". A missing id gives "0.gif".
		name = getIntent().getLongExtra("id", 0) + ".gif";

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Stops the spinner, then enables save. The invalidate makes the platform call
				// onCreateOptionsMenu again so the item appears.
				setSupportProgressBarIndeterminateVisibility(false);
				showOptionsMenu = true;
				invalidateOptionsMenu();
				super.onPageFinished(view, url);
			}

		});

		WebSettings webSettings = mWebView.getSettings();
		webSettings.setBuiltInZoomControls(true);
		mWebView.loadUrl(url);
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
		// This runs only when the activity handles the change itself instead of being recreated.
		// Landscape hides the status bar, and portrait brings it back.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = true;
		if (showOptionsMenu)
			menu.add(Menu.NONE, 0, 0, R.string.save).setIcon(R.drawable.action_save_dark)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		else
			result = false;
		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up closes this viewer and returns to the previous screen.
			finish();
			break;
		case 0:
			new SavePicTask(this).execute(url, name);
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
}
