/*
 * Shows a history of point records as list rows, each with a label, a signed point amount and a
 * relative time. The records sit in one list that the list view reads through getCount and
 * getItem; clear and addItems change that list, and getView binds one record to a row, reusing the
 * row and its ViewHolder when the list view hands one back. The label comes from the record's
 * point type when it matches a known code, and otherwise from the record's own content text.
 */
package com.solnelix.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quariro.mooding.R;
import com.solnelix.android.entity.Pointrecord;
import com.solnelix.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PointRecordAdapter extends BaseAdapter {
	/**
	 * Record list the rows are read from; the first constructor keeps the caller's list itself, so
	 * later changes to that list show at the next redraw.
	 */
	private List<Pointrecord> datas;
	private Context context;
	
	
	public PointRecordAdapter(Context context, List<Pointrecord> datas) {
		super();
		this.datas = datas;
		this.context = context;
	}

	public PointRecordAdapter( Context context) {
		super();
		this.datas = new ArrayList<Pointrecord>();
		this.context = context;
	}

	@Override
	public Pointrecord getItem(int position) {
		return datas.get(position);
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so an id does not stay with a record once the list shifts.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_record, null);
			viewHolder = new ViewHolder();
			viewHolder.tvContent= (TextView) convertView.findViewById(R.id.content);
			viewHolder.tvValue = (TextView) convertView.findViewById(R.id.value);
			viewHolder.tvTime = (TextView) convertView.findViewById(R.id.time);
			// The holder is stored on the row so a recycled row skips the three findViewById
			// lookups.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Pointrecord pointrecord = datas.get(position);
		// A null type falls through to the record's content. A type matching none of the codes
		// below, compared case-sensitively with equals, also shows the content.
		if (pointrecord.getPointType() != null) {

			if (pointrecord.getPointType().equals("BUY"))
				viewHolder.tvContent.setText(R.string.buyPoints);
			else if (pointrecord.getPointType().equals("DOWNLOADAPP"))
				viewHolder.tvContent.setText(R.string.flurry_offers_title);
			else if (pointrecord.getPointType().equals("ADD_OTHER"))
				viewHolder.tvContent.setText(R.string.other);
			else if (pointrecord.getPointType().equals("POSTCOMMENT"))
				viewHolder.tvContent.setText(R.string.comments);
			else if (pointrecord.getPointType().equals("POSTNOTE"))
				viewHolder.tvContent.setText(R.string.notifacation_follow_post);
			else if (pointrecord.getPointType().equals("RATEAPP"))
				viewHolder.tvContent.setText(R.string.geiruanjiandafen);
			else if (pointrecord.getPointType().equals("SIGNIN"))
				viewHolder.tvContent.setText(R.string.earn_free_points);
			else if (pointrecord.getPointType().equals("ADS"))
				viewHolder.tvContent.setText("click ads");
			else if(pointrecord.getPointType().equals("ACOUNTUNLOCK"))
				viewHolder.tvContent.setText(R.string.unblock);
			else if (pointrecord.getPointType().equals("DELETENOTE")) 
				viewHolder.tvContent.setText(R.string.deleteNote);
            else if (pointrecord.getPointType().equals("NOPASSNOTE"))
            	viewHolder.tvContent.setText(R.string.shenhebutongguo);
            else if (pointrecord.getPointType().equals("DELETECOMMENT"))
				viewHolder.tvContent.setText(context.getString(R.string.delete) + context.getString(R.string.comments));
            else if(pointrecord.getPointType().equals("GIVEGIFT"))
            	viewHolder.tvContent.setText(context.getString(R.string.give_gift));
			else if (pointrecord.getPointType().equals("SUB_OTHER"))
				viewHolder.tvContent.setText(context.getString(R.string.other));
            else if (pointrecord.getPointType().equals("QIUBOHONGZHA"))
				viewHolder.tvContent.setText(context.getString(R.string.winkbomb_menu_option));
            else if (pointrecord.getPointType().equals("VIP"))
				viewHolder.tvContent.setText("VIP");
            else if (pointrecord.getPointType().equals("VIEWWHOLIKEME"))
				viewHolder.tvContent.setText(context.getString(R.string.likeuser));
			else
				viewHolder.tvContent.setText(pointrecord.getContent());
		}else{
			viewHolder.tvContent.setText(pointrecord.getContent());
		}
		
		viewHolder.tvTime.setText(StringUtils.friendly_time(context, pointrecord.getTime()));
		// Type 0 marks a gain and any other value a spend: with 20 points, type 0 shows "+20" and
		// type 1 shows "-20". getType must not be null here, since equals is called on it.
		if(pointrecord.getType().equals(0)){
			viewHolder.tvValue.setText("+"+pointrecord.getPoint());
		}else{
			viewHolder.tvValue.setText("-"+pointrecord.getPoint());
		}
	
		return convertView;
	}

	class ViewHolder {
		TextView tvContent;
		TextView tvValue;
		TextView tvTime;
	}

	/**
	 * Neither clear nor addItems calls notifyDataSetChanged; the caller must, or the list view
	 * keeps showing the old rows.
	 */
	public void clear() {
		datas.clear();
	}
	
	public void addItems(List<Pointrecord> results) {
		datas.addAll(results);
	}

}
