/*
 * Backs a chat message list with a linked list of Chat items, choosing for each message a sent or
 * received row layout by comparing the sender id with the current user id from Config. Each row is
 * filled with the sender's avatar, a friendly time and either text or a media image picked by the
 * content type code. setSimpleListener attaches an item click handler that opens the matching
 * viewer for text, pictures, web links, locations or video. The add, remove and clear methods
 * change the shared list and call notifyDataSetChanged so the list redraws.
 */
package com.solnelix.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quariro.mooding.R;
import com.epoching.zf.voice.AudioPlayer;
import com.solnelix.android.APIs;
import com.solnelix.android.Config;
import com.solnelix.android.entity.Chat;
import com.solnelix.android.ui.UserMySpace;
import com.solnelix.android.ui.UserOtherSpace;
import com.solnelix.android.ui.WordsActivity;
import com.solnelix.android.utils.DensityUtil;
import com.solnelix.android.utils.NetImageTools;
import com.solnelix.android.utils.StringUtils;
import com.solnelix.android.utils.TextViewTool;
import com.solnelix.android.utils.UIHelper;

import java.util.LinkedList;
import java.util.List;

/**
 * listview适配器
 * 
 * 
 */
public class ChatAdapter extends BaseAdapter {
	/**
	 * Used for inflating rows, reading Config and starting activities; the no-argument constructor
	 * leaves it null, yet getView and every click handler read it.
	 */
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	/**
	 * The list constructor stores the caller's list itself, so later changes made through either
	 * reference are seen by both.
	 */
	private LinkedList<Chat> datas = new LinkedList<Chat>();
	public final static String ChatType_Letter = "letter";
	public final static String ChatType_Chat = "chat";
	/**
	 * Only the value ChatType_Chat changes rendering, by hiding avatars in getView; null or any
	 * other value keeps them.
	 */
	private String chatType;

	public ChatAdapter() {
		super();
	}

	public ChatAdapter(Context context) {
		super();
		this.mContext = context;
		this.mLayoutInflater = LayoutInflater.from(context);
	}

	public ChatAdapter(Context context, LinkedList<Chat> list) {
		super();
		this.mContext = context;
		this.mLayoutInflater = LayoutInflater.from(context);
		this.datas = list;
	}

	public String getChatType() {
		return chatType;
	}

	public void setChatType(String chatType) {
		this.chatType = chatType;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Chat getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public Context getmContext() {
		return mContext;
	}

	public void setSimpleListener(AbsListView absListView) {
		absListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Chat topic = (Chat) parent.getItemAtPosition(position);
				// Content type "0" is plain text, handed to WordsActivity under the "data" extra.
				if ("0".equals(topic.getContentType())) {
					Intent intent = new Intent(ChatAdapter.this.mContext, WordsActivity.class);
					intent.putExtra("data", (topic.getContent()));
					ChatAdapter.this.mContext.startActivity(intent);
				} else if ("1".equals(topic.getContentType())) {
					// A one-element array with start index 0 makes the picture viewer open on this
					// single image.
					String[] str = { NetImageTools.getRealUrl(topic.getContent()) };
					UIHelper.toPictureShow(ChatAdapter.this.mContext, str, 0);
				} else if ("4".equals(topic.getContentType())) {
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					// FLAG_ACTIVITY_NEW_TASK lets startActivity run even when mContext is not an
					// Activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Uri content_url = Uri.parse(topic.getContent());
					// Only http or https links reach the browser; for example a "file:" link or a
					// string with no scheme fails the check and the click does nothing.
					if (!isWebUri(content_url)) {
						return;
					}
					intent.setData(content_url);
					mContext.startActivity(intent);
				} else if ("5".equals(topic.getContentType())) {
					// The content is placed after "geo:" as the coordinates and the sender's
					// nickname becomes the query label, so the content must already be in the form
					// a geo URI expects.
					Uri mUri = Uri.parse("geo:" + topic.getContent() + "?q="
							+ topic.getUserByUserOneId().getNickname());
					Intent mIntent = new Intent("android.intent.action.VIEW", mUri);
					mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(mIntent);
				} else if ("3".equals(topic.getContentType())) {
					Intent intent = new Intent("android.intent.action.VIEW");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(Uri.parse(NetImageTools.getRealUrl(topic.getContent())),
							"video/*");
					mContext.startActivity(intent);
				} else if ("2".equals(topic.getContentType())) {
				}
			}
		});
	}

	/**
	 * The scheme is compared ignoring case, and a null scheme from a relative string returns
	 * false.
	 */
	private static boolean isWebUri(Uri uri) {
		String scheme = uri.getScheme();
		return scheme != null
				&& ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new holder is built on every call and is not kept as the view's tag.
		ViewHolder v = new ViewHolder();
		final Chat topic = datas.get(position);
		// sent and received messages use different layouts, so always inflate
		if (topic.getUserByUserOneId().getId()
				.equals(Config.getAppConfig(mContext).getUserId())) {
			// When the sender id equals the logged-in user id the message is the user's own and
			// gets the item_chat_to layout; otherwise item_chat_from.
			convertView = mLayoutInflater.inflate(R.layout.item_chat_to, null);
		} else {
			convertView = mLayoutInflater.inflate(R.layout.item_chat_from, null);
		}
		v.imgIcon = (ImageView) convertView.findViewById(R.id.usericon);
		v.imgPic = (ImageView) convertView.findViewById(R.id.image);
		if (chatType != null && ChatType_Chat.equals(chatType))
			v.imgIcon.setVisibility(View.GONE);
		v.tvDate = (TextView) convertView.findViewById(R.id.date);
		v.tvContent = ((TextView) convertView.findViewById(R.id.content));
		// The avatar is requested as a 48dp square converted to pixels for this screen's density.
		NetImageTools.getInstance().setImage(
				v.imgIcon,
				R.drawable.ic_user,
				NetImageTools.getRealUrl(topic.getUserByUserOneId().getHeadImg(1,
						DensityUtil.dip2px(mContext, 48), DensityUtil.dip2px(mContext, 48), 60,
						null, 1)));
		v.imgIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping an avatar opens the user's own space for their own messages, otherwise
				// the other user's space with the User passed as "data".
				if (topic.getUserByUserOneId().getId()
						.equals(Config.getAppConfig(mContext).getUserId())) {
					mContext.startActivity(new Intent(mContext, UserMySpace.class));
				} else {
					Intent intent = new Intent(mContext, UserOtherSpace.class);
					intent.putExtra("data", topic.getUserByUserOneId());
					mContext.startActivity(intent);
				}
			}
		});
		v.tvDate.setText(StringUtils.friendly_time(mContext, topic.getTime()));
		// 判断消息类型进行显示
		// 0 文字 1图片 2语音 3视频 4文件 5位置

		if ("0".equals(topic.getContentType()) || topic.getContentType() == null) {
			v.tvContent.setVisibility(View.VISIBLE);
			v.imgPic.setVisibility(View.GONE);
			TextViewTool.setContent(mContext, v.tvContent, topic.getContent());
		} else {
			// Every non-text type shows imgPic instead of tvContent; a type code matching no
			// branch keeps the layout's default image.
			v.tvContent.setVisibility(View.GONE);
			v.imgPic.setVisibility(View.VISIBLE);
			if ("1".equals(topic.getContentType())) {
				NetImageTools.getInstance().setImage(v.imgPic, R.drawable.qz_icon_default_photo,
						NetImageTools.getRealUrl(topic.getContent()));
			} else if ("4".equals(topic.getContentType())) {
				v.imgPic.setImageResource(R.drawable.ic_file);
			} else if ("5".equals(topic.getContentType())) {
				// Location rows show a static map image whose URL is built from the message
				// content.
				NetImageTools.getInstance().setImage(v.imgPic, R.drawable.qz_icon_default_photo,
						APIs.getStaticMapUrl(topic.getContent()));
			} else if ("3".equals(topic.getContentType())) {
				v.imgPic.setImageResource(R.drawable.ic_action_av_play_over_video);
			} else if ("2".equals(topic.getContentType())) {
				v.imgPic.setImageResource(R.anim.anim_voice);
				// The cast relies on anim_voice being an animation drawable; the tap starts it and
				// the playback-stopped callback stops it.
				final AnimationDrawable ad = (AnimationDrawable) v.imgPic.getDrawable();
				v.imgPic.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ad.start();
						// The listener is registered before play starts so the stop callback can
						// reach this row's animation.
						AudioPlayer.setmAudioPlayListener(new AudioPlayer.AudioPlayListener() {

							@Override
							public void onPlayStart() {
							}

							@Override
							public void onPlaying(int process) {
							}

							@Override
							public void onPlayStoped() {
								ad.stop();
							}
						});
						AudioPlayer.play(mContext, topic.getContent());
					}
				});
			}
		}
		return convertView;
	}

	public void clear() {
		datas.clear();
		notifyDataSetChanged();
	}

	public void addFirst(List<Chat> items) {
		// Each item is pushed onto the head in turn, so adding [a, b, c] puts c, b, a ahead of the
		// existing messages.
		for (Chat topic : items) {
			datas.addFirst(topic);
		}
		notifyDataSetChanged();
	}

	public void addFirst(Chat topic) {
		datas.addFirst(topic);
		notifyDataSetChanged();
	}

	public void addLast(Chat topic) {
		datas.add(topic);
		notifyDataSetChanged();
	}

	public void addLast(List<Chat> items) {
		datas.addAll(items);
		notifyDataSetChanged();
	}

	public void removeItem(Chat topic) {
		// Removal uses Chat equality and removes only the first match.
		datas.remove(topic);
		notifyDataSetChanged();
	}

	class ViewHolder {
		TextView tvDate;
		ImageView imgIcon;
		TextView tvContent;
		ImageView imgPic;
	}
}
