/*
 * Binds a list of Weibo users to list rows, each showing a portrait, a screen name and a
 * description. getView reuses rows through a ViewHolder stored in the row's tag. FinalBitmap loads
 * each portrait from its URL and shows the portrait drawable until the image arrives. setData,
 * addData and removeData change the backing list and then call notifyDataSetChanged, so the
 * attached list redraws.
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

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

import weibo4android.User;

public class UserAdapter extends BaseAdapter {
    /**
     * Starts empty, so getCount is 0 before any data is set. setData keeps the caller's list
     * object itself, so later addData and removeData calls change that same list.
     */
    private List<User> mData = new ArrayList<User>();
    private Context mContext;
    private FinalBitmap fb;

    public UserAdapter(Context c) {
        this.mContext = c;
        fb = FinalBitmap.create(c.getApplicationContext());
        fb.configLoadingImage(R.drawable.portrait);
    }

    public int getCount() {
        return mData.size();
    }

    public Object getItem(int position) {
        return mData.get(position);
    }

    public long getItemId(int position) {
        // The row id is the user's own id, not the row position.
        return mData.get(position).getId();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.useritemview, parent, false);
            holder = new ViewHolder();
            holder.tvUserName = (TextView) convertView.findViewById(R.id.userName);
            holder.ivPortrait = (ImageView) convertView.findViewById(R.id.userPortrait);
            holder.tvUserStatus = (TextView) convertView.findViewById(R.id.userStatus);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvUserName.setText(mData.get(position).getScreenName());
        fb.display(holder.ivPortrait, mData.get(position).getProfileImageURL());
        if (mData.get(position).isVerified()) {
            // 显示微博认证		
		    holder.tvUserName.setCompoundDrawablesWithIntrinsicBounds(null, null, holder.tvUserName.getResources()
		    		.getDrawable(R.drawable.v), null);
        } else {	    	
        	// A reused row may still carry the badge from a verified user shown earlier, so the
        	// badge has to be cleared here.
        	holder.tvUserName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        holder.tvUserStatus.setText(mData.get(position).getDescription());
        holder.tvUserStatus.setMovementMethod(null);
        return convertView;
    }

    public void setData(List<User> data) {
        mData = data;
        notifyDataSetChanged();
    }

    public void addData(List<User> moreUser) {
        mData.addAll(moreUser);
        notifyDataSetChanged();
    }

    public void removeData(int position) {
        // Removes by index, since an int selects List.remove(int), so the position must lie
        // between 0 and getCount() - 1.
        mData.remove(position);
        notifyDataSetChanged();
    }

    private static class ViewHolder {
        TextView tvUserName;
        TextView tvUserStatus;
        ImageView ivPortrait;
    }
}
