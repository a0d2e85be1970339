/*
 * Backs a list of bindable accounts, one row per HashMap read through the keys "img", "title",
 * "msg", "isBind", "bindURL" and "name". getView draws each row and picks button behaviour from
 * "isBind": unbound rows open BindPageActivity, and bound rows get a renew button to the same page
 * plus a button that runs UnbindTask. changeBindState then rewrites one row's flag and message and
 * redraws the list.
 */
package com.weldebex.qingdaoWeibo.adapers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldebex.qingdaoWeibo.BindPageActivity;
import com.weldebex.qingdaoWeibo.MyApplication;
import com.weldebex.qingdaoWeibo.R;
import com.weldebex.qingdaoWeibo.tasks.UnbindTask;
import com.weldebex.util.DES;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BindAdapter extends BaseAdapter{
	
	//Adapter的内容list
	private List<HashMap<String,Object>> mData;
	//上下文对象
	private Context mContext;
	
	public BindAdapter(Context context)
	{
		mContext=context;
		mData=new ArrayList<HashMap<String,Object>>();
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
		return position;
	}
	
	private static class ViewHolder
	{
		ImageView ivLogo;
		TextView tvName;
		TextView tvBindStatus;
		Button btnBind;
		Button btnRenewal;
	}

	@Override
	public View getView(final int position, View convertView,ViewGroup parent) {
		// Both listeners are rebuilt on every call so they capture the position being bound now,
		// not the one a recycled view was first made for.
		ViewHolder holder;
		//点击绑定的监听器
		View.OnClickListener bindListener=new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				//要跳转到的intent
				Intent i=new Intent(mContext,BindPageActivity.class);
				// The url extra is the row's "bindURL" with the DES-encrypted user id appended; if
				// encryption throws, the exception is only printed and the page opens with no url
				// extra.
				try
				{
					//传入该微博所对应的绑定的url，以及DES加密后的用户id
					i.putExtra("url", mData.get(position).get("bindURL")+DES.encryptDES(MyApplication.user.getId()+"", "YOUR_KEY"));
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				// The context is then cast to Activity, so this adapter works only inside one; the
				// request code is the row position, which tells the result callback which row to
				// change.
				i.putExtra("title", (String)(mData.get(position).get("title")));
				//跳转到该intent，并期望返回结果
				((Activity)mContext).startActivityForResult(i, position);
			}	
		};
		View.OnClickListener unbindListener=new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				new UnbindTask(mContext, BindAdapter.this, position).execute((String)(mData.get(position).get("name")));
			}
		};
		//item更新
		if(convertView==null)
		{
			// A new row view is inflated once and its child views are cached in the tag, so
			// recycled views skip the lookups.
			holder=new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.itemviewbind, parent, false);
			holder.ivLogo=(ImageView)convertView.findViewById(R.id.ivLogo);
			holder.tvName=(TextView)convertView.findViewById(R.id.weiboName);
			holder.tvBindStatus=(TextView)convertView.findViewById(R.id.tvBindStatus);
			holder.btnBind=(Button)convertView.findViewById(R.id.btnBind);
			holder.btnRenewal=(Button)convertView.findViewById(R.id.btnRenewal);
			convertView.setTag(holder);
		}
		else
		{
			holder=(ViewHolder)convertView.getTag();
		}
		//执行更新过程
		holder.ivLogo.setImageResource((Integer)mData.get(position).get("img"));
		holder.tvName.setText((String)mData.get(position).get("title"));
		// The renew button always binds; below, it is shown only for rows already bound.
		holder.btnRenewal.setOnClickListener(bindListener);
		holder.tvBindStatus.setText((String)mData.get(position).get("msg"));
		//根据是否绑定改变按钮文字，监听器等等
		if((Boolean)(mData.get(position).get("isBind")))
		{
			//重新绑定可见
			holder.btnRenewal.setVisibility(View.VISIBLE);
			holder.btnBind.setText(R.string.unbind);
			holder.btnBind.setBackgroundResource(R.drawable.attend_cancel);
			holder.btnBind.setOnClickListener(unbindListener);
		}
		else
		{
			//重新绑定不可见
			holder.btnRenewal.setVisibility(View.INVISIBLE);
			holder.btnBind.setText(R.string.bind);
			holder.btnBind.setBackgroundResource(R.drawable.attend_do);
			holder.btnBind.setOnClickListener(bindListener);
		}
		
		return convertView;
	}
	
	//外部接口，设置数据
	public void setData(List<HashMap<String,Object>> data)
	{
		mData=data;
		notifyDataSetChanged();
	}
	
	//改变position处的绑定状态，true绑定，false不绑定
	public void changeBindState(int position,boolean isBind)
	{
		// The map is changed in place, so the caller's list given to setData sees the new "isBind"
		// and "msg" values too.
		mData.get(position).put("isBind", isBind);
		if(isBind)
			mData.get(position).put("msg", "已绑定");
		else
			mData.get(position).put("msg", "未绑定");
		notifyDataSetChanged();
	}

}
