package com.weldebex.qingdaoWeibo.adapers;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.weldebex.qingdaoWeibo.R;

/**
 * Rows of one status's comments: drawn as CommentToMeAdapter draws them, without the line about
 * the commented status or the replied comment, which is the status on screen.
 */
public class CommentAdapter extends CommentToMeAdapter {

	public CommentAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The base fills the sub line from the comment's status, which every comment carries.
		View v = super.getView(position, convertView, parent);
		v.findViewById(R.id.subLayout).setVisibility(View.GONE);
		return v;
	}
}
