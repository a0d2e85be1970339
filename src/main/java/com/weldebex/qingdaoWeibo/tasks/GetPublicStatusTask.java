/*
 * Loads a page of the public timeline and updates the list, the refresh button and the progress
 * bars. maxID 1 marks a refresh, which replaces the adapter data and shows the "more" footer; any
 * other value appends the page. After a non-empty result it starts GetCountsTask with the returned
 * ids.
 */
package com.weldebex.qingdaoWeibo.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.weldebex.qingdaoWeibo.MyApplication;
import com.weldebex.qingdaoWeibo.R;
import com.weldebex.qingdaoWeibo.adapers.StatusAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class GetPublicStatusTask extends AsyncTask<Void, Void, List<weibo4android.Status>> {

	private Context mContext;
	private View moreView;
	private ImageButton ibRef;
	private ProgressBar pbRef, pbMore;
	private StatusAdapter mAdapter;
	private PullToRefreshListView PTRListView;
	private long maxID;

	public GetPublicStatusTask(Context context, View view, ImageButton ib,
			ProgressBar ref, ProgressBar more, StatusAdapter adapter,
			PullToRefreshListView listView, long id) {
		mContext = context;
		moreView = view;
		ibRef = ib;
		pbRef = ref;
		pbMore = more;
		mAdapter = adapter;
		PTRListView = listView;
		maxID = id;
	}

	@Override
	protected void onPreExecute() {
		ibRef.setVisibility(View.INVISIBLE);
		pbRef.setVisibility(View.VISIBLE);
	}

	@Override
	protected List<weibo4android.Status> doInBackground(Void... params) {
		List<weibo4android.Status> temp=null;
		try {
			// The request receives maxID - 1, so a refresh requests with 0.
			temp = MyApplication.weibo.getPublicTimeline(maxID - 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return temp;
	}

	@Override
	protected void onPostExecute(List<weibo4android.Status> result) {
		// On failure both the pull-to-refresh and the footer are reset, and an error toast is
		// shown.
		if (result == null) {
				PTRListView.onRefreshComplete();
				moreView.setVisibility(View.GONE);
				ibRef.setVisibility(View.VISIBLE);
				pbRef.setVisibility(View.INVISIBLE);
				Toast.makeText(mContext, R.string.IOException,
						Toast.LENGTH_SHORT).show();
		} else {
			if (maxID == 1) {
				PTRListView.onRefreshComplete();
				mAdapter.setData(result);
				moreView.setVisibility(View.VISIBLE);
			} else {
				mAdapter.addMoreData(result);
				pbMore.setVisibility(View.GONE);
			}
			// An empty page skips the counts request, which also keeps the substring below from
			// running on an empty buffer.
			if(result.size()!=0){
				StringBuffer ids=new StringBuffer();
				for(weibo4android.Status st:result){
					ids.append(st.getId());
					ids.append(",");
				}
				// The trailing comma is cut off. For example, ids 5 and 7 give "5,7". (int) maxID
				// becomes the page, so only a refresh counts as page 1.
				new GetCountsTask(mAdapter, (int) maxID).execute(ids.substring(0, ids.length()-1));
			}		
		}
	}

}
