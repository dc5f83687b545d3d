/*
 * Feeds a drawer list from a list of maps, each holding an image resource id under "img" and a
 * label under "name". Rows are reused through a ViewHolder. The third and fourth rows show a count
 * badge read from static fields on FragmentLetter and LikeUsersActivity, so a badge only changes
 * when the list is redrawn.
 */
package com.solnelix.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quariro.mooding.R;
import com.solnelix.android.ui.FragmentLetter;
import com.solnelix.android.ui.LikeUsersActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MenuAdapter extends BaseAdapter
{

	private Context mContext;

	/**
	 * Empty by default, so getCount returns 0 for the first two constructors; the two-argument
	 * constructor swaps in the caller's list by reference, without copying it.
	 */
	private List<Map<String, Object>> data = new ArrayList<>(0);

	private LayoutInflater mLayoutInflater;

	public MenuAdapter()
	{
	}

	public MenuAdapter(Context context)
	{
		this.mContext = context;
		this.mLayoutInflater = LayoutInflater.from(this.mContext);
	}

	public MenuAdapter(Context context, List<Map<String, Object>> data)
	{
		this.mContext = context;
		this.mLayoutInflater = LayoutInflater.from(this.mContext);
		this.data = data;
	}

	@Override
	public int getCount()
	{
		return data.size();
	}

	@Override
	public Map<String, Object> getItem(int position)
	{
		return data.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder v;
		if (convertView == null)
		{
			v = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.drawer_list_item, null);
			v.imgIcon = (ImageView) convertView.findViewById(R.id.img);
			v.tvTitle = (TextView) convertView.findViewById(R.id.title);
			v.tvUnread = (TextView) convertView.findViewById(R.id.unread);
			convertView.setTag(v);
		} else
		{
			v = (ViewHolder) convertView.getTag();
		}
		// The "img" value must be an Integer resource id and "name" must be non-null, or the cast
		// or the toString call throws.
		v.imgIcon.setImageResource((Integer) getItem(position).get("img"));
		v.tvTitle.setText(getItem(position).get("name").toString());

		// Position 2 shows the unread letter count when FragmentLetter holds any unread messages,
		// and position 3 shows the unlock count when it is above zero. Every other case hides the
		// badge, which also clears a badge left behind on a recycled row.
		if (position == 2 && FragmentLetter.messageUnreads != null && FragmentLetter.messageUnreads.size() > 0)
		{
			v.tvUnread.setVisibility(View.VISIBLE);
			v.tvUnread.setText(FragmentLetter.getUnreadCount() + "");
		} else if (position == 3 && LikeUsersActivity.unlockCount > 0)
		{
			v.tvUnread.setVisibility(View.VISIBLE);
			v.tvUnread.setText(LikeUsersActivity.unlockCount + "");
		} else
		{
			v.tvUnread.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder
	{
		ImageView imgIcon;
		TextView tvTitle;
		TextView tvUnread;
	}
}
