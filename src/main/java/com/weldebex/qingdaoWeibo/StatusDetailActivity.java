/*
 * Shows one status passed in the intent under "status": the author's name and portrait, the
 * message with smiley spans and mention links, the time, the source, and either the retweeted
 * original with its picture or the status's own picture. After the views are bound, onCreate calls
 * getCounts. It sends the status id, plus the retweeted id joined by a comma, to
 * GetSingleCountTask, which fills the comment and forward labels; the refresh menu item repeats
 * this call. Clicks on views and menu items open other activities with the status or its ids as
 * extras. Long clicks on either text open a copy dialog, and favorite, unfavorite and delete run
 * as tasks.
 */
package com.weldebex.qingdaoWeibo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.weldebex.qingdaoWeibo.fragments.CopyDialogFragment;
import com.weldebex.qingdaoWeibo.tasks.DeleteTweetTask;
import com.weldebex.qingdaoWeibo.tasks.GetSingleCountTask;
import com.weldebex.qingdaoWeibo.tasks.NewFavoritesTask;
import com.weldebex.qingdaoWeibo.tasks.UnFavoritesTask;
import com.weldebex.util.SmileyParser;
import com.weldebex.util.TextAutoLink;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalBitmap;

import weibo4android.Status;

public class StatusDetailActivity extends SherlockFragmentActivity implements View.OnClickListener,
		View.OnLongClickListener {
	private TextView tvName;
	private TextView tweet_comment;
	private ImageView tweet_upload_pic;
	private ImageView ivPortrait;

	/**
	 * Read once from the intent in onCreate and used by every handler; the retweeted-status
	 * branches run only for views that onCreate set up when getRetweeted_status() was non-null.
	 */
	private Status status;
	private FinalBitmap fb;

	private TextView tweet_updated;
	private TextView tweet_via;
	private TextView tweet_message;
	private TextView tweet_oriTxt;
	private View src_text_block;
	private TextView tweet_redirect;

	/**
	 * Assigned only when the status has a retweeted original; getCounts passes ori_comment and
	 * ori_forward to GetSingleCountTask even when they are still null.
	 */
	private TextView ori_comment;

	private TextView ori_forward;

	private View tweet_profile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is set before setContentView so the layout is inflated with it.
		setTheme(R.style.Theme_Sherlock_Light);
		setContentView(R.layout.status_detail);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		fb = FinalBitmap.create(getApplicationContext());
		// The parser is initialised with this context before the instance is fetched; that one
		// instance then serves both text views.
		SmileyParser.init(this);
		final SmileyParser parser = SmileyParser.getInstance();
		status = (Status) getIntent().getSerializableExtra("status");
		tweet_profile = findViewById(R.id.tweet_profile);
		tweet_profile.setOnClickListener(this);
		tvName = (TextView) findViewById(R.id.tvName);
		tvName.setText(status.getUser().getScreenName());

		ivPortrait = (ImageView) findViewById(R.id.ivPortrait);
		// The bundled portrait goes in first, then FinalBitmap is asked to show the profile image
		// URL in the same view.
		ivPortrait.setImageResource(R.drawable.portrait);
		fb.display(ivPortrait, status.getUser().getProfileImageURL());
		if (status.getUser().isVerified())
			tvName.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources()
					.getDrawable(R.drawable.v), null);
		tweet_message = (TextView) findViewById(R.id.tweet_message);
		// The size is the font-size preference plus 2 sp, so a preference of 14 gives 16 sp; the
		// original text below uses the same rule.
		tweet_message.setTextSize(TypedValue.COMPLEX_UNIT_SP, Prefs.getFontSize(this) + 2);
		// Empty text shows the fixed title_forward string and gets no link handling or long-click
		// listener, so a long press on it does not open the copy dialog.
		if (status.getText().length() == 0) {
			tweet_message.setText(R.string.title_forward);
		} else {

			tweet_message.setText(parser.addSmileySpans(status.getText()));
			TextAutoLink.extractMention2Link(tweet_message);
			// LinkMovementMethod is what makes the spans added by extractMention2Link react to
			// taps.
			tweet_message.setMovementMethod(LinkMovementMethod.getInstance());
			tweet_message.setOnLongClickListener(this);
		}

		tweet_updated = (TextView) findViewById(R.id.tweet_updated);
		tweet_redirect = (TextView) findViewById(R.id.tweet_redirect);
		tweet_comment = (TextView) findViewById(R.id.tweet_comment);
		tweet_via = (TextView) findViewById(R.id.tweet_via);
		// The pattern gives month, day, hour and minute with no year.
		tweet_updated.setText(DateFormat.format("MM-dd kk:mm", status.getCreatedAt()));
		tweet_redirect.setOnClickListener(this);
		tweet_comment.setOnClickListener(this);
		tweet_via.setText(getString(R.string.from) + status.getSource());

		// For a retweet, the original is shown as "@name:text" and only the original's picture is
		// loaded, into tweet_upload_pic2; the outer status's own picture is not shown in this
		// branch.
		if (status.getRetweeted_status() != null) {
			src_text_block = findViewById(R.id.src_text_block);
			src_text_block.setVisibility(View.VISIBLE);
			tweet_oriTxt = (TextView) src_text_block.findViewById(R.id.tweet_oriTxt);
			tweet_oriTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, Prefs.getFontSize(this) + 2);
			tweet_oriTxt.setText(parser.addSmileySpans("@"
					+ status.getRetweeted_status().getUser().getScreenName() + ":"
					+ status.getRetweeted_status().getText()));
			TextAutoLink.extractMention2Link(tweet_oriTxt);
			tweet_oriTxt.setMovementMethod(LinkMovementMethod.getInstance());
			tweet_oriTxt.setOnLongClickListener(this);
			ori_comment = (TextView) findViewById(R.id.ori_comment);
			ori_forward = (TextView) findViewById(R.id.ori_redirect);
			ori_comment.setOnClickListener(this);
			ori_forward.setOnClickListener(this);

			if (status.getRetweeted_status().getBmiddle_pic().length() > 0) {
				tweet_upload_pic = (ImageView) src_text_block.findViewById(R.id.tweet_upload_pic2);
				tweet_upload_pic.setVisibility(View.VISIBLE);
				tweet_upload_pic.setImageResource(R.drawable.loading);
				fb.display(tweet_upload_pic, status.getRetweeted_status().getBmiddle_pic());

				tweet_upload_pic.setOnClickListener(this);

			}

		} else {
			// Without a retweet, a non-empty bmiddle_pic URL reveals tweet_upload_pic and loads
			// it; an empty one leaves the view as the layout defines it.
			if (status.getBmiddle_pic().length() > 0) {
				tweet_upload_pic = (ImageView) findViewById(R.id.tweet_upload_pic);
				tweet_upload_pic.setVisibility(View.VISIBLE);
				tweet_upload_pic.setImageResource(R.drawable.loading);
				fb.display(tweet_upload_pic, status.getBmiddle_pic());
				tweet_upload_pic.setOnClickListener(this);

			}
		}
		// Runs last because getCounts writes into the label views bound above.
		getCounts();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// With the switch preference on, orientation is left to the system; otherwise it is locked
		// to portrait. Doing this on every resume applies a changed preference when the user
		// returns.
		if (Prefs.getSWITCH(this)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		} else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// MobclickAgent.onResume here pairs with onPause below for Umeng session analytics.
		MobclickAgent.onResume(this);
	}
	
	 @Override
	 protected void onPause() {
	   MobclickAgent.onPause(this);
	   super.onPause();
	 }


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 0x01 to 0x05 are the cases matched in onOptionsItemSelected; the order values
		// set their position.
		menu.add(Menu.NONE, 0x01, 1, R.string.refresh).setIcon(R.drawable.ib_refresh)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add(Menu.NONE, 0x02, 2, R.string.forward).setIcon(R.drawable.action_forward)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add(Menu.NONE, 0x03, 3, R.string.comment).setIcon(R.drawable.ib_comment)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add(Menu.NONE, 0x04, 4, R.string.favorite).setIcon(R.drawable.ib_fav)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		// The delete item is added only when the author's id equals the signed-in user's id held
		// in MyApplication.user.
		if (status.getUser().getId() == MyApplication.user.getId())
			menu.add(Menu.NONE, 0x05, 5, R.string.itemmenu_delete_mblog).setIcon(R.drawable.ib_del)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0x01:
			Toast.makeText(StatusDetailActivity.this, R.string.processing, Toast.LENGTH_SHORT)
					.show();
			// Refresh resets the labels and queries the counts again, just as onCreate does.
			getCounts();
			break;
		case 0x02: {
			Intent intent = new Intent(this, RetweetActivity.class);
			intent.putExtra("status", status);
			startActivity(intent);
		}
			break;
		case 0x03: {
			Intent intent = new Intent(this, CommentActivity.class);
			intent.putExtra("id", status.getId());
			intent.putExtra("isReply", false);
			startActivity(intent);
		}
			break;
		case 0x04: {
			// The choice rests on the item's current title: while it reads the favorite string, a
			// tap starts NewFavoritesTask; any other title starts UnFavoritesTask. The item is
			// handed to either task.
			if (item.getTitle().equals(getString(R.string.favorite)))
				new NewFavoritesTask(this, item).execute(status.getId());
			else
				new UnFavoritesTask(StatusDetailActivity.this, item).execute(status.getId());
		}
			break;
		case 0x05:
			promptDeleteWeibo();
			break;
		// Home starts MainActivity with a new intent instead of finishing this activity.
		case android.R.id.home:
			startActivity(new Intent(this, MainActivity.class));
			break;
		default:

			break;
		}
		// Every item, including unknown ids, is reported as handled.
		return true;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tweet_upload_pic: {
			// The full-size original_pic URL is opened, not the bmiddle one shown here; a URL
			// ending in "gif", such as ".../a.gif", goes to GifViewerActivity and any other to
			// ImageViewerActivity.
			String url = status.getOriginal_pic();
			Intent it;
			if (url.endsWith("gif")) {
				it = new Intent(this, GifViewerActivity.class);
			} else {
				it = new Intent(this, ImageViewerActivity.class);
			}
			it.putExtra("url", url);
			it.putExtra("id", status.getId());
			startActivity(it);
		}
			break;
		case R.id.tweet_upload_pic2: {
			String url = status.getRetweeted_status().getOriginal_pic();
			Intent it;
			if (url.endsWith("gif")) {
				it = new Intent(this, GifViewerActivity.class);
			} else {
				it = new Intent(this, ImageViewerActivity.class);
			}
			it.putExtra("url", url);
			// The outer status's id is passed here as well, even though the picture belongs to the
			// retweeted status.
			it.putExtra("id", status.getId());
			startActivity(it);
		}
			break;
		case R.id.tweet_redirect: {
			Intent it = new Intent(this, RetweetActivity.class);
			it.putExtra("status", status);
			startActivity(it);
		}
			break;
		case R.id.tweet_comment: {
			// The comment list opens in BaseFragmentActivity with category 5 and the status id as
			// "sid"; ori_comment does the same with the original's id.
			Intent it = new Intent(this, BaseFragmentActivity.class);
			it.putExtra("cat", 5);
			it.putExtra("sid", status.getId());
			startActivity(it);
		}
			break;
		case R.id.tweet_profile: {
			Intent it = new Intent(this, UserInfoActivity.class);
			it.putExtra("user", status.getUser());
			startActivity(it);
		}
			break;
		case R.id.ori_comment: {
			Intent it = new Intent(this, BaseFragmentActivity.class);
			it.putExtra("cat", 5);
			it.putExtra("sid", status.getRetweeted_status().getId());
			startActivity(it);
		}
			break;
		case R.id.ori_redirect: {
			Intent it = new Intent(this, RetweetActivity.class);
			it.putExtra("status", status.getRetweeted_status());
			startActivity(it);
		}
			break;
		}

	}

	/**
	 * The labels are first reset to their plain strings, so stale counts are cleared while the
	 * task runs. The ids string is "100" for status 100, or "100,42" when it retweets status 42.
	 */
	private void getCounts() {
		tweet_redirect.setText(R.string.forward);

		tweet_comment.setText(R.string.comment);
		String ids = status.getId() + "";
		if (status.getRetweeted_status() != null) {
			ori_comment.setText(R.string.itemmenu_comment_original);
			ori_forward.setText(R.string.itemmenu_forward_original);
			ids += "," + status.getRetweeted_status().getId();
		}
		new GetSingleCountTask(this, tweet_comment, tweet_redirect, ori_comment, ori_forward)
				.execute(ids);
	}

	private void promptDeleteWeibo() {

		// Deletion needs confirmation: only the OK button starts DeleteTweetTask with the id as a
		// string, and the null cancel listener just dismisses the dialog.
		new AlertDialog.Builder(this).setTitle(R.string.itemmenu_delete_mblog)
				.setMessage(R.string.delete_weibo_or_not)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						new DeleteTweetTask(StatusDetailActivity.this)
								.execute(status.getId() + "");

					}
				}).setNegativeButton(R.string.cancel, null).show();

	}

	@Override
	public boolean onLongClick(View v) {
		// Only tweet_message and tweet_oriTxt register this listener, so text is taken from one of
		// the two switch cases. Returning true consumes the long press so no click follows.
		String text = null;
		switch (v.getId()) {
		case R.id.tweet_message:
			text = status.getText();
			break;
		case R.id.tweet_oriTxt:
			text = status.getRetweeted_status().getText();
			break;

		default:
			break;
		}
		DialogFragment newFragment = CopyDialogFragment.newInstance(text);
		newFragment.show(getSupportFragmentManager(), "dialog");
		return true;
	}

}
