/*
 * Base for the pull-to-refresh list screens. It inflates the pull-to-refresh list and attaches a
 * hidden footer row with a progress bar; subclasses show that row once a first page has loaded,
 * and a tap on it fetches the next page. The package-private fields and the page counter, which
 * starts at 1, are state that subclasses read and update as pages arrive.
 */
package com.weldebex.qingdaoWeibo.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.actionbarsherlock.app.SherlockFragment;
import com.weldebex.qingdaoWeibo.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public abstract class BaseListFragment extends SherlockFragment {
    PullToRefreshListView PTRListView;
    ListView mListView;
    View moreView;
    ProgressBar pbMore;
    int page = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PTRListView = (PullToRefreshListView) inflater.inflate(R.layout.pull_listview, container, false);
        return PTRListView;
    }    

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mListView = PTRListView.getRefreshableView();
        moreView = LayoutInflater.from(getActivity()).inflate(
                R.layout.moreitems, null);
        pbMore = (ProgressBar) moreView.findViewById(R.id.pbMore);
        mListView.setDivider(getResources().getDrawable(R.drawable.divider_horizontal_timeline));
        mListView.setFadingEdgeLength(0);
        // The footer is added here, before subclasses call setAdapter after super in their own
        // onActivityCreated, as older ListView versions require. Through the list's header/footer
        // wrapper the footer reports the row id -1, which subclasses test for.
        mListView.addFooterView(moreView);
        moreView.setVisibility(View.GONE);
        PTRListView.setRefreshing();
    }
}
