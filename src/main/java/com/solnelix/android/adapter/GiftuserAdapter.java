/*
 * Shows gifts one user received as list rows: the gift's picture, its name in the gift's colour,
 * the price, the message, the giver's nickname and head image, and a relative time. Tapping the
 * giver's head image opens UserOtherSpace with that user passed as "data". The list can come from
 * the caller or start empty, and addList and clear change it without refreshing the view.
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
import com.solnelix.android.entity.Giftuser;
import com.solnelix.android.ui.UserOtherSpace;
import com.solnelix.android.utils.DensityUtil;
import com.solnelix.android.utils.NetImageTools;
import com.solnelix.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class GiftuserAdapter extends BaseAdapter {
	private Context context;
	private List<Giftuser> datas;

	/**
	 * Keeps the caller's list object itself, so addList and clear also change the caller's list.
	 */
	public GiftuserAdapter(Context context, List<Giftuser> datas) {
		super();
		this.datas = datas;
		this.context = context;

	}

	public GiftuserAdapter(Context context) {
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
					R.layout.item_gift_user, null);
			viewHolder = new ViewHolder();
			viewHolder.ivPic = (ImageView) convertView.findViewById(R.id.image);
			viewHolder.tvContent = (TextView) convertView
					.findViewById(R.id.content);
			viewHolder.tvGifter = (TextView) convertView
					.findViewById(R.id.gifter);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.name);
			viewHolder.ivIcon = (ImageView) convertView.findViewById(R.id.icon);
			viewHolder.tvPrice = (TextView) convertView
					.findViewById(R.id.point);
			viewHolder.tvTime = (TextView) convertView.findViewById(R.id.date);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final Giftuser gu = datas.get(position);
		NetImageTools.getInstance().setImage(viewHolder.ivPic,
				R.drawable.ic_user, NetImageTools.getRealUrl(gu.getGift().getPicurl()));
		viewHolder.tvName.setText(gu.getGift().getName());
		viewHolder.tvContent.setText(gu.getContent());
		viewHolder.tvGifter.setText(gu.getUserByAid().getNickname());
		// Resources.getColor takes a resource id, so the gift's colour value must be a colour
		// resource id.
		viewHolder.tvName.setTextColor(context.getResources().getColor(
				gu.getGift().getColor()));
		// The record's time is formatted by friendly_time using this adapter's context.
		viewHolder.tvTime.setText(StringUtils.friendly_time(this.context, gu.getTime()));
		viewHolder.tvPrice.setText(String.valueOf(gu.getGift().getPrice()));
		// The head image URL uses 36dp converted to pixels as its second and third arguments.
		String headImgUrl =   gu.getUserByAid().getHeadImg(1, DensityUtil.dip2px(context, 36), DensityUtil.dip2px(context, 36), 60,  null,  1);
		NetImageTools.getInstance().setImage(viewHolder.ivIcon,
				R.drawable.ic_user, NetImageTools.getRealUrl(headImgUrl));
		// Always opens UserOtherSpace with user A as "data"; unlike the gift record rows, it does
		// not compare against the logged-in user id.
		viewHolder.ivIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent().setClass(context, UserOtherSpace.class);
				
				intent.putExtra("data", gu.getUserByAid());

				context.startActivity(intent);
				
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
		TextView tvGifter;
		TextView tvTime;
		ImageView ivIcon;

	}

}
