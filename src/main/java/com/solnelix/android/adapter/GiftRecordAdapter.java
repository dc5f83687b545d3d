/*
 * Shows gift records as list rows. Each row has the gift's picture, its name in the gift's colour,
 * its price and the message, plus head images for both users A and B. Tapping either head image
 * compares that user's id with the logged-in id from Config: a match opens UserMySpace, and any
 * other user is passed as "data" to UserOtherSpace. The list can come from the caller or start
 * empty, and addList and clear change it without refreshing the view.
 */
package com.solnelix.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quariro.mooding.R;
import com.solnelix.android.Config;
import com.solnelix.android.entity.Giftuser;
import com.solnelix.android.ui.UserMySpace;
import com.solnelix.android.ui.UserOtherSpace;
import com.solnelix.android.utils.DensityUtil;
import com.solnelix.android.utils.NetImageTools;

import java.util.ArrayList;
import java.util.List;

public class GiftRecordAdapter extends BaseAdapter {
	private Context context;
	private List<Giftuser> datas;

	/**
	 * Keeps the caller's list object itself, so addList and clear also change the caller's list.
	 */
	public GiftRecordAdapter(Context context, List<Giftuser> datas) {
		super();
		this.datas = datas;
		this.context = context;

	}

	public GiftRecordAdapter(Context context) {
		datas = new ArrayList<Giftuser>();
		this.context = context;
	}

	/**
	 * Appends without notifying the view; call notifyDataSetChanged afterwards.
	 */
	public void addList(List<Giftuser> lists) {
		datas.addAll(lists);
	}

	@Override
	public Giftuser getItem(int position) {
		return datas.get(position);
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_gift_record, null);
			viewHolder = new ViewHolder();
			viewHolder.ivPic = (ImageView) convertView.findViewById(R.id.image);
			viewHolder.tvContent = (TextView) convertView
					.findViewById(R.id.content);
			viewHolder.ivIcon2 = (ImageView) convertView.findViewById(R.id.icon2);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.name);
			viewHolder.ivIcon = (ImageView) convertView.findViewById(R.id.icon);
			viewHolder.tvPrice = (TextView) convertView
					.findViewById(R.id.point);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Both head images and the click handlers use this position's record, which the handlers
		// capture so a later rebind of the row does not change what an earlier listener opens.
		final Giftuser gu = datas.get(position);
		NetImageTools.getInstance().setImage(viewHolder.ivPic,
				R.drawable.ic_user, NetImageTools.getRealUrl(gu.getGift().getPicurl()));
		viewHolder.tvName.setText(gu.getGift().getName());
		viewHolder.tvContent.setText(gu.getContent());
		// Resources.getColor takes a resource id, so the gift's colour value must be a colour
		// resource id rather than a raw colour.
		viewHolder.tvName.setTextColor(context.getResources().getColor(
				gu.getGift().getColor()));
		viewHolder.tvPrice.setText(String.valueOf(gu.getGift().getPrice()));
		// Each head image URL uses 36dp converted to pixels as its second and third arguments; the
		// other arguments are passed exactly as written.
		String headImgUrl =   gu.getUserByAid().getHeadImg(1, DensityUtil.dip2px(context, 36), DensityUtil.dip2px(context, 36), 60,  null,  1);
		NetImageTools.getInstance().setImage(viewHolder.ivIcon,
				R.drawable.ic_user, NetImageTools.getRealUrl(headImgUrl));
		
		String headImgUrl2 =   gu.getUserByBid().getHeadImg(1, DensityUtil.dip2px(context, 36), DensityUtil.dip2px(context, 36), 60,  null,  1);
		NetImageTools.getInstance().setImage(viewHolder.ivIcon2,
				R.drawable.ic_user, NetImageTools.getRealUrl(headImgUrl2));
		
		viewHolder.ivIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap on the logged-in user opens UserMySpace with no extras; any other user is
				// passed as "data" to UserOtherSpace.
				if(gu.getUserByAid().getId().equals(Config.getAppConfig(context).getUserId())) {
					context.startActivity(new Intent().setClass(context, UserMySpace.class));		
				}
				else {
					Intent intent = new Intent().setClass(context, UserOtherSpace.class);
					
					intent.putExtra("data", gu.getUserByAid());
				
					context.startActivity(intent);
				}
				
			}
		});
		

		viewHolder.ivIcon2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same check as the first icon, applied to user B.
				if(gu.getUserByBid().getId().equals(Config.getAppConfig(context).getUserId())) {
					context.startActivity(new Intent().setClass(context, UserMySpace.class));		
				}
				else {	
					Intent intent = new Intent().setClass(context, UserOtherSpace.class);
					
					intent.putExtra("data", gu.getUserByBid());
					
					context.startActivity(intent);
				}
				
			}
		});
		return convertView;
	}

	/**
	 * Empties the list without notifying the view.
	 */
	public void clear() {
		datas.clear();
	}

	class ViewHolder {

		ImageView ivPic;
		TextView tvContent;
		TextView tvName;
		TextView tvPrice;
		ImageView ivIcon;
		ImageView ivIcon2;

	}

}
