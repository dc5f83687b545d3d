/*
 * Shows users as grid cells with a large avatar, a type, and one message line holding either
 * distance and city or city and nickname. As in the list adapter, a UserResultList backs getCount
 * and getItem, addList and clear change it without redrawing, and setSimpleOnItemClickListener
 * opens the own or the other user's space on tap. Each ViewHolder remembers the user last bound to
 * it, so a late distance update can tell whether its cell was reused.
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

public class UserGridAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private UserResultList mUserResultList;

	/**
	 * Leaves context, inflater and list unset; getView needs the Context constructor.
	 */
	public UserGridAdapter(){
		
	}
	public UserGridAdapter(Context context) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
		mUserResultList = new UserResultList();
	}

	public void addList(UserResultList userResultList) {
		mUserResultList.getResults().addAll(userResultList.getResults());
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
			convertView = mLayoutInflater.inflate(R.layout.item_user_grid, null);
			holder.imgIcon = (ImageView) convertView.findViewById(R.id.image);
			holder.tvMessage = (TextView) convertView.findViewById(R.id.message);
			holder.tvType = (TextView) convertView.findViewById(R.id.type);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final User user = getItem(position);
		// Records which user the cell now shows; the posted distance task below compares against
		// it.
		holder.user = user;

		// The avatar is requested at 120dp on each side in pixels, larger than the 48dp list
		// avatar.
		NetImageTools.getInstance()
				.setImage(
						holder.imgIcon,
						R.drawable.ic_user,
						NetImageTools.getRealUrl(user.getHeadImg(1,DensityUtil.dip2px(mContext, 120),DensityUtil.dip2px(mContext, 120), 60, null, 1)));
		holder.tvType.setText(user.getType());
		
		// Without coordinates, of this user or of the signed-in one, the message line shows city and
		// nickname instead of a distance.
		final User currentUser = Config.getAppConfig(mContext).getUser();
		if(!user.hasLocation() || !currentUser.hasLocation()){
			
			// The city prefix is added only when the type is non-null, and a null city becomes an
			// empty string. City "C" and nickname "N" give "C N", while no city gives " N" with a
			// leading space.
			if(user.getType() != null){
				holder.tvMessage.setText( (user.getCity()!= null?user.getCity():"") + " " +user.getNickname());
			}else{
			   holder.tvMessage.setText(user.getNickname());
			}
			
		}else{
			final TextView messageView = holder.tvMessage;
			// The distance text is set later on the view's queue; by then a reused cell may show
			// another user, and the late text is then dropped.
			holder.tvMessage.post
			(new Runnable() {
			     @Override
			       public void run() {
			    	  if (holder.user != user) return;
			    	  double distance = DistanceUtil.getDistance(Double.parseDouble(currentUser.getLat()), Double.parseDouble(currentUser.getLang()),
						      						Double.parseDouble(user.getLat()), Double.parseDouble(user.getLang()));
			    	  // Distance comes first, then a space and the city, or an empty string when
			    	  // there is no city.
			    	  messageView.setText(DistanceUtil.friendlyDistance(distance)+" " + (user.getCity()!= null?user.getCity():""));
			    	  
			       }
			 });
		}
		
		return convertView;
	}

	class ViewHolder {
		ImageView imgIcon;
		TextView tvMessage;
		TextView tvType;
		User user;
	}
	
	
	public void setSimpleOnItemClickListener(AbsListView listView) {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {     
				User user = (User) adapter.getItemAtPosition(position);     
				// Null items are ignored. Otherwise the signed-in user's own id opens UserMySpace
				// with no extra, and any other user opens UserOtherSpace with the user as "data".
				if(null == user) return;     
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
	public void clear() {
		mUserResultList.getResults().clear();
	}
}
