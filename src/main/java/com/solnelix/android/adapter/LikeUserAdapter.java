/*
 * Backs a list view with LikeUser entries kept in one LikeUserResultList, which addList, remove
 * and clear change. None of these methods calls notifyDataSetChanged, so the caller does that.
 * getView reuses row views through a ViewHolder stored as the view tag. It shows the nickname and
 * avatar only for entries marked as read; other entries get a fixed text, a different head image
 * request and a visible overlay view. setSimpleOnItemClickListener wires a list so that a tap
 * opens either the current user's own space or another user's space.
 */
package com.solnelix.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quariro.mooding.R;
import com.solnelix.android.Config;
import com.solnelix.android.entity.LikeUser;
import com.solnelix.android.entity.LikeUserResultList;
import com.solnelix.android.entity.User;
import com.solnelix.android.ui.UserMySpace;
import com.solnelix.android.ui.UserOtherSpace;
import com.solnelix.android.utils.DensityUtil;
import com.solnelix.android.utils.NetImageTools;

public class LikeUserAdapter extends BaseAdapter
{

	private Context mContext;

	private LayoutInflater mLayoutInflater;

	private LikeUserResultList mUserResultList;

	/**
	 * Leaves every field null, so getCount or getView on an instance built this way throws
	 * NullPointerException.
	 */
	public LikeUserAdapter()
	{
	}

	public LikeUserAdapter(Context context)
	{

		this.mContext = context;
		this.mLayoutInflater = LayoutInflater.from(this.mContext);

		// Created here so that addList, remove and clear have a holder to work on before any data
		// arrives.
		mUserResultList = new LikeUserResultList();
	}

	public void addList(LikeUserResultList list)
	{
		// Appends the new results after the ones already held, so earlier rows stay in place;
		// duplicates are not filtered out.
		mUserResultList.getResults().addAll(list.getResults());
	}

	public void remove(User u)
	{
		// Removes the first element equal to the given user, matched through equals; nothing
		// changes if no element matches.
		mUserResultList.getResults().remove(u);
	}

	@Override
	public int getCount()
	{

		return mUserResultList.getResults().size();
	}

	@Override
	public LikeUser getItem(int position)
	{

		return mUserResultList.getResults().get(position);
	}

	@Override
	public long getItemId(int position)
	{

		// The row position doubles as the id, so ids shift when entries are inserted or removed.
		return position;
	}

	public Context getmContext()
	{

		return mContext;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder v;
		// A null convertView means there is no recycled row to reuse; otherwise the holder saved
		// in its tag is reused, which skips the findViewById lookups.
		if (convertView == null)
		{
			v = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.item_user_like, null);
			v.imgIcon = (ImageView) convertView.findViewById(R.id.icon);
			v.tvNickName = (TextView) convertView.findViewById(R.id.nikename);
			v.tvMengBan = (TextView) convertView.findViewById(R.id.mengban);
			convertView.setTag(v);
		} else
		{
			v = (ViewHolder) convertView.getTag();
		}
		LikeUser user = getItem(position);
		// getReaded returns a Boolean, so it is null-checked before unboxing; a null value is
		// treated the same as unread.
		if (user.getReaded() != null && user.getReaded())
		{
			v.tvNickName.setText(user.getNickname());
			NetImageTools.getInstance().setImage(
					v.imgIcon,
					R.drawable.ic_user,
					NetImageTools.getRealUrl(user.getHeadImg(1, DensityUtil.dip2px(mContext, 48), DensityUtil.dip2px(mContext, 48), 60, null,
							1)));
			// Both branches set the overlay visibility explicitly, because a recycled row keeps
			// whatever state its previous entry left.
			v.tvMengBan.setVisibility(View.GONE);
		} else
		{
			// Unread entries show a fixed text in place of the nickname and request the head image
			// with 1 instead of 60 as the fourth argument.
			v.tvNickName.setText("快看看是谁吧");
			NetImageTools.getInstance().setImage(
					v.imgIcon,
					R.drawable.ic_user,
					NetImageTools.getRealUrl(user.getHeadImg(1, DensityUtil.dip2px(mContext, 48), DensityUtil.dip2px(mContext, 48), 1, null,
							1)));
			v.tvMengBan.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	class ViewHolder
	{
		ImageView imgIcon;
		TextView tvNickName;
		TextView tvMengBan;
	}

	public void clear()
	{
		mUserResultList.getResults().clear();
	}

	public void setSimpleOnItemClickListener(AbsListView listView)
	{
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id)
			{
				// The item is read through the AdapterView rather than this adapter, so positions
				// still line up when the ListView has header rows; a null item is ignored.
				User data = (User) adapter.getItemAtPosition(position);
				if (data != null)
				{
					// The tapped id is compared with the user id stored in the app config. A match
					// opens UserMySpace with no extras; any other user opens UserOtherSpace with
					// the user passed as the data extra.
					if (data.getId().equals(Config.getAppConfig(mContext).getUserId()))
					{
						mContext.startActivity(new Intent(mContext, UserMySpace.class));
					} else
					{
						Intent intent = new Intent(mContext, UserOtherSpace.class);
						intent.putExtra("data", data);
						mContext.startActivity(intent);
					}
				}
			}
		});
	}
}
