/*
 * Shows comments addressed to the current user, one weibo4android Comment per row, loading each
 * author's portrait through FinalBitmap with a placeholder image. getView fills the shared
 * itemview layout with the author's name and verification badge, text with smileys and mention
 * links, time, source and a quoted second line. setData replaces the list, and addData appends to
 * whichever list is current; each then redraws.
 */
package com.weldebex.qingdaoWeibo.adapers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldebex.qingdaoWeibo.R;
import com.weldebex.util.DateUtil;
import com.weldebex.util.SmileyParser;
import com.weldebex.util.TextAutoLink;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

import weibo4android.Comment;

public class CommentToMeAdapter extends BaseAdapter {
	/**
	 * Starts empty, so getCount is zero until setData is called.
	 */
	private List<Comment> mData = new ArrayList<Comment>();
	private Context mContext;
	private FinalBitmap fb;

	public CommentToMeAdapter(Context context) {
		mContext = context;
		fb = FinalBitmap.create(mContext);
		fb.configLoadingImage(R.drawable.portrait);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The comment's own id is the row id, so an id stays with its comment when rows shift.
		return mData.get(position).getId();
	}
	
	private static class ViewHolder {
		TextView tvItemName;
		TextView tvItemDate;
		TextView tvItemContent;
		ImageView ivItemPortrait;
		View subLayout;
		TextView tvItemSubContent;
		TextView tweetFrom;
		SmileyParser parser;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.itemview, parent, false);
			holder.tvItemName = (TextView) convertView
					.findViewById(R.id.tvItemName);
			holder.tvItemContent = (TextView) convertView
					.findViewById(R.id.tvItemContent);
			holder.tvItemDate = (TextView) convertView
					.findViewById(R.id.tvItemDate);
			holder.ivItemPortrait = (ImageView) convertView
					.findViewById(R.id.ivItemPortrait);
			holder.subLayout = convertView
					.findViewById(R.id.subLayout);
			holder.tvItemSubContent = (TextView) convertView
					.findViewById(R.id.tvItemSubContent);
			holder.tweetFrom = (TextView) convertView
					.findViewById(R.id.tweet_form);
			// The parser is initialised with the adapter context each time a new row view is
			// inflated, before the shared instance is stored in the holder.
			SmileyParser.init(mContext);
			holder.parser = SmileyParser.getInstance();
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tvItemName.setText(mData.get(position).getUser().getScreenName());
		// Both branches set the right-hand drawable, so a recycled row never keeps the badge of a
		// verified author it showed before.
		if (mData.get(position).getUser().isVerified()) {
			holder.tvItemName
					.setCompoundDrawablesWithIntrinsicBounds(
							null,
							null,
							holder.tvItemName.getResources().getDrawable(
									R.drawable.v), null);
		} else {
			holder.tvItemName
					.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
							null);
		}
		// An empty comment text shows the title_forward string instead of a blank line.
		if (mData.get(position).getText().length() == 0) {
			holder.tvItemContent.setText(R.string.title_forward);
		} else {
			holder.tvItemContent.setText(holder.parser.addSmileySpans(mData
					.get(position).getText()));
			TextAutoLink.extractMention2Link(holder.tvItemContent);
			// After the mention links are added, clearing the movement method means the TextView
			// itself does not handle scrolling or link taps.
			holder.tvItemContent.setMovementMethod(null);
		}
		holder.tvItemDate.setText(DateUtil.getCreateAt(mData.get(position).getCreatedAt()));
		fb.display(holder.ivItemPortrait, mData.get(position).getUser()
				.getProfileImageURL());

		// 自动选择显示二级内容view的类型
		holder.subLayout.setVisibility(View.VISIBLE);
		// A comment with no reply target is quoted against the status it was made on; otherwise
		// the comment it answers is quoted, each under its own prefix.
		if (mData.get(position).getReplyComment() == null) {
			holder.tvItemSubContent.setText("评论我的微博:"
					+ mData.get(position).getStatus().getText());
		} else {
			holder.tvItemSubContent.setText("回复我的评论:"
					+ mData.get(position).getReplyComment().getText());
		}
		TextAutoLink.extractMention2Link(holder.tvItemSubContent);
		holder.tvItemSubContent.setMovementMethod(null);

		holder.tweetFrom.setText(mContext.getString(R.string.from)
				+ mData.get(position).getSource());
		return convertView;
	}

	public void setData(List<Comment> data) {
		mData = data;
		notifyDataSetChanged();
	}

	/**
	 * Appends to the list held now, which after setData is the caller's own list, so that list
	 * grows too.
	 */
	public void addData(List<Comment> moreComment) {
		mData.addAll(moreComment);
		notifyDataSetChanged();
	}
}
