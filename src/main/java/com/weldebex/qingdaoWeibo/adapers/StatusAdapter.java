/*
 * Shows a timeline of weibo4android Status rows, each with author, text, time, source, an optional
 * picture, an optional quoted retweet and, when known, repost and comment counts. Statuses and
 * counts sit in two lists matched by index: setData and addMoreData fill the statuses, setCounts
 * and addCounts fill the counts, and removeData drops one index from both so later rows stay
 * aligned. Taps on the portrait, pictures and count labels all go through one listener per row,
 * which picks the activity to start by the tapped view's id.
 */
package com.weldebex.qingdaoWeibo.adapers;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldebex.qingdaoWeibo.BaseFragmentActivity;
import com.weldebex.qingdaoWeibo.GifViewerActivity;
import com.weldebex.qingdaoWeibo.ImageViewerActivity;
import com.weldebex.qingdaoWeibo.Prefs;
import com.weldebex.qingdaoWeibo.R;
import com.weldebex.qingdaoWeibo.RetweetActivity;
import com.weldebex.qingdaoWeibo.UserInfoActivity;
import com.weldebex.util.DateUtil;
import com.weldebex.util.SmileyParser;
import com.weldebex.util.TextAutoLink;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

import weibo4android.Count;
import weibo4android.Status;

public class StatusAdapter extends BaseAdapter{
	private List<Status> mData = new ArrayList<Status>();
	private Context mContext;
	private FinalBitmap fb;
	/**
	 * The count for status i sits at index i; the list is null until setCounts and may be shorter
	 * than mData, in which case trailing rows show no counts.
	 */
	private List<Count> counts;
	
	public StatusAdapter(Context context) {
		mContext = context;
		// The bitmap loader is built from the application context, while inflation and activity
		// starts use the passed context.
		fb = FinalBitmap.create(context.getApplicationContext());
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
		return mData.get(position).getId();
	}
	
	private static class ViewHolder {
		TextView tvItemName;
		TextView tvItemDate;
		TextView tvItemContent;
		ImageView ivItemPortrait;
		ImageView contentPic;
		View subLayout;
		TextView tvItemSubContent;
		TextView tweetRedirect;
		TextView tweetComment;
		TextView tweetFrom;
		SmileyParser parser;
		ImageView subContentPic;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rebuilt on every bind so its position is the row being shown; one listener serves five
		// views and switches on the clicked view's id.
		View.OnClickListener mListener=new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				switch(v.getId()){
				case R.id.ivItemPortrait:
					Intent it =new Intent(mContext,UserInfoActivity.class);
					it.putExtra("user", mData.get(position).getUser());
					mContext.startActivity(it);
					break;
				case R.id.tweet_upload_pic:
					String url=mData.get(position).getOriginal_pic();
					// A url ending in "gif" opens the GIF viewer and any other url opens the plain
					// image viewer; both receive the url and the status id.
					if(url.endsWith("gif")){
						it=new Intent(mContext,GifViewerActivity.class);
					} else {
						it=new Intent(mContext,ImageViewerActivity.class);
					}
					it.putExtra("url", url);
					it.putExtra("id", mData.get(position).getId());
					mContext.startActivity(it);
					break;
				// Same choice for the retweeted status's picture, passing the retweeted status's
				// own id.
				case R.id.tweet_upload_pic2:
					url=mData.get(position).getRetweeted_status().getOriginal_pic();
					if(url.endsWith("gif")){
						it=new Intent(mContext,GifViewerActivity.class);
					} else {
						it=new Intent(mContext,ImageViewerActivity.class);
					}
					it.putExtra("url", url);
					it.putExtra("id", mData.get(position).getRetweeted_status().getId());
					mContext.startActivity(it);
					break;
				case R.id.tweet_redirect:
					it=new Intent(mContext,RetweetActivity.class);
					it.putExtra("status", mData.get(position));
					mContext.startActivity(it);
					break;
				case R.id.tweet_comment:
					it=new Intent(mContext,BaseFragmentActivity.class);
					// The comment screen is opened with category 5 and this status's id under
					// "sid".
					it.putExtra("cat", 5);
					it.putExtra("sid", mData.get(position).getId());
					mContext.startActivity(it);
					break;
				}
			}
		};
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
			holder.tweetFrom = (TextView) convertView
					.findViewById(R.id.tweet_form);
			holder.tvItemSubContent = (TextView) convertView
					.findViewById(R.id.tvItemSubContent);
			holder.tweetRedirect = (TextView) convertView
					.findViewById(R.id.tweet_redirect);
			holder.tweetComment = (TextView) convertView
					.findViewById(R.id.tweet_comment);
			SmileyParser.init(mContext);
			holder.parser = SmileyParser.getInstance();
			holder.contentPic = (ImageView) convertView
					.findViewById(R.id.tweet_upload_pic);
			holder.subContentPic=(ImageView) convertView
					.findViewById(R.id.tweet_upload_pic2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tvItemName.setText(mData.get(position).getUser().getScreenName());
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
		// Font size is reapplied on every bind, so a change in Prefs shows as rows are redrawn.
		holder.tvItemContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, Prefs.getFontSize(mContext));
		if (mData.get(position).getText().length() == 0) {
			holder.tvItemContent.setText(R.string.title_forward);
		} else {
			holder.tvItemContent.setText(holder.parser.addSmileySpans(mData
					.get(position).getText()));
			TextAutoLink.extractMention2Link(holder.tvItemContent);
			holder.tvItemContent.setMovementMethod(null);
		}
		holder.tvItemDate.setText(DateUtil.getCreateAt(mData.get(position).getCreatedAt()));
		fb.display(holder.ivItemPortrait, mData.get(position).getUser()
				.getProfileImageURL());
		
		holder.ivItemPortrait.setOnClickListener(mListener);

		// A retweet hides the status's own picture and shows the quoted original as "@name:" plus
		// its text, with the original's thumbnail in the second picture slot.
		if (mData.get(position).getRetweeted_status() != null) {
			holder.contentPic.setVisibility(View.GONE);
			holder.subLayout.setVisibility(View.VISIBLE);
			holder.tvItemSubContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, Prefs.getFontSize(mContext));
			holder.tvItemSubContent.setText(holder.parser.addSmileySpans("@"
					+mData.get(position).getRetweeted_status().getUser().getScreenName()+":"
					+ mData.get(position).getRetweeted_status().getText()));
			TextAutoLink.extractMention2Link(holder.tvItemSubContent);
			holder.tvItemSubContent.setMovementMethod(null);
			// An empty thumbnail URL means there is no picture: the date's indicator is cleared
			// and the image view hidden.
			if (mData.get(position).getRetweeted_status().getThumbnail_pic().length() == 0) {
				holder.tvItemDate
						.setCompoundDrawablesWithIntrinsicBounds(null, null,
								null, null);
				holder.subContentPic.setVisibility(View.GONE);
			} else {
				// With pictures enabled the thumbnail is loaded; otherwise only an icon beside the
				// date marks that a picture exists.
				if(Prefs.shouldShowPic(mContext)){
					showPic(holder.tvItemDate,holder.subContentPic,mListener,mData.get(position).getRetweeted_status().getThumbnail_pic());
				} else {
					showIndicator(holder.tvItemDate,holder.subContentPic);
				}
			}
		} else {
			holder.subLayout.setVisibility(View.GONE);
			if (mData.get(position).getThumbnail_pic().length() == 0) {
				holder.tvItemDate
						.setCompoundDrawablesWithIntrinsicBounds(null, null,
								null, null);
				holder.contentPic.setVisibility(View.GONE);
			} else {
				if(Prefs.shouldShowPic(mContext)){
					showPic(holder.tvItemDate,holder.contentPic,mListener,mData.get(position).getThumbnail_pic());
				} else {
					showIndicator(holder.tvItemDate,holder.contentPic);
				}
			}
		}

		holder.tweetFrom.setText(mContext.getString(R.string.from)
				+ mData.get(position).getSource());

		// Counts show only when the list reaches this position; for example, with 20 statuses and
		// 10 counts, rows 0 to 9 show numbers and row 15 hides both labels.
		if (counts != null && counts.size()>position) {
			holder.tweetRedirect.setVisibility(View.VISIBLE);
			holder.tweetComment.setVisibility(View.VISIBLE);
			holder.tweetRedirect.setText(String.valueOf(counts.get(position).getRt()));
			holder.tweetComment.setText(String.valueOf(counts.get(position).getComments()));
		} else {
			// No counts for this row yet: a recycled row must not keep the previous row's numbers.
			holder.tweetRedirect.setVisibility(View.GONE);
			holder.tweetComment.setVisibility(View.GONE);
		}
		// Listeners are attached even while the labels are hidden, so they work as soon as counts
		// appear.
		holder.tweetRedirect.setOnClickListener(mListener);
		holder.tweetComment.setOnClickListener(mListener);
		return convertView;
	}
	
	public void setData(List<Status> data) {
		mData = data;
		notifyDataSetChanged();
	}
	

	public void addMoreData(List<Status> moreStatus) {
		// Appends to the current list, which after setData is the caller's own list.
		mData.addAll(moreStatus);
		notifyDataSetChanged();
	}
	
	public void removeData(int position){
		mData.remove(position);
		// The count is removed only when one exists at that index; with no counts, only the status
		// goes.
		if(counts!=null && counts.size()>position)counts.remove(position);
		notifyDataSetChanged();
		
	}
	
	public void setCounts(List<Count> data){
		counts=data;
		notifyDataSetChanged();
	}
	
	/**
	 * Nothing is appended while counts is null, so setCounts must come first, and count pages must
	 * arrive in the same order as the statuses added by addMoreData.
	 */
	public void addCounts(List<Count> data){
		if(counts!=null){
			counts.addAll(data);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Clears any indicator a recycled row left on the date, shows the image view, starts loading
	 * the url into it and routes its taps to the row listener.
	 */
	private void showPic(TextView tvDate,ImageView ivPic,View.OnClickListener mListener,String url){
		tvDate.setCompoundDrawablesWithIntrinsicBounds(null, null,null, null);
		ivPic.setVisibility(View.VISIBLE);
		fb.display(ivPic, url);
		ivPic.setOnClickListener(mListener);
	}
	
	/**
	 * Puts the pic drawable at the date's left and hides the image view, marking a picture that is
	 * not loaded.
	 */
	private void showIndicator(TextView tvDate,ImageView ivPic){
		tvDate.setCompoundDrawablesWithIntrinsicBounds(tvDate.getResources().getDrawable(R.drawable.pic), null,null, null);
		ivPic.setVisibility(View.GONE);
	}
}
