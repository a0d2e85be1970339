/*
 * Writes a comment on a status, or a reply to an existing comment, with a remaining-character
 * counter and a smiley grid. onCreate reads "isReply", "id" and, for replies, a serialized Comment
 * from the intent, and prefills the reply prefix. The send item passes the status id and text to
 * CommentTask, together with the replied comment's id (or null) and the forward checkbox state. A
 * tapped smiley inserts its text at the cursor. The face button shows or hides the grid and
 * dismisses the keyboard.
 */
package com.weldebex.qingdaoWeibo;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.weldebex.db.Constants;
import com.weldebex.qingdaoWeibo.tasks.CommentTask;
import com.weldebex.util.SmileyParser;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import weibo4android.Comment;

public class CommentActivity extends SherlockActivity implements TextWatcher, View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * The status id from the "id" extra, or 0 when absent. It is sent as the first CommentTask
	 * argument.
	 */
	private long id = 0;
	EditText editText;
	private TextView tvCmtLabel;
	CheckBox cb_forward;
	private GridView gvFace;
	private boolean isReply;
	/**
	 * This is set only when isReply is true, and onOptionsItemSelected reads it only on that
	 * branch.
	 */
	private Comment comment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.comment);
		editText = (EditText) findViewById(R.id.etCmtReason);
		tvCmtLabel = (TextView) findViewById(R.id.tvCmtLabel);
		cb_forward = (CheckBox) findViewById(R.id.cb_forward);
		ImageButton ibFace = (ImageButton) findViewById(R.id.ibFace);
		editText.addTextChangedListener(this);
		editText.setOnClickListener(this);
		ibFace.setOnClickListener(this);
		// The counter starts at the full limit of 158.
		tvCmtLabel.setText("" + Constants.transLength);
		isReply = getIntent().getBooleanExtra("isReply", false);
		id = getIntent().getLongExtra("id", 0);
		if (isReply) {
			setTitle(R.string.reply);
			// A reply needs a serializable "comment" extra whose user has a screen name. That name
			// builds the prefix, such as "Reply@name:".
			comment = (Comment) getIntent().getExtras().getSerializable("comment");
			editText.setText(getString(R.string.reply) + "@" + comment.getUser().getScreenName()
					+ ":");
			// The cursor moves to the end so typing continues after the prefix.
			editText.setSelection(editText.length());
		} else {
			setTitle(R.string.title_comment);
		}

		gvFace = (GridView) findViewById(R.id.gvFace);
		ArrayList<HashMap<String, Integer>> faceList = new ArrayList<HashMap<String, Integer>>();
		// Builds one map per smiley drawable under "face_id", which SimpleAdapter binds to ivFace.
		// Grid position i is later matched to entry i of show_smiley_texts, so both arrays must
		// keep the same order.
		for (int i = 0; i < SmileyParser.SHOW_SMILEY_RES_IDS.length; i++) {
			HashMap<String, Integer> map = new HashMap<String, Integer>();
			map.put("face_id", SmileyParser.SHOW_SMILEY_RES_IDS[i]);
			faceList.add(map);
		}

		SimpleAdapter mAdapter = new SimpleAdapter(this, faceList, R.layout.face_item,
				new String[] { "face_id" }, new int[] { R.id.ivFace });
		gvFace.setAdapter(mAdapter);
		gvFace.setOnItemClickListener(this);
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
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Shows 158 minus the current length. It goes negative past the limit: 170 characters
		// shows -12. Sending is not blocked by this count.
		tvCmtLabel.setText("" + (Constants.transLength - s.length()));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 1 is the one handled as send in onOptionsItemSelected.
		menu.add(Menu.NONE, 1, 1, R.string.new_send).setIcon(R.drawable.ib_send)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			// Only empty text is rejected here. Over-limit text is still sent.
			if (editText.getText().length() == 0) {
				Toast.makeText(CommentActivity.this, R.string.new_empty, Toast.LENGTH_LONG).show();
			} else {
				if (isReply) {
					// The constructor takes the replied comment's id as a string (null for a plain
					// comment) and the forward flag. The execute arguments are the status id and
					// the text.
					new CommentTask(this, comment.getId() + "", cb_forward.isChecked()).execute(id
							+ "", editText.getText().toString());
				} else {
					new CommentTask(this, null, cb_forward.isChecked()).execute(id + "", editText
							.getText().toString());
				}
			}
			break;
		case android.R.id.home:
			startActivity(new Intent(CommentActivity.this, MainActivity.class));
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Inserts at the selection start. If a range is selected, it is kept and the smiley goes
		// before it.
		editText.getText().insert(editText.getSelectionStart(),
				getResources().getStringArray(R.array.show_smiley_texts)[position]);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.etCmtReason:
			gvFace.setVisibility(View.GONE);
			break;
		case R.id.ibFace:
			// The button toggles the grid. Showing the grid hides the keyboard so the two don't
			// compete for the screen.
			if (gvFace.getVisibility() == View.VISIBLE) {
				gvFace.setVisibility(View.GONE);
			} else {
				gvFace.setVisibility(View.VISIBLE);
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0); // 强制隐藏键盘
			}
			break;
		default:
			break;
		}
	}
}
