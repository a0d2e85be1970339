package com.weldebex.qingdaoWeibo;

import android.os.Bundle;

import com.actionbarsherlock.view.MenuItem;
import com.weldebex.qingdaoWeibo.tasks.RetweetTask;

import weibo4android.Status;

/**
 * Forwards the Serializable "status" extra on the comment screen (its counter and smiley grid);
 * the checkbox here means "also comment". An empty text is sent as it is: lists show it as a pure
 * forward.
 */
public class RetweetActivity extends CommentActivity {
	private Status status;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		status = (Status) getIntent().getSerializableExtra("status");
		setTitle(R.string.title_forward);
		cb_forward.setText(R.string.also_comment);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() != 1)
			return super.onOptionsItemSelected(item);
		new RetweetTask(this, cb_forward.isChecked()).execute(status.getId() + "", editText
				.getText().toString());
		return true;
	}
}
