/*
 * Backs a list of gifts: addItems and clear change an internal list, and getView fills a row
 * layout with each gift's name in its mapped colour, its price and its picture loaded through
 * NetImageTools.
 */
package com.solnelix.android.adapter;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quariro.mooding.R;
import com.solnelix.android.entity.Gift;
import com.solnelix.android.utils.NetImageTools;

/**
 * The gift catalogue: picture, name and price of each gift.
 */
public class GiftAdapter extends BaseAdapter {
	private Context mContext;
	private List<Gift> gifts = new ArrayList<Gift>();

	public GiftAdapter(Context context) {
		mContext = context;
	}

	/**
	 * Appends without removing duplicates and does not call notifyDataSetChanged, so the caller
	 * must call it for the list to redraw.
	 */
	public void addItems(List<Gift> items) {
		gifts.addAll(items);
	}

	public void clear() {
		gifts.clear();
	}

	@Override
	public int getCount() {
		return gifts.size();
	}

	@Override
	public Gift getItem(int position) {
		return gifts.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id names a row only until clear is called.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is, and every view below is set again, so no earlier
		// gift's text or picture stays in it.
		if (convertView == null)
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_gift, parent, false);
		Gift gift = getItem(position);
		TextView name = (TextView) convertView.findViewById(R.id.gift_name);
		name.setText(gift.getName());
		name.setTextColor(mContext.getResources().getColor(gift.getColor()));
		((TextView) convertView.findViewById(R.id.gift_price)).setText(String.valueOf(gift.getPrice()));
		NetImageTools.getInstance().setImage((ImageView) convertView.findViewById(R.id.gift_image),
				R.drawable.ic_user, NetImageTools.getRealUrl(gift.getPicurl()));
		return convertView;
	}
}
