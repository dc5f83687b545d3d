/*
 * Lists users as rows with avatar, nickname, message, type, a VIP badge and, when both sides have
 * coordinates, the distance to the signed-in user. Users sit in a UserResultList whose results
 * back getCount and getItem; addList, remove and clear change it without redrawing.
 * setSimpleOnItemClickListener wires a list view so a tap opens either the signed-in user's own
 * space or the other user's space.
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

public class UserAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private UserResultList mUserResultList;

	/**
	 * Leaves context, inflater and list unset; only the Context constructor makes the adapter
	 * usable for getView.
	 */
	public UserAdapter(){
		
	}
	public UserAdapter(Context context) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
		mUserResultList = new UserResultList();
	}

	/**
	 * Appends the results of another page and keeps duplicates; the caller triggers
	 * notifyDataSetChanged.
	 */
	public void addList(UserResultList userResultList) {
		mUserResultList.getResults().addAll(userResultList.getResults());
	}
	
	/**
	 * Removes the first entry equal to the given user, by the list's equals.
	 */
	public void remove(User user) {
		mUserResultList.getResults().remove(user);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.item_user, null);
			holder.imgIcon = (ImageView) convertView.findViewById(R.id.icon);
			holder.tvDistance = (TextView) convertView.findViewById(R.id.distance);
			holder.tvMessage = (TextView) convertView.findViewById(R.id.message);
			holder.tvNickName = (TextView) convertView.findViewById(R.id.nikename);
			holder.tvType = (TextView) convertView.findViewById(R.id.type);
			holder.imgVip=(ImageView) convertView.findViewById(R.id.vip);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final User user = getItem(position);

		// The avatar is requested at 48dp on each side, converted to pixels for this screen's
		// density, with ic_user passed along as the default resource.
		NetImageTools.getInstance()
				.setImage(
						holder.imgIcon,
						R.drawable.ic_user,
						NetImageTools.getRealUrl(user.getHeadImg(1,DensityUtil.dip2px(mContext, 48),DensityUtil.dip2px(mContext, 48), 60, null, 1)));
      
		// Vip "2" shows the svip badge and "0" the vip badge. Any other value, null included,
		// hides the badge with GONE so it takes no space; the literal is the receiver of equals,
		// so a null vip is fine.
		if("2".equals(user.getVip())){
			holder.imgVip.setVisibility(View.VISIBLE);
			holder.imgVip.setImageResource(R.drawable.svip);
		}else if("0".equals(user.getVip())){
			holder.imgVip.setVisibility(View.VISIBLE);
			holder.imgVip.setImageResource(R.drawable.vip);
		}else{
			holder.imgVip.setVisibility(View.GONE);
		}
		
		holder.tvNickName.setText(user.getNickname());
		holder.tvMessage.setText(user.getMsg());
		
		holder.tvType.setText(user.getType());
		user.setTypeColor(holder.tvType, mContext);
		
		// A null or "0" coordinate, of this user or of the signed-in one, means no location, so the
		// distance view is hidden with INVISIBLE, which keeps the row layout stable.
		final User currentUser = Config.getAppConfig(mContext).getUser();
		if(!user.hasLocation() || !currentUser.hasLocation()){
			holder.tvDistance.setVisibility(View.INVISIBLE);
		}else{
			holder.tvDistance.setVisibility(View.VISIBLE);
			final TextView distanceView = holder.tvDistance;
			// Distance is worked out on the view's message queue after getView returns. It parses
			// the two users' lat and lang strings as doubles, then formats the result with
			// DistanceUtil.friendlyDistance.
			holder.tvDistance.post
			(new Runnable() {
			     @Override
			       public void run() {
			    	  double distance = DistanceUtil.getDistance(Double.parseDouble(currentUser.getLat()), Double.parseDouble(currentUser.getLang()),
						      						Double.parseDouble(user.getLat()), Double.parseDouble(user.getLang()));
			    	  distanceView.setText(DistanceUtil.friendlyDistance(distance));
			       }
			 });
		}
		return convertView;
	}

	class ViewHolder {
		ImageView imgIcon;
		TextView tvNickName;
		TextView tvMessage;
		TextView tvDistance;  
		TextView tvType;   
		ImageView imgVip;
	}
	
	public void clear() {
		mUserResultList.getResults().clear();
	}

	public void setSimpleOnItemClickListener(AbsListView listView) {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {     
				User user = (User) adapter.getItemAtPosition(position);     
				// A null item, as for rows without data such as headers or footers, is ignored.
				if(null == user) return;  
				// Comparing ids with the signed-in user's id picks the own space, which gets no
				// extra, or the other user's space, which gets the user as "data".
				if(user.getId().equals(Config.getAppConfig(mContext).getUserId())){  
					mContext.startActivity(new Intent(mContext, UserMySpace.class));
				}else{
					Intent intent = new Intent(mContext, UserOtherSpace.class);
					intent.putExtra("data", user);
					mContext.startActivity(intent);
				}
			}
		});
	}

}
