/*
 * Binds a list of Event records to list rows and picks, for each event's type code, which of the
 * two users (A or B) supplies the icon and nickname and which formatted string fills the content
 * line. Rows are recycled through a ViewHolder kept as the view's tag, so each bind resets
 * anything a type case may change. Tapping the icon, the delete action or a row (once
 * setSimpleOnItemClickListener is called) opens a profile or note screen, or calls AppService.
 * addList, clear and the delete callback all change the same results list, but only the delete
 * callback refreshes the view.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quariro.mooding.R;
import com.solnelix.android.entity.Event;
import com.solnelix.android.entity.EventResultList;
import com.solnelix.android.entity.NoteResult;
import com.solnelix.android.entity.Result;
import com.solnelix.android.entity.User;
import com.solnelix.android.service.tong.AppService;
import com.solnelix.android.service.tong.ServiceFinished;
import com.solnelix.android.ui.NoteDetailActivity;
import com.solnelix.android.ui.UserMySpace;
import com.solnelix.android.ui.UserOtherSpace;
import com.solnelix.android.utils.NetImageTools;
import com.solnelix.android.utils.StringUtils;
import com.solnelix.android.utils.TextViewTool;

public class EventAdapter extends BaseAdapter {
	

	/**
	 * Created from the Context in the one-argument constructor and used to inflate
	 * R.layout.item_event for new rows.
	 */
	private LayoutInflater mLayoutInflater;

	/**
	 * Backing store for every row; getCount, getItem, addList, clear and the delete callback all
	 * read or change its results list, so row order follows list order.
	 */
	private EventResultList datas;

	

	/**
	 * Used to resolve string resources and time text, and to start activities from the click
	 * handlers.
	 */
	private Context mContext;
	

	/**
	 * Leaves the inflater, context and list unset; getCount and getView rely on the setup done by
	 * the Context constructor.
	 */
	public EventAdapter() {

	}

	public EventAdapter(Context context) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(context);
		
		datas = new EventResultList();

	}

	/**
	 * Appends the given events after the current ones without notifying the view; call
	 * notifyDataSetChanged afterwards so the rows show them.
	 */
	public void addList(EventResultList list) {
		datas.getResults().addAll(list.getResults());

	}
	public void remove(User user) {
		datas.getResults().remove(user);
	}
	public int getCount() {

		return datas.getResults().size();

	}

	public Event getItem(int position) {
		return datas.getResults().get(position);

	}

	

	/**
	 * Returns the position, not the event id, so a row's id shifts when earlier events are
	 * removed.
	 */
	public long getItemId(int position) {
		return position;
	}
	
	public Context getmContext() {
		return mContext;
	}


	/**
	 * Fills in defaults first: user B's icon and nickname, the target text and picture. The type
	 * switch then overrides them. Every field a case can change is reset before the switch, so a
	 * recycled row keeps nothing from its earlier event.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder v;
		// New rows cache their child views in a ViewHolder set as the tag, and reused rows read it
		// back instead of searching the hierarchy again.
		if (convertView == null) {
			v = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.item_event, null);
	
			v.imgIcon = (ImageView) convertView.findViewById(R.id.icon);			
			v.tvTime  = (TextView) convertView.findViewById(R.id.time);
			v.tvContent = (TextView) convertView.findViewById(R.id.content);
			v.tvNickName = (TextView) convertView.findViewById(R.id.nikename);
			
			v.tvTargetContent = (TextView) convertView
					.findViewById(R.id.targetContent);
			v.ivPic = (ImageView) convertView.findViewById(R.id.targetPic);
			v.llTargetPanel = (LinearLayout) convertView.findViewById(R.id.targetPanel);
			v.tvDelete = (TextView) convertView.findViewById(R.id.delete);
			convertView.setTag(v);
		} else {
			v = (ViewHolder) convertView.getTag();
		}
		
		final Event event = getItem(position);
		// The picture shows only when the event has a target picture URL; since this runs on every
		// bind, it also undoes the GONE that ACOUNT_LOCK sets on a reused row.
		if (event.getTargetPicUrl() != null) {
			NetImageTools.getInstance().setImage(v.ivPic, R.drawable.ic_user,NetImageTools.getRealUrl(event.getTargetPicUrl()));
			v.ivPic.setVisibility(View.VISIBLE);
		} else {
			v.ivPic.setVisibility(View.GONE);
		}
		// A new listener is set on each bind so the tap uses this row's event; the listener reuses
		// one Intent across taps, and each tap overwrites its class and extra.
		v.imgIcon.setOnClickListener(new View.OnClickListener() {
			Intent intent = new Intent();
			
			@Override
			public void onClick(View v) {
				// The first group opens UserMySpace with user B and the second opens
				// UserOtherSpace with user A; any other type code ignores the tap.
				switch (event.getTargetType()) {
				case Event.LIKE_NOTE:
				case Event.LIKE_REPLY:
				case Event.USER_ATT:
				case Event.USER_ATT_POSTNOTE:
				case Event.NOTE_COMMENT:
				case Event.GIFT_GIVE:
				case Event.REPORT_POST:
				case Event.SHIELDING_POST:
				case Event.SHIELDING_DELETE:
				case Event.USER_VIEW:
					intent.setClass(mContext, UserMySpace.class);
					intent.putExtra("data", event.getUserByBid());
					mContext.startActivity(intent);
					break;
					
				case Event.BELIKE_USER:
				case Event.BELIKE_NOTE:
				case Event.BELIKE_REPLY:
				case Event.USER_BEATT:
				case Event.NOTE_BECOMMENT:
				case Event.NOTE_NOPASS:
				case Event.GIFT_BEGIVE:
				case Event.REPORT_REPLY:
				case Event.ACOUNT_LOCK:
				case Event.ACOUNT_UNLOCK:
				case Event.NOTICE_ALL:
				case Event.NOTICE_SINGLE:
				case Event.USER_BEVIEW:
	                    intent.setClass(mContext, UserOtherSpace.class);
						intent.putExtra("data", event.getUserByAid());
						mContext.startActivity(intent);
					break;
				default:
					break;
				}
				
			}
		});
		v.tvDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The event leaves the list only in the success callback, followed by
				// notifyDataSetChanged; remove matches with equals, so it targets the Event
				// captured at bind time.
				AppService.getInstance(mContext).deleteEvent(event.getId(), new ServiceFinished<Result>() {
					@Override
					public void onSuccess(Result object) {
						super.onSuccess(object);
						 datas.getResults().remove(event);
						 notifyDataSetChanged();
					}
				});
			
			}
		});
		
		
		
		// Defaults to user B's head image and nickname; many cases below replace both with user
		// A's.
		NetImageTools.getInstance().setImage(v.imgIcon, R.drawable.ic_user,
				NetImageTools.getRealUrl(event.getUserByBid().getHeadImg()));
		
		// Set for every type before the switch; USER_BEATT and ACOUNT_LOCK then overwrite it.
		TextViewTool.setContent(mContext, v.tvTargetContent, event.getTargetContent());
		v.tvNickName.setText(event.getUserByBid().getNickname());
		
		// Reset on every bind because ACOUNT_UNLOCK hides this panel and the row may be reused.
		v.llTargetPanel.setVisibility(View.VISIBLE);
		// Cleared so that types which set no content line, such as the NOTICE types or the default
		// case, show an empty line instead of a recycled row's text.
		v.tvContent.setText(null);
		
		v.tvTime.setText(StringUtils.friendly_time(mContext, event.getTime()));
		// Each case sets the content line, often a string resource formatted with user A's
		// nickname, and several cases also switch the icon and nickname to user A.
		switch (event.getTargetType()) {
		case Event.LIKE_NOTE:
				v.tvContent.setText(mContext.getString(R.string.event_like, event.getUserByAid().getNickname()));
		
			break;
		case Event.BELIKE_NOTE:
			v.tvContent.setText(mContext.getString(R.string.event_belike, event.getUserByAid().getNickname()));
			NetImageTools.getInstance().setImage(v.imgIcon, R.drawable.ic_user,
					NetImageTools.getRealUrl(event.getUserByAid().getHeadImg()));
			v.tvNickName.setText(event.getUserByAid().getNickname());
			break;
		case Event.USER_ATT:
			v.tvContent.setText(mContext.getString(R.string.event_att, event.getUserByAid().getNickname()));
			break;
		case Event.USER_ATT_POSTNOTE:
			v.tvContent.setText(mContext.getString(R.string.event_att_post, event.getUserByAid().getNickname()));
			NetImageTools.getInstance().setImage(v.imgIcon, R.drawable.ic_user,
					NetImageTools.getRealUrl(event.getUserByAid().getHeadImg()));
			
			v.tvNickName.setText(event.getUserByAid().getNickname());
			break;
		case Event.USER_BEATT:
			v.tvContent.setText(mContext.getString(R.string.event_beatt, event.getUserByAid().getNickname()));
			v.tvNickName.setText(event.getUserByAid().getNickname());
			NetImageTools.getInstance().setImage(v.imgIcon, R.drawable.ic_user,
					NetImageTools.getRealUrl(event.getUserByAid().getHeadImg()));
			NetImageTools.getInstance().setImage(v.ivPic, R.drawable.ic_user,
					NetImageTools.getRealUrl(event.getUserByAid().getHeadImg()));
			// Replaces the target text with three lines: the nickname, then gender and type, then
			// city. A gender of "0" gives R.string.boy and any other value gives R.string.girl;
			// for nickname "Ann", gender "1", type "T" and city "C" the lines read "Ann", "<girl
			// string> T", "C".
			User user = event.getUserByAid();
			String strGender = user.getGender().equals("0")?mContext.getString(
					R.string.boy): mContext.getString(
							R.string.girl);
			v.tvTargetContent.setText(new StringBuilder().append(user.getNickname()).append("\n").append(strGender).append(" ").append(user.getType()).append("\n").append(user.getCity()).toString());
		
			break;
		case Event.NOTE_COMMENT:
			v.tvContent.setText(event.getEvenContent());
			break;
		case Event.NOTE_BECOMMENT:
			v.tvContent.setText(event.getEvenContent());
			v.tvNickName.setText(event.getUserByAid().getNickname());
			NetImageTools.getInstance().setImage(v.imgIcon, R.drawable.ic_user,
					NetImageTools.getRealUrl(event.getUserByAid().getHeadImg()));
			break;
		case Event.NOTE_NOPASS:
			v.tvContent.setText(mContext.getString(R.string.event_nopass));
			NetImageTools.getInstance().setImage(v.imgIcon, R.drawable.ic_user,
					NetImageTools.getRealUrl(event.getUserByAid().getHeadImg()));
			v.tvNickName.setText(event.getUserByAid().getNickname());
			break;
		case Event.GIFT_GIVE:
			v.tvContent.setText(mContext.getString(R.string.event_gift, event.getUserByAid().getNickname()));
			break;
		case Event.GIFT_BEGIVE:
			v.tvContent.setText(mContext.getString(R.string.event_begift, event.getUserByAid().getNickname()));
			NetImageTools.getInstance().setImage(v.imgIcon, R.drawable.ic_user,
					NetImageTools.getRealUrl(event.getUserByAid().getHeadImg()));
			v.tvNickName.setText(event.getUserByAid().getNickname());
			
			break;
		case Event.REPORT_POST:
			// The content is the formatted event_report string, then a colon, then the event's own
			// text.
			v.tvContent.setText(new StringBuilder().append(mContext.getString(R.string.event_report, event.getUserByAid().getNickname())).append(":").append(event.getEvenContent()).toString());
			NetImageTools.getInstance().setImage(v.imgIcon, R.drawable.ic_user,
					NetImageTools.getRealUrl(event.getUserByBid().getHeadImg()));
			
			
			break;
		case Event.REPORT_REPLY:
			v.tvNickName.setText(event.getUserByAid().getNickname());
			NetImageTools.getInstance().setImage(v.imgIcon, R.drawable.ic_user,
					NetImageTools.getRealUrl(event.getUserByAid().getHeadImg()));
			v.tvContent.setText(event.getEvenContent());
			
			break;
			
		case Event.ACOUNT_LOCK:
			// Hides the picture for this bind only; the URL check at the top decides its
			// visibility again on the next bind.
			v.ivPic.setVisibility(View.GONE);
			v.tvContent.setText(mContext.getString(R.string.event_lock,event.getEvenContent()));
			NetImageTools.getInstance().setImage(v.imgIcon, R.drawable.ic_user,
					NetImageTools.getRealUrl(event.getUserByAid().getHeadImg()));
			v.tvNickName.setText(event.getUserByAid().getNickname());
			// Overwrites the target text set before the switch with event_unlock formatted with
			// the target content.
			v.tvTargetContent.setText(mContext.getString(R.string.event_unlock,event.getTargetContent()));
			
			break;
			
		case Event.ACOUNT_UNLOCK:
			// Hides the whole target panel; the reset above makes it visible again for the next bind.
			v.llTargetPanel.setVisibility(View.GONE);
			v.tvContent.setText(mContext.getString(R.string.event_unlock_tip));
			NetImageTools.getInstance().setImage(v.imgIcon, R.drawable.ic_user,
					NetImageTools.getRealUrl(event.getUserByAid().getHeadImg()));
			v.tvNickName.setText(event.getUserByAid().getNickname());
			break;
		case Event.NOTICE_ALL:
		case Event.NOTICE_SINGLE:
			NetImageTools.getInstance().setImage(v.imgIcon, R.drawable.ic_user,
					NetImageTools.getRealUrl(event.getUserByAid().getHeadImg()));
			v.tvNickName.setText(event.getUserByAid().getNickname());
			break;
			
		case Event.SHIELDING_POST:
			v.tvContent.setText(mContext.getString(R.string.event_block, event.getUserByAid().getNickname()));
			
			break;
		case Event.SHIELDING_DELETE:
			v.tvContent.setText(mContext.getString(R.string.event_unblock, event.getUserByAid().getNickname()));
			
			break;
		// Unknown type codes keep the defaults: user B's icon and nickname, the target text, and
		// an empty content line.
		default:
			break;
		
		}

		return convertView;
	}

	

	/**
	 * Empties the results list without notifying the view; call notifyDataSetChanged afterwards.
	 */
	public void clear() {
		datas.getResults().clear();
	}
	
	/**
	 * Row clicks depend on the type code: note types fetch the note before opening it, GIFT_BEGIVE opens
	 * the B user's own space, and the rest open the A user's profile.
	 */
	public void setSimpleOnItemClickListener(AbsListView listView) {

		// Reads the event through the AdapterView's getItemAtPosition, so the reported position is
		// resolved by the list's own adapter instead of being used as an index into datas.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				final Event event = (Event) adapter.getItemAtPosition(position);
				final Intent intent = new Intent();
				
				 AppService service = AppService.getInstance(mContext);
				
				switch (event.getTargetType()) {
				case Event.LIKE_NOTE:
				case Event.BELIKE_NOTE:
				case Event.USER_ATT_POSTNOTE:
				case Event.NOTE_COMMENT:
				case Event.NOTE_BECOMMENT:
				case Event.NOTE_NOPASS:
					// Note types load the note by target id asynchronously and start
					// NoteDetailActivity only in the success callback, passing the loaded results
					// as "data"; the final Intent is shared with that callback.
					service.getNote(event.getTargetId(),new ServiceFinished<NoteResult>() {

							@Override
							public void onSuccess(NoteResult object) {
								super.onSuccess(object);
								intent.setClass(mContext, NoteDetailActivity.class);
								intent.putExtra("data", object.getResults());
						        mContext.startActivity(intent);								
							}							
						});
					break;
				case Event.BELIKE_USER:
				case Event.BELIKE_REPLY:
				case Event.USER_ATT:
				case Event.USER_BEATT:
				case Event.GIFT_GIVE:
				case Event.REPORT_POST:
				case Event.REPORT_REPLY:
				case Event.SHIELDING_POST:
				case Event.SHIELDING_DELETE:
				case Event.USER_VIEW:
				case Event.USER_BEVIEW:
					intent.setClass(mContext, UserOtherSpace.class);
					intent.putExtra("data", event.getUserByAid());
					mContext.startActivity(intent);
					break;
				case Event.GIFT_BEGIVE:
					intent.setClass(mContext, UserMySpace.class);
					intent.putExtra("data", event.getUserByBid());
					mContext.startActivity(intent);
					break;
				// LIKE_REPLY, ACOUNT_LOCK, ACOUNT_UNLOCK and both NOTICE types are absent from
				// this switch, so tapping those rows does nothing.
				default:
					break;
				}
			}
		});
	}

	/**
	 * Holds one row's child views, found once at inflation and reused on every bind through the
	 * row's tag.
	 */
	class ViewHolder {
		LinearLayout  llTargetPanel;
		TextView tvNickName;
		ImageView imgIcon;
		TextView tvTime;
		TextView tvContent;
		TextView tvDelete;
		TextView tvTargetContent;
		
		ImageView ivPic;
		
	}

}
