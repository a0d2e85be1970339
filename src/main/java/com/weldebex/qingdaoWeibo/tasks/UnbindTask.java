/*
 * Calls unBind with params[0] behind a progress dialog. On success it marks the adapter row at the
 * position given to the constructor as unbound; on failure it shows a toast with the IOException
 * string.
 */
package com.weldebex.qingdaoWeibo.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.weldebex.qingdaoWeibo.MyApplication;
import com.weldebex.qingdaoWeibo.R;
import com.weldebex.qingdaoWeibo.adapers.BindAdapter;

public class UnbindTask extends AsyncTask<String, Void, Boolean> {
	private Context mContext;
	private ProgressDialog pd;
	private BindAdapter mAdapter;
	private int position;

	public UnbindTask(Context context, BindAdapter adapter, int position) {
		mContext = context;
		mAdapter = adapter;
		this.position = position;
		// The dialog is built in the constructor rather than in onPreExecute, so the task must be
		// constructed on a thread with a Looper, such as the UI thread.
		pd = new ProgressDialog(mContext);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		pd.setMessage(mContext.getString(R.string.loadinfo));
		pd.show();

	}

	@Override
	protected Boolean doInBackground(String... params) {
		// Any exception leaves this false, so a network error shows the same toast as a refused
		// unbind.
		boolean temp = false;

		try {
			temp = MyApplication.weibo.unBind(params[0]);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return temp;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}

		if (result) {
			// Uses the position captured at construction to update that row's bind state in the
			// adapter.
			mAdapter.changeBindState(position, false);
		} else {
			Toast.makeText(mContext, R.string.IOException, Toast.LENGTH_SHORT)
					.show();
		}
	}

}
