/*
 * Fetches the maximum post length, keeps it in Constants.oriLength and shows how many characters
 * remain.
 */
package com.weldebex.qingdaoWeibo.tasks;

import android.os.AsyncTask;
import android.widget.TextView;

import com.weldebex.db.Constants;
import com.weldebex.qingdaoWeibo.MyApplication;

public class GetMaxLengthTask extends AsyncTask<Void, Void, Integer> {

	private TextView tvCount;
	private int length=0;
	
	public GetMaxLengthTask(TextView count,int l) {
		tvCount = count;
		length=l;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		// If the request fails, the cached value is used, so the counter still updates.
		int temp = Constants.oriLength;
		try {
			temp = MyApplication.weibo.getMaxLength().getInt("ori");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return temp;
	}

	@Override
	protected void onPostExecute(Integer result) {
		Constants.oriLength = result;
		// For example, a limit of 300 with length 20 shows "280"; a negative number means the text
		// is over the limit.
		tvCount.setText(String.valueOf(result-length));
	}

}
