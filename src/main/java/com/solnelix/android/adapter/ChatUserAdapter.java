/*
 * Lists conversation partners held in a UserResultList, binding each row's avatar, VIP badge,
 * nickname, last message, unread count from FragmentLetter and last-message time. Rows are
 * recycled through a ViewHolder kept as the view tag. addList, clear and removeItem change the
 * list without calling notifyDataSetChanged, so callers must call it afterwards for the list to
 * refresh. setSimpleOnItemClickListener starts a support action mode on the hosting BaseMain on
 * each click.
 */
package com.solnelix.android.adapter;

import android.content.Context;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quariro.mooding.R;
import com.solnelix.android.entity.User;
import com.solnelix.android.entity.UserResultList;
import com.solnelix.android.ui.BaseMain;
import com.solnelix.android.ui.FragmentLetter;
import com.solnelix.android.utils.DensityUtil;
import com.solnelix.android.utils.NetImageTools;
import com.solnelix.android.utils.StringUtils;
import com.solnelix.android.utils.TextViewTool;

/**
 * listview适配器
 * 
 * 
 */
public class ChatUserAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	/**
	 * Created only by the Context constructor; with the no-argument constructor it stays null, and
	 * every list method reads it.
	 */
	private UserResultList mUserResultList;

	public ChatUserAdapter() {
		super();
	}

	public ChatUserAdapter(Context context) {
		super();
		this.mContext = context;
		this.mLayoutInflater = LayoutInflater.from(context);
		mUserResultList = new UserResultList();
	}

	public void addList(UserResultList userlist) {
		// Appends to the current results, so repeated calls accumulate pages and duplicates are
		// kept.
		mUserResultList.getResults().addAll(userlist.getResults());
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
		ViewHolder v;
		// Views are inflated and looked up only for a new row; a recycled row gets its holder back
		// from the tag.
		if (convertView == null) {
			v = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.item_user, null);
			v.imgIcon = (ImageView) convertView.findViewById(R.id.icon);
			v.tvDistance = (TextView) convertView.findViewById(R.id.distance);
			v.tvMessage = (TextView) convertView.findViewById(R.id.message);
			v.tvNickName = (TextView) convertView.findViewById(R.id.nikename);
			v.tvType = (TextView) convertView.findViewById(R.id.type);
			v.tvUnread = (TextView) convertView.findViewById(R.id.unread);
			v.imgVip = (ImageView) convertView.findViewById(R.id.vip);
			convertView.setTag(v);
		} else {
			v = (ViewHolder) convertView.getTag();
		}
		final User user = getItem(position);
		NetImageTools.getInstance().setImage(
				v.imgIcon,
				R.drawable.ic_user,
				NetImageTools.getRealUrl(user.getHeadImg(1, DensityUtil.dip2px(mContext, 48),
						DensityUtil.dip2px(mContext, 48), 60, null, 1)));
		// VIP "2" shows the svip badge, "0" shows the vip badge, and any other value, null
		// included, hides it so a recycled row drops an old badge.
		if ("2".equals(user.getVip())) {
			v.imgVip.setVisibility(View.VISIBLE);
			v.imgVip.setImageResource(R.drawable.svip);
		} else if ("0".equals(user.getVip())) {
			v.imgVip.setVisibility(View.VISIBLE);
			v.imgVip.setImageResource(R.drawable.vip);
		} else
			v.imgVip.setVisibility(View.GONE);

		v.tvNickName.setText(user.getNickname());
		TextViewTool.setContent(mContext, v.tvMessage, user.getLastMsg());
		// The unread badge shows the count when positive and is hidden at zero or below, which
		// clears a stale badge on recycled rows.
		long count = FragmentLetter.getUnreadCount(user.getId());
		if (count > 0) {
			v.tvUnread.setVisibility(View.VISIBLE);
			v.tvUnread.setText(count + "");
		} else
			v.tvUnread.setVisibility(View.GONE);
		v.tvType.setVisibility(View.GONE);
		// The distance field is reused to show the friendly time of the last message.
		v.tvDistance.setText(StringUtils.friendly_time(mContext, user.getLastMsgTime()));
		return convertView;
	}

	public void clear() {
		mUserResultList.getResults().clear();
	}

	public void removeItem(User user) {
		mUserResultList.getResults().remove(user);
	}

	public void setSimpleOnItemClickListener(AbsListView absListView) {
		absListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The cast requires the adapter's context to be a BaseMain; any other context
				// throws ClassCastException on click.
				BaseMain base = (BaseMain) mContext;
				base.startSupportActionMode(new ActionMode.Callback() {

					@Override
					public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

						return false;
					}

					@Override
					public void onDestroyActionMode(ActionMode mode) {
					}

					@Override
					public boolean onCreateActionMode(ActionMode mode, Menu menu) {
						return false;
					}

					@Override
					public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
						return false;
					}
				});
			}
		});
	}

	class ViewHolder {
		ImageView imgIcon, imgVip;
		TextView tvNickName;
		TextView tvMessage;
		TextView tvDistance;
		TextView tvType;
		TextView tvUnread;
	}
}
