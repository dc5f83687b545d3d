/*
 * Binds a growing list of User records to list rows. Each row shows a head image loaded over the
 * network, the nickname, message and type, and a friendly distance when this user and the app's
 * configured user both have a location. Data comes in through addList and is dropped with clear.
 * setSimpleOnItemClickListener wires the list so that a tap opens the tapped user's space, or the
 * own space when the ids match.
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
import com.solnelix.android.entity.User;
import com.solnelix.android.entity.UserResultList;
import com.solnelix.android.ui.UserMySpace;
import com.solnelix.android.ui.UserOtherSpace;
import com.solnelix.android.utils.DensityUtil;
import com.solnelix.android.utils.DistanceUtil;
import com.solnelix.android.utils.NetImageTools;

public class UserPhotoAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater;

	private Context mContext;

	/**
	 * The only data store; getCount, getItem and getView all read its result list, so positions
	 * are indices into that list.
	 */
	private UserResultList mUserResultList;

	class ViewHolder {
		ImageView imgIcon;
		TextView tvNickName;
		TextView tvMessage;
		TextView tvDistance;
		TextView tvType;
	}

	public UserPhotoAdapter() {
		super();
	}

	public UserPhotoAdapter(Context mContext) {
		super();
		this.mContext = mContext;
		mLayoutInflater = LayoutInflater.from(mContext);
		mUserResultList = new UserResultList();
	}

	/**
	 * Appends to the existing results without notifying the list, so the caller must call
	 * notifyDataSetChanged to make new rows appear.
	 */
	public void addList(UserResultList data) {
		mUserResultList.getResults().addAll(data.getResults());
	}

	@Override
	public int getCount() {
		return mUserResultList.getResults().size();
	}

	@Override
	public User getItem(int position) {
		return mUserResultList.getResults().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public Context getmContext() {
		return mContext;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		ViewHolder holder = null;
		// A fresh row is inflated once and its child views are cached in a ViewHolder tag. A
		// recycled row reuses that holder, so findViewById runs only for new rows.
		if (view == null) {
			holder = new ViewHolder();
			view = this.mLayoutInflater.inflate(R.layout.item_user, null);
			holder.imgIcon = (ImageView) view.findViewById(R.id.icon);
			holder.tvDistance = (TextView) view.findViewById(R.id.distance);
			holder.tvMessage = (TextView) view.findViewById(R.id.message);
			holder.tvNickName = (TextView) view.findViewById(R.id.nikename);
			holder.tvType = (TextView) view.findViewById(R.id.type);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		final User user = this.getItem(position);

		// Width and height are both 48dp converted to pixels for this screen's density, so the
		// requested image matches the icon's on-screen size.
		String imgUrl = user.getHeadImg(1, DensityUtil.dip2px(mContext, 48.0F), DensityUtil.dip2px(mContext, 48.0F), 60, null, 1);
		NetImageTools.getInstance().setImage(holder.imgIcon, R.drawable.ic_user, NetImageTools.getRealUrl(imgUrl));

		holder.tvNickName.setText(user.getNickname());
		holder.tvMessage.setText(user.getMsg());
		holder.tvType.setText(user.getType());
		// A null or "0" latitude or longitude, of this user or of the local one, means no location,
		// so the distance view is hidden but keeps its space (INVISIBLE, not GONE).
		final User configUser = Config.getAppConfig(mContext).getUser();
		if (!user.hasLocation() || !configUser.hasLocation()) {
			holder.tvDistance.setVisibility(View.INVISIBLE);
		} else {
			holder.tvDistance.setVisibility(View.VISIBLE);
			final TextView distanceView = holder.tvDistance;
			// The distance is computed and set in a Runnable queued on the view, so it runs later
			// on the UI thread, after getView has returned the row.
			holder.tvDistance.post(new Runnable() {
				@Override
				public void run() {
					// Double.parseDouble throws on a null or non-numeric value; both users'
					// coordinates were checked above.
					double distance = DistanceUtil.getDistance(Double.parseDouble(configUser.getLat()), Double.parseDouble(configUser.getLang()),
							Double.parseDouble(user.getLat()), Double.parseDouble(user.getLang()));
					distanceView.setText(DistanceUtil.friendlyDistance(distance));
				}
			});

		}

		return view;
	}

	public void clear() {
		this.mUserResultList.getResults().clear();
	}

	/**
	 * 绑定简单点击事件
	 * 
	 * @param view
	 */
	public void setSimpleOnItemClickListener(AbsListView view) {
		view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {
				// The item is fetched through the adapter view, so the position is resolved
				// against this adapter's data.
				User user = (User) adapterView.getItemAtPosition(position);
				if (user != null) {
					// Matching the app's own user id opens the own-space screen without extras;
					// any other user is passed to the other-space screen under the "data" key.
					if (user.getId().equals(Config.getAppConfig(mContext).getUserId())) {
						mContext.startActivity(new Intent(mContext, UserMySpace.class));
					} else {
						Intent intent = new Intent(mContext, UserOtherSpace.class);
						intent.putExtra("data", user);
						mContext.startActivity(intent);
					}
				}
			}
		});
	}
}
