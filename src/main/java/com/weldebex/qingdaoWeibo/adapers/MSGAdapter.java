/*
 * Lists direct messages, one weibo4android DirectMessage per row, in the shared itemview layout
 * with its bottom bar hidden. Whether the signed-in user in MyApplication.user sent a message
 * decides whose name and badge the row shows. The portrait always comes from the sender. setData
 * replaces the list and addData appends to the current one, each followed by a redraw.
 */
package com.weldebex.qingdaoWeibo.adapers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldebex.qingdaoWeibo.MyApplication;
import com.weldebex.qingdaoWeibo.R;
import com.weldebex.util.DateUtil;
import com.weldebex.util.SmileyParser;
import com.weldebex.util.TextAutoLink;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

import weibo4android.DirectMessage;

public class MSGAdapter extends BaseAdapter {
	private List<DirectMessage> mData = new ArrayList<DirectMessage>();
	private Context mContext;
	private FinalBitmap fb;

	public MSGAdapter(Context context) {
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
		// The message id serves as the row id.
		return mData.get(position).getId();
	}

	private static class ViewHolder {
		TextView tvItemName;
		TextView tvItemDate;
		TextView tvItemContent;
		ImageView ivItemPortrait;
		SmileyParser parser;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder holder;
		if (convertView == null) {
			// With no parent given, the list does not apply the root's layout parameters.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.itemview, null);
			holder = new ViewHolder();
			holder.tvItemName = (TextView) convertView
					.findViewById(R.id.tvItemName);
			holder.tvItemContent = (TextView) convertView
					.findViewById(R.id.tvItemContent);
			holder.tvItemDate = (TextView) convertView
					.findViewById(R.id.tvItemDate);
			holder.ivItemPortrait = (ImageView) convertView
					.findViewById(R.id.ivItemPortrait);
			// The bottom bar is hidden once per new view; recycled views stay hidden because
			// nothing shows the bar again.
			convertView.findViewById(R.id.itemButtom).setVisibility(View.GONE);
			SmileyParser.init(mContext);
			holder.parser = SmileyParser.getInstance();
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Compares ids, so, for example, a message whose sender id is 42, viewed while user 42 is
		// signed in, shows "To " followed by the recipient's screen name.
		boolean sentByMe = mData.get(position).getSender().getId()==MyApplication.user.getId();
		if(sentByMe){
			holder.tvItemName.setText("To " +mData.get(position).getRecipient().getScreenName());
		} else {
			holder.tvItemName.setText(mData.get(position).getSender().getScreenName());
		}
		// The badge belongs to the user the name shows: the recipient of a message sent by me.
		if ((sentByMe ? mData.get(position).getRecipient() : mData.get(position).getSender())
				.isVerified()) {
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
		holder.tvItemContent.setText(holder.parser.addSmileySpans(mData.get(
				position).getText()));
		TextAutoLink.extractMention2Link(holder.tvItemContent);
		holder.tvItemContent.setMovementMethod(null);
		holder.tvItemDate.setText(DateUtil.getCreateAt(mData.get(position).getCreatedAt()));
		// The portrait is the sender's even when the name line shows the recipient.
		fb.display(holder.ivItemPortrait, mData.get(position).getSender()
				.getProfileImageURL());
		return convertView;
	}

	public void setData(List<DirectMessage> data) {
		mData = data;
		notifyDataSetChanged();
	}

	/**
	 * Appends to the list held now, so a list given to setData grows with it.
	 */
	public void addData(List<DirectMessage> moreMSG) {
		mData.addAll(moreMSG);
		notifyDataSetChanged();
	}

}
