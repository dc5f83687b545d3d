/*
 * Binds a list of notes to feed rows, inserting a promotion row at positions 10, 20, 30 and so on,
 * and wires each row's controls to network calls and other screens. getView reuses inflated rows
 * through a ViewHolder and resets every view it touches, because rows are recycled. It then
 * branches on the note type: "00" rows show no author, "3" rows show only the part of the content
 * before "||", and other rows show the author, comments and a reply panel. Like state, fetched
 * comments, expansion and reply counts are cached on each Note, so they survive when a row is
 * rebound. showPopup and the listeners installed by setSimpleListener offer share, copy,
 * translate, report, comments, message and delete actions, and a successful delete removes the
 * note and calls notifyDataSetChanged.
 */
package com.solnelix.android.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.PopupMenu;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.quariro.mooding.R;
import com.google.ads.AdView;
import com.solnelix.android.Config;
import com.solnelix.android.Language;
import com.solnelix.android.entity.Comment;
import com.solnelix.android.entity.CommentResultList;
import com.solnelix.android.entity.Note;
import com.solnelix.android.entity.NoteResultList;
import com.solnelix.android.entity.PointrecordResult;
import com.solnelix.android.entity.Result;
import com.solnelix.android.service.tong.AppService;
import com.solnelix.android.service.tong.ServiceFinished;
import com.solnelix.android.ui.Letter;
import com.solnelix.android.ui.NoteDetailActivity;
import com.solnelix.android.ui.NoteLikeUserActivity;
import com.solnelix.android.ui.NoteTagActivity;
import com.solnelix.android.ui.PointToast;
import com.solnelix.android.ui.PostCommentsActivity;
import com.solnelix.android.ui.PubAdActivity;
import com.solnelix.android.ui.UserMySpace;
import com.solnelix.android.ui.UserOtherSpace;
import com.solnelix.android.ui.WebClient;
import com.solnelix.android.utils.DensityUtil;
import com.solnelix.android.utils.NetImageTools;
import com.solnelix.android.utils.StringUtils;
import com.solnelix.android.utils.TextViewTool;
import com.solnelix.android.utils.UIHelper;
import com.solnelix.android.net.RestApi;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NoteAdapter extends BaseAdapter {

	/**
	 * Static hand-off shared by every adapter instance. When getView binds a normal note whose id
	 * matches the note of element 0, it moves that comment to the front of the note's temporary
	 * comments, adds one to the reply count, expands the panel and empties this list. Only element
	 * 0 is ever checked.
	 */
	public static List<Comment> postComment = new ArrayList<Comment>();
	/**
	 * Must be an Activity, not just a Context, because the comments menu action calls
	 * startActivityForResult and overridePendingTransition on it.
	 */
	private Activity mContext;
	private LayoutInflater mLayoutInflater;
	/**
	 * Request code passed to startActivityForResult when opening the comments screen, so the host
	 * Activity can recognise that result in onActivityResult.
	 */
	public static final int RE_COMMENT = 999;
	/**
	 * Holds the raw notes only. Promotion rows are not stored here; they are worked out from the
	 * list position in getCount and getView.
	 */
	private NoteResultList datas;

	/**
	 * Leaves the context, inflater and data list all null. Only the Activity constructor prepares
	 * the adapter for getCount and getView.
	 */
	public NoteAdapter(){
		
	}
	
	public static interface CommentListener {
		public void onCommentClick(String commentText, int position);
	}

	/**
	 * Starts with an empty NoteResultList, so getCount returns 0 until addItems or setDatas
	 * supplies notes.
	 */
	public NoteAdapter(Activity context) {
		super();
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
		datas = new NoteResultList();
	}

	/**
	 * Appends to the live list without notifying the view. The caller must call
	 * notifyDataSetChanged for the new rows to appear.
	 */
	public void addItems(List<Note> dataList) {
		datas.getResults().addAll(dataList);
	}

	@Override
	public int getCount() {
		// Adds one promotion slot per nine notes after the first two, using integer division that
		// truncates toward zero. For 20 notes: 20 + 18/9 = 22 rows. For 1 note: 1 + (-1)/9 = 1.
		// For 0 notes: 0 + (-2)/9 = 0.
		return datas.getResults().size() + (datas.getResults().size() - 2) / 9;
	}

	@Override
	public Note getItem(int position) {
		// Indexes the raw note list, not the list position. getView converts a position with
		// position - (position - 1) / 10 before calling this.
		return datas.getResults().get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns the row position itself, which includes promotion slots, not a note id.
		return position;
	}
	
	public void remove(int pos){
		// Removes by index into the raw note list and does not notify the view.
		datas.getResults().remove(pos);
	}
	
	/**
	 * Caches the child views of one inflated row so a recycled row skips findViewById. It is
	 * stored as the row's tag.
	 */
	class ViewHolder {

		LinearLayout userinfopanel;
		LinearLayout tvCommentpanle;
		LinearLayout comment_do;
		ImageView imgIcon, imgVip;
		TextView tvName, tvContent, tvDate, tvviewNum, tvReplynum, tvLikeNum,
				tvType;
		LinearLayout adpanel;
		View etComment;
		ImageButton cbLike, cbOpera;
		ImageView imPicture;
		LinearLayout tags;
		AdView adView;
		ProgressBar pbLoading;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder v;

		// Inflates a row only when the list has none to recycle. Otherwise the cached holder is
		// reused, which is why every branch below resets visibility and listeners.
		if (convertView == null) {
			v = new ViewHolder();

			convertView = mLayoutInflater.inflate(R.layout.t_item_note, null);

			v.imgIcon = (ImageView) convertView.findViewById(R.id.icon);
			v.tvName = (TextView) convertView.findViewById(R.id.name);
			v.tvReplynum= (TextView) convertView.findViewById(R.id.replynum);
			v.tvContent = (TextView) convertView.findViewById(R.id.content);
			v.etComment = (View) convertView.findViewById(R.id.comment);
			v.tvDate = (TextView) convertView.findViewById(R.id.date);
			v.tvCommentpanle = (LinearLayout) convertView.findViewById(R.id.commentpanle);
			v.comment_do = (LinearLayout) convertView.findViewById(R.id.comment_do);
			v.tags = (LinearLayout) convertView.findViewById(R.id.tags);
			v.userinfopanel = (LinearLayout) convertView.findViewById(R.id.userinfopanel);
			v.tvLikeNum = (TextView) convertView.findViewById(R.id.likeNum);
			v.cbLike = (ImageButton) convertView.findViewById(R.id.like);
			v.tvviewNum = (TextView) convertView.findViewById(R.id.viewNum);
			v.imPicture = (ImageView) convertView.findViewById(R.id.image);
			v.adpanel = (LinearLayout) convertView.findViewById(R.id.adpanle);
			v.tvType = (TextView) convertView.findViewById(R.id.type);
			v.adView = (AdView) convertView.findViewById(R.id.adView);
			v.cbOpera = (ImageButton) convertView.findViewById(R.id.opare);
			v.imgVip = (ImageView) convertView.findViewById(R.id.vip);
			v.pbLoading = (ProgressBar) convertView.findViewById(R.id.loading_pb_loading);

			// The holder is stored on the row so a later getView for the same recycled view can
			// fetch it with getTag.
			convertView.setTag(v);
		} else {
			v = (ViewHolder) convertView.getTag();
		}

		// Hidden on every bind because a recycled row may still show the spinner from a reply
		// fetch started on another note.
		v.pbLoading.setVisibility(View.GONE);
		
		// Positions 10, 20, 30 and so on become promotion rows. Position 0, and positions 1 to 5
		// (none a multiple of ten), always show notes.
		if (position > 5 && position % 10 == 0) {

			v.tvName.setText(mContext.getString(R.string.promotion));
			v.imgIcon.setImageResource(R.drawable.ic_launcher);
			// Clears listeners left over from a note previously bound to this recycled row, so
			// tapping the promotion row does nothing.
			v.imPicture.setOnClickListener(null);
			v.imgIcon.setOnClickListener(null);

			v.adView.setVisibility(View.VISIBLE);
			v.imPicture.setVisibility(View.GONE);
			v.tags.setVisibility(View.GONE);
			v.comment_do.setVisibility(View.GONE);
			v.tvContent.setVisibility(View.GONE);
			v.tvType.setVisibility(View.GONE);
			v.tvCommentpanle.setVisibility(View.GONE);

		} else {

			// Restores the views the promotion branch hid, in case this row was last used as a
			// promotion row.
			v.tags.setVisibility(View.VISIBLE);
			v.comment_do.setVisibility(View.VISIBLE);
			v.adView.setVisibility(View.GONE);
			v.imPicture.setVisibility(View.VISIBLE);
			v.tvContent.setVisibility(View.VISIBLE);
			v.tvType.setVisibility(View.VISIBLE);
			v.cbOpera.setVisibility(View.VISIBLE);
			v.tvCommentpanle.setVisibility(View.GONE);
			
			// Skips one promotion slot per ten positions. Position 9 gives note 9, position 11
			// gives 11 - 1 = note 10, and position 21 gives 21 - 2 = note 19. The note's type must
			// be non-null, since equals is called on it.
			final Note note = getItem(position - (position - 1) / 10);

			// Type "00" shows no name and a fixed anonymous icon, and disables the avatar,
			// like-count and comment click actions.
			if(note.getType().equals("00")){
				//匿名信
				v.tvName.setText(null);
				v.imgIcon.setOnClickListener(null);
				v.imgIcon.setImageResource(R.drawable.img_niming);
				TextViewTool.setContent(mContext, v.tvContent, note.getContent());
				v.tvLikeNum.setText(note.getLikeNum() + "");
				v.tvReplynum.setText(note.getReplyNum() + "");
				v.tvDate.setText(StringUtils.friendly_time(mContext, note.getTime()));
				// The click count is concatenated with the localized "viewed" string. The same
				// pattern is used in every branch.
				v.tvviewNum.setText(note.getClickNum() + mContext.getResources().getString(R.string.viewed));
				v.tvLikeNum.setOnClickListener(null);
				v.imPicture.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String[] subs={NetImageTools.getRealUrl(note.getPicture())};
						UIHelper.toPictureShow(mContext, subs, false);
					}
				});
				v.etComment.setOnClickListener(null);
				
			}else if(!note.getType().equals("3")){
				//帖子
				if (postComment.size() > 0) {
					// Consumes the pending comment only when this note is the one it was posted
					// to. Otherwise the list is left for the row that shows that note.
					if (note.getId().equals(postComment.get(0).getNote().getId())) {
						note.getCommentsTemp().addFirst(postComment.get(0));
						note.setReplyNum(note.getReplyNum() + 1);
						note.setCommentExpand(true);
						postComment.clear();
					}
				}
				
				// Shows the author's type text. Its colour is applied later by setTypeColor for
				// every note type.
				v.tvType.setText(note.getUser().getType());
				v.tvName.setText(note.getUser().getNickname());	
				//头像
				String iconUrl = NetImageTools.getRealUrl(note.getUser().getHeadImg(
						1, DensityUtil.dip2px(mContext, 36), DensityUtil.dip2px(mContext, 36), 60, null, 1));
				// Loads the avatar sized to 36dp in pixels, showing ic_user until it arrives. The
				// finish callback does nothing.
				NetImageTools.getInstance().setImage(v.imgIcon, R.drawable.ic_user, iconUrl, new NetImageTools.OnImageLoardFinished() {
					@Override
					public void onFinished(String url, View imageview, Bitmap bm) {
					}
				});
				// Opens the user's own space when the author id equals the logged-in user id, and
				// otherwise opens the other user's space with the author passed as "data".
				v.imgIcon.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(note.getUser().getId().equals(Config.getAppConfig(mContext).getUserId())){
							mContext.startActivity(new Intent(mContext, UserMySpace.class));
						}else{
							Intent intent = new Intent(mContext, UserOtherSpace.class);
							intent.putExtra("data", note.getUser());
							mContext.startActivity(intent);
						}
					}
				});
				TextViewTool.setContent(mContext, v.tvContent, note.getContent());
				v.tvLikeNum.setText(note.getLikeNum() + "");
				v.tvReplynum.setText(note.getReplyNum() + "");
				v.tvDate.setText(StringUtils.friendly_time(mContext, note.getTime()));
				v.tvviewNum.setText(note.getClickNum() + mContext.getResources().getString(R.string.viewed));
				// Tapping the like count opens the list of users who liked this note, keyed by the
				// note id.
				v.tvLikeNum.setOnClickListener(new View.OnClickListener() {
				
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, NoteLikeUserActivity.class);
						intent.putExtra("targetId", note.getId());
						intent.putExtra("title", note.getUser().getNickname());
						mContext.startActivity(intent);
						
					}
				});
				// Opens the full picture in a single-item viewer. A row with no picture hides this
				// view further down.
				v.imPicture.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String[] subs={NetImageTools.getRealUrl(note.getPicture())};
						UIHelper.toPictureShow(mContext, subs, false);
					}
				});
				
				//评论
				LinearLayout panel = v.tvCommentpanle;
				// Expansion is read from the Note, not from the row, so a recycled row shows the
				// correct panel state for whichever note it now holds.
				if(note.isCommentExpand()){
					v.tvCommentpanle.setVisibility(View.VISIBLE);
				}
				else{
					v.tvCommentpanle.setVisibility(View.GONE);
				}
				
				// Opens view_post_comment as a dialog anchored to the bottom of the window, using
				// the custom dialog theme.
				v.etComment.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final View cm = mLayoutInflater.inflate(R.layout.view_post_comment, null);
						final AlertDialog mAlertDialog = new AlertDialog.Builder(new ContextThemeWrapper(mContext, R.style.AlertDialogCustom)).setView(cm).create();
						mAlertDialog.getWindow().setGravity(Gravity.BOTTOM);
						mAlertDialog.show();
					}
				});
				// Rebuilds the comment panel from scratch on each bind, so comments from a note
				// previously shown in this recycled row do not remain.
				panel.removeAllViews();
				// Each cached comment gets its own inflated view with content, friendly time and a
				// clickable avatar.
				for(final Comment comment : note.getCommentsTemp()){
					//初始化单个评论
					LinearLayout commentView = (LinearLayout)LayoutInflater.from(mContext).inflate(R.layout.view_comment, null);
					TextView content = (TextView)commentView.findViewById(R.id.content);
					TextViewTool.setContent(mContext, content, comment.getContent());
					
					TextView date = (TextView)commentView.findViewById(R.id.date);
					date.setText(StringUtils.friendly_time(mContext, comment.getTime()));
					
					//评论头像设置
					ImageView imageView = (ImageView)commentView.findViewById(R.id.usericon);
					// Each comment avatar is loaded at its default size, showing ic_user until it
					// arrives.
					NetImageTools.getInstance().setImage(imageView, R.drawable.ic_user, NetImageTools.getRealUrl(comment.getUser().getHeadImg()));
					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							//根据已有Comment对象索引出用户id
							if(comment.getUser().getId().equals(Config.getAppConfig(mContext).getUserId())){
								mContext.startActivity(new Intent(mContext, UserMySpace.class));
							}else{
								Intent intent = new Intent(mContext, UserOtherSpace.class);
								intent.putExtra("data", comment.getUser());
								mContext.startActivity(intent);
							}
						}
					});
					panel.addView(commentView);
				}
				// The new-comment entry is always the last child of the panel. Tapping it opens
				// the bottom comment dialog for this note.
				EditText btn = (EditText)mLayoutInflater.inflate(R.layout.view_comment_new, null);
				panel.addView(btn);
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showPostComment(note);
						
					}
				});
			}else{
				//如果是广告
				v.cbOpera.setVisibility(View.GONE);
				// Type "3" rows hide the overflow button and disable the avatar, like-count,
				// picture and comment clicks.
				v.imgIcon.setOnClickListener(null);
				v.tvName.setText(note.getUser().getNickname());
				String iconUrl = NetImageTools.getRealUrl(	note.getUser().getHeadImg(1,
								DensityUtil.dip2px(mContext, 36),
								DensityUtil.dip2px(mContext, 36),
								60, null,1));
				NetImageTools.getInstance().setImage(v.imgIcon, R.drawable.ic_user, iconUrl, new NetImageTools.OnImageLoardFinished() {
					@Override
					public void onFinished(String url, View imageview, Bitmap bm) {
					}
				});
				// Shows a fixed "?" in place of a user type for this note type.
				v.tvType.setText("?");
				v.tvLikeNum.setOnClickListener(null);
				v.imPicture.setOnClickListener(null);
				v.etComment.setOnClickListener(null);
				v.tvviewNum.setText(note.getClickNum() + mContext.getResources().getString(R.string.viewed));
				try {
					// The content is split on the literal "||". Only the part before the first
					// separator is shown, and if that fails the whole content is shown instead.
					String[] contentAndUrl = note.getContent().split("\\|\\|");
					TextViewTool.setContent(mContext, v.tvContent, contentAndUrl[0]);
				} catch (Exception e) {
					TextViewTool.setContent(mContext, v.tvContent, note.getContent());
					e.printStackTrace();
				}
			}

			// Every non-promotion row gets the overflow menu listener. For type "3" the button is
			// hidden, so it cannot be tapped.
			v.cbOpera.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showPopup(v, note);
				}
			});
			
			//VIP
			if ("2".equals(note.getUser().getVip())) {
				// VIP level "2" shows the svip badge and "0" shows the vip badge. Any other value,
				// including null, hides the badge.
				v.imgVip.setVisibility(View.VISIBLE);
				v.imgVip.setImageResource(R.drawable.svip_s);
			} else if ("0".equals(note.getUser().getVip())) {
				v.imgVip.setVisibility(View.VISIBLE);
				v.imgVip.setImageResource(R.drawable.vip_s);
			} else {
				v.imgVip.setVisibility(View.GONE);
			}
			
			// Colours the type label from the user object for every note type, so note.getUser()
			// must be non-null even for anonymous notes.
			note.getUser().setTypeColor(v.tvType, mContext);
			
			// The picture is requested through getPicture(30), with a default photo placeholder,
			// while the full-size URL is used only when the picture is tapped.
			if(note.getPicture() != null){
				v.imPicture.setVisibility(View.VISIBLE);
				NetImageTools.getInstance().setImage(v.imPicture, R.drawable.qz_icon_default_photo, NetImageTools.getRealUrl(note.getPicture(30)), new NetImageTools.OnImageLoardFinished() {
					@Override
					public void onFinished(String url, View imageView, Bitmap bm) {
					}
				});
			}else{
				v.imPicture.setVisibility(View.GONE);
			}
			
			//设置喜欢
			if(note.getType().equals("3")){
				// Type "3" rows have no like control. All other types show the like button and
				// count.
				v.cbLike.setVisibility(View.GONE);
				v.tvLikeNum.setVisibility(View.GONE);
			}else{
				v.cbLike.setVisibility(View.VISIBLE);
				v.tvLikeNum.setVisibility(View.VISIBLE);
				// Captured as finals so the click and network callbacks keep these exact views
				// even after the holder is reused.
				final ImageButton cb = v.cbLike;
				final TextView tvLike = v.tvLikeNum;
				// Tags the button with the note it was bound for, so the isLiked callback can tell
				// whether the row still shows that note.
				cb.setTag(note);
				cb.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Disabled while a request is in flight to block repeated taps. It is
						// re-enabled only when the server reports success.
						cb.setEnabled(false);
						if(note.isLike()){
							//delete
							new AQuery(mContext).ajax(RestApi.getUrl("deleteLike?userId=") + Config.getAppConfig(mContext).getUserId() + "&targetId=" + note.getId()+"&type=note",
									String.class, new AjaxCallback<String>(){
								@Override
								public void callback(String url, String object,AjaxStatus status) {
									super.callback(url, object, status);
									// A null body means the request produced no response text, so
									// nothing changes and the button stays disabled.
									if (object == null)
										return;
									try {
										JSONObject object2 = new JSONObject(object);
										// On success, unliking lowers the cached count by one and
										// switches to the grey icon. Both the Note and the
										// captured views are updated.
										if(object2.getBoolean("success")){
											cb.setImageResource(R.drawable.ic_card_like_grey);
											note.setLikeNum(note.getLikeNum() - 1);
											note.setLike(false);
											cb.setEnabled(true);
											tvLike.setText(note.getLikeNum() + "");
										}
									} catch (JSONException e) {
										e.printStackTrace();
										
									}
								}
							});
						}else{
							//add
							new AQuery(mContext).ajax(RestApi.getUrl("addLike?userId=") + Config.getAppConfig(mContext).getUserId() + "&targetId=" + note.getId()+"&type=note",
									String.class, new AjaxCallback<String>(){
								@Override
								public void callback(String url, String object,AjaxStatus status) {
									super.callback(url, object, status);
									if (object == null)
										return;
									try {
										JSONObject object2 = new JSONObject(object);
										// On success, liking switches to the liked icon and adds
										// one to the cached count shown in the captured text view.
										if(object2.getBoolean("success")){
											cb.setImageResource(R.drawable.ic_card_liked);
											note.setLike(true);
											note.setLikeNum(note.getLikeNum() + 1);
											cb.setEnabled(true);
											tvLike.setText(note.getLikeNum() + "");
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
						}	
					}
				});
			
				// The liked state is asked from the server only once per Note. Later binds use the
				// cached isLike flag instead.
				if(!note.isHasReqeustLike()){
					cb.setEnabled(false);
				//发送请求得到点了喜欢还是没喜欢
					new AQuery(mContext).ajax(RestApi.getUrl("isLiked?userId=") + Config.getAppConfig(mContext).getUserId() + "&targetId=" + note.getId(),
							String.class, new AjaxCallback<String>(){
						@Override
						public void callback(String url, String object,AjaxStatus status) {
							super.callback(url, object, status);
							if (object == null)
								return;
							// the row now shows another note
							if (cb.getTag() != note) {
								return;
							}
							try {
								JSONObject object2 = new JSONObject(object);
								// Here the server's boolean "results" field holds the liked state,
								// while the add and delete calls use "success".
								if(object2.getBoolean("results")){
									cb.setImageResource(R.drawable.ic_card_liked);
									note.setLike(true);
								}else{
									cb.setImageResource(R.drawable.ic_card_like_grey);
									note.setLike(false);
								}
								cb.setEnabled(true);
								// Marked as fetched only after a successful parse, so a null or
								// malformed response leads to another query on the next bind.
								note.setHasReqeustLike(true);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				}else{
					// Uses the cached state and re-enables the button, because the row may have
					// been disabled while bound to another note.
					if(note.isLike()){
						cb.setImageResource(R.drawable.ic_card_liked);
						cb.setEnabled(true);
					}else{
						cb.setImageResource(R.drawable.ic_card_like_grey);
						cb.setEnabled(true);
					}
				}
			}
			
			//标签、城市选择
			if(!note.getType().equals("3")){
				//不是广告
				v.tags.setVisibility(View.VISIBLE);
				v.tvDate.setVisibility(View.VISIBLE);
				// Cleared first because the recycled row may still hold chips from another note.
				v.tags.removeAllViews();
				//城市
				ImageView imageView = new ImageView(mContext);
				// The first chip is a label icon followed by the author's city.
				imageView.setImageResource(R.drawable.ic_collections_labels);
				v.tags.addView(imageView);
				TextView tvCity = new TextView(mContext);
				// A null or whitespace-only city shows the "not set" string instead.
				if (note.getUser().getCity() != null && !"".equals(note.getUser().getCity().trim())) {
					tvCity.setText(note.getUser().getCity());
				} else {
					tvCity.setText(R.string.settings_profile_not_set);
				}
				// The city is drawn as plain black text with small dp-based padding and margins,
				// unlike the white-on-background tag chips.
				tvCity.setTextColor(0xff000000);
				tvCity.setPadding(DensityUtil.dip2px(mContext, 4),
						DensityUtil.dip2px(mContext, 2), DensityUtil.dip2px(mContext, 4),
						DensityUtil.dip2px(mContext, 2));
				LinearLayout.LayoutParams lpCity = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				lpCity.setMargins(DensityUtil.dip2px(mContext, 2),
						DensityUtil.dip2px(mContext, 2), DensityUtil.dip2px(mContext, 2),
						DensityUtil.dip2px(mContext, 2));
				tvCity.setLayoutParams(lpCity);
				v.tags.addView(tvCity);
				//标签
				if (note.getTag() != null) {
					// Both the full-width and ASCII commas become spaces before splitting on
					// single spaces. For example, "a，b, c" becomes "a b  c" and splits into "a",
					// "b", "" and "c".
					String[] tags = note.getTag().replace("，", " ").replace(",", " ").split(" ");
					for (final String tag : tags) {
						// Empty pieces from repeated separators are skipped, so the example above
						// yields three chips.
						if (!"".equals(tag.trim())) {
							TextView tv = new TextView(mContext);
							tv.setBackgroundResource(R.drawable.background_tag);
							tv.setText(tag.trim());
							tv.setTextColor(0xffffffff);
							tv.setPadding(DensityUtil.dip2px(mContext, 4),
									DensityUtil.dip2px(mContext, 2), DensityUtil.dip2px(mContext, 4),
									DensityUtil.dip2px(mContext, 2));
							LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
									ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
							lp.setMargins(DensityUtil.dip2px(mContext, 2),
									DensityUtil.dip2px(mContext, 2), DensityUtil.dip2px(mContext, 2),
									DensityUtil.dip2px(mContext, 2));
							tv.setLayoutParams(lp);
							
							// Tapping a chip opens the tag screen with the untrimmed tag string as
							// "data".
							tv.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(mContext, NoteTagActivity.class);
									intent.putExtra("data", tag);
									mContext.startActivity(intent);
								}
							});
							v.tags.addView(tv);
						}
					}
				}
			}else{
				// Type "3" rows hide both the tag strip and the date.
				v.tags.setVisibility(View.GONE);
				v.tvDate.setVisibility(View.GONE);
			}
			
			//回复控制
			if("00".equals(note.getType())||"3".equals(note.getType())){
				// For "00" the reply count is shown but not clickable. For "3" the reply label is
				// replaced with a fixed text that opens the ad publishing screen.
				if("00".equals(note.getType())){
					v.tvReplynum.setOnClickListener(null);
				}else{
					v.tvReplynum.setText("我也投放");
					v.tvReplynum.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent mIntent = new Intent(mContext, PubAdActivity.class);
							mContext.startActivity(mIntent);
						}
					});
				}
			}else{
				
				// The spinner is captured so the fetch callback can hide it even if the row has
				// since been rebound.
				final ProgressBar mProgressBar = v.pbLoading;
				v.tvReplynum.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// With no replies there is nothing to fetch, so the tap opens the comment
						// dialog instead.
						if(note.getReplyNum() < 1){
							showPostComment(note);
						}else{
							mProgressBar.setVisibility(View.VISIBLE);
							// Fetches comments for this note in ascending order, page 1. On
							// success they replace the cached list and the panel expands.
							AppService.getInstance(mContext).getComments(null, note.getId(), null, "asc", 1, new ServiceFinished<CommentResultList>(){
								@Override
								public void onSuccess(CommentResultList object) {
									super.onSuccess(object);
									note.setCommentsTemp(object.getResults());
									note.setCommentExpand(true);
									// Rebinds every visible row so the expanded panel is built
									// from the new comment list.
									notifyDataSetChanged();
								}
								@Override
								public void onFinished() {
									super.onFinished();
									// Runs in onFinished, so the spinner is hidden whether the
									// fetch succeeded or not.
									mProgressBar.setVisibility(View.GONE);
								}
							});
						}
					}
				});
			}
			
		}

		// The same recycled view is returned for promotion and note rows alike.
		return convertView;
	}

	/**
	 * Builds the overflow menu for one note. The inflated menu resource must contain at least
	 * seven items, because items are toggled by index.
	 */
	public void showPopup(View v,final Note note) {
		PopupMenu popup = new PopupMenu(mContext, v);
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.popup, popup.getMenu());
		// Only the author sees the item at index 6. The items at indexes 1 and 2 are shown only to
		// other users.
		if(note.getUser().getId().equals(Config.getAppConfig(mContext).getUserId())){
			popup.getMenu().getItem(6).setVisible(true);
			popup.getMenu().getItem(1).setVisible(false);
			popup.getMenu().getItem(2).setVisible(false);
		}else{
			popup.getMenu().getItem(6).setVisible(false);	
			popup.getMenu().getItem(1).setVisible(true);
			popup.getMenu().getItem(2).setVisible(true);
		}
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
				case R.id.share:
					// Shares the note text with the app name appended in brackets through any app
					// that accepts text.
					Intent sendIntent = new Intent();  
					sendIntent.setAction(Intent.ACTION_SEND);  
					sendIntent.setType("text/*");
				    sendIntent.putExtra(Intent.EXTRA_TEXT, note.getContent() + "[From " +mContext.getString(R.string.app_name)+"]"); 
				    mContext.startActivity(sendIntent);
					return true;
				case R.id.copy:
					TextViewTool.copy(note.getContent(), mContext);
					return true;
				case R.id.spam:
					// Index 4, the last reason, leads to a free-text dialog. Any other choice is
					// reported at once.
					final String[] items = new String[]{mContext.getResources().getString(R.string.spam_reason_advertising),
							mContext.getResources().getString(R.string.spam_reason_gender_harassment),
							mContext.getResources().getString(R.string.spam_reason_harassment),
							mContext.getResources().getString(R.string.spam_not_gay),
							mContext.getResources().getString(R.string.spam_reason_other)
							};
					AlertDialog.Builder b = new AlertDialog.Builder(new ContextThemeWrapper(mContext, R.style.AlertDialogCustom));
					b.setTitle(R.string.spam_reason_select);
					b.setItems(items, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(which !=4 ){
								String reason = items[which];
								// The reason is sent as its 1-based number plus the label. For
								// example, choosing the first item sends "1:" followed by the
								// advertising reason text.
								AppService.getInstance(mContext).postReport("1", (which+1)+":"+reason, Config.getAppConfig(mContext).getUserId(), note.getId(),new ServiceFinished<Result>(mContext,true){
									@Override
									public void onSuccess(Result object) {
										super.onSuccess(object);
										Toast.makeText(mContext, mContext.getResources().getString(R.string.spam_done), Toast.LENGTH_SHORT).show();
									}
								});
							}else{
								// The free-text reason is sent with a fixed prefix ahead of
								// whatever the user typed, including empty text.
								final EditText et = new EditText(mContext);
								AlertDialog.Builder b = new AlertDialog.Builder(new ContextThemeWrapper(mContext, R.style.AlertDialogCustom));
								b.setTitle(R.string.spam_reason_select).setView(et).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										String reason = et.getText().toString();
										AppService.getInstance(mContext).postReport("1", "其他:"+reason, Config.getAppConfig(mContext).getUserId(), note.getId(),new ServiceFinished<Result>(mContext, true){
											@Override
											public void onSuccess(Result object) {
												super.onSuccess(object);
												Toast.makeText(mContext, mContext.getResources().getString(R.string.spam_done), Toast.LENGTH_SHORT).show();
											}
										});
									}
								}).show();
							}
						}
					}).show();
					return true;
				case R.id.comments:
					// Opened for a result with RE_COMMENT and a slide-to-bottom transition.
					Intent intent = new Intent(mContext, PostCommentsActivity.class);
					intent.putExtra("data", note);
					mContext.startActivityForResult(intent, RE_COMMENT);
					mContext.overridePendingTransition(R.anim.popup_slide_to_bottom, R.anim.fade_1);
					return true;
				case R.id.message:
					// Opens a private message screen addressed to the note's author.
					Intent intentMessage = new Intent(mContext, Letter.class);
					intentMessage.putExtra("data", note.getUser());
					mContext.startActivity(intentMessage);
					return true;
				case R.id.fanyi:
					// Copies the content first so the translation step can work on the copied
					// text.
					TextViewTool.copy(note.getContent(), mContext);
					Language.translate(mContext);
					return true;
				case R.id.delete:
					// Deletion is confirmed first. On the OK button the note is deleted on the
					// server.
					new AlertDialog.Builder(new ContextThemeWrapper(mContext, R.style.AlertDialogCustom)).setMessage(mContext.getResources().getString(R.string.deleteNote)).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, int which) {
							AppService.getInstance(mContext).deleteNote(note.getId(), new ServiceFinished<Object>(){
								@Override
								public void onSuccess(Object object) {
									super.onSuccess(object);
									// Removes the note by object equality, then notifies, so the
									// row count shrinks only after the server confirms.
									removeItem(note);
									notifyDataSetChanged();
								}
								@Override
								public void onFinished() {
									// Dismisses the confirmation dialog whether the delete
									// succeeded or failed.
									dialog.dismiss();
								}
							});
						}
					}).setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
					return true;
				default:
					break;
				}
				// Returns false for unhandled items, so the menu treats them as not consumed.
				return false;
			}
		});
		popup.show();
	}

	public void clear() {
		// Empties the shared list in place without notifying the view.
		datas.getResults().clear();
	}

	/**
	 * 删除列表中的Note对象
	 * 
	 * @param note
	 */
	public void removeItem(Note note) {
		// Uses List.remove(Object), so it removes the first element equal to the note and does
		// nothing when none matches.
		datas.getResults().remove(note);
	}
	
	/**
	 * Returns the live object. Changes made through it affect the adapter directly.
	 */
	public NoteResultList getDatas() {
		return datas;
	}

	/**
	 * Replaces the backing list wholesale. The caller must notify the view afterwards.
	 */
	public void setDatas(NoteResultList datas) {
		this.datas = datas;
	}
	
	/**
	 * 在这里添加进入详情的监听
	 * */
	public void setSimpleListener(AbsListView absListView) {

		// A long press on type "3" opens the web page. On other notes it shows a text action
		// dialog.
		absListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {

						// Returns early for positions 11, 21, 31 and so on, using (position - 1) %
						// 10 rather than the position % 10 test used in getView.
						if (position > 5 && (position - 1) % 10 == 0) {
							return true;
						}

						// Maps the position with the same position - (position - 1) / 10 formula
						// as getView before asking the list for the item.
						if (parent.getItemAtPosition(position - (position - 1)
								/ 10) instanceof Note) {

							final Note note = (Note) parent
									.getItemAtPosition(position - (position - 1)
											/ 10);

							// Content must contain "||". The part after it is passed as the page
							// URL in "data" and the part before it as "name".
							if (note.getType().equals("3")) {
								Intent intent = new Intent(mContext,
										WebClient.class);
								// Starts the browser activity in a new task.
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.putExtra("data", note.getContent()
										.split("\\|\\|")[1]);
								intent.putExtra("name", note.getContent()
										.split("\\|\\|")[0]);
								intent.putExtra("imageUrl", note.getPicture());
								mContext.startActivity(intent);
							} else {
								// Owners get a fourth item, delete, so which == 3 can only occur
								// for the author's own notes.
								String[] items = null;
								if (note.getUser().getId()
										.equals(Config.getAppConfig(mContext).getUserId())) {
									items = new String[] {
											mContext.getResources().getStringArray(R.array.text_op)[0],
											mContext.getResources().getString(R.string.translator),
											mContext.getResources().getString(R.string.spam),
											mContext.getResources().getString(R.string.delete), };
								} else {
									items = new String[] {
											mContext.getResources().getStringArray(R.array.text_op)[0],
											mContext.getResources().getString(R.string.translator),
											mContext.getResources().getString(R.string.spam), };
								}
								
								
								
								

								new AlertDialog.Builder(new ContextThemeWrapper(
										mContext, R.style.AlertDialogCustom))
										.setItems(
												items,
												new DialogInterface.OnClickListener() {
													public void onClick(
															final DialogInterface dialog,
															int which) {
														// The index maps to the items array: 0 copies, 1
														// copies then translates, 2 opens the report dialog
														// and 3 deletes.
														if (which == 3) {
															new AlertDialog.Builder(
																	new ContextThemeWrapper(
																			mContext,
																			R.style.AlertDialogCustom))
																	.setMessage(
																			mContext
																					.getResources()
																					.getString(
																							R.string.deleteNote))
																	.setPositiveButton(
																			R.string.ok,
																			new DialogInterface.OnClickListener() {
																				@Override
																				public void onClick(
																						DialogInterface dialog,
																						int which) {
																					// Same delete flow as the popup menu: on success the
																					// note is removed and the list notified, and the
																					// dialog is dismissed when the call finishes.
																					AppService
																							.getInstance(
																									mContext)
																							.deleteNote(
																									note.getId(),
																									new ServiceFinished<Object>() {
																										@Override
																										public void onSuccess(
																												Object object) {
																											super.onSuccess(object);
																											removeItem(note);
																											notifyDataSetChanged();
																										}

																										@Override
																										public void onFinished() {
																											dialog.dismiss();
																										}
																									});
																				}
																			})
																	.setNegativeButton(
																			R.string.cancle,
																			new DialogInterface.OnClickListener() {
																				@Override
																				public void onClick(
																						DialogInterface dialog,
																						int which) {
																					dialog.dismiss();
																				}
																			})
																	.show();
														} else if (which == 0) {
															TextViewTool
																	.copy(note.getContent(),
																			mContext);
														} else if (which == 1) {
															TextViewTool
																	.copy(note.getContent(),
																			mContext);
															Language.translate(mContext);
															
														} else if (which == 2) {
															// Same report flow as the popup menu, with index 4
															// asking for a free-text reason.
															final String[] items = new String[]{
																	mContext.getResources().getString(R.string.spam_reason_advertising),
																	mContext.getResources().getString(R.string.spam_reason_gender_harassment),
																	mContext.getResources().getString(R.string.spam_reason_harassment),
																	mContext.getResources().getString(R.string.spam_not_gay),
																	mContext.getResources().getString(R.string.spam_reason_other)
																	};
															AlertDialog.Builder b = new AlertDialog.Builder(new ContextThemeWrapper(mContext, R.style.AlertDialogCustom));
															b.setTitle(R.string.spam_reason_select);
															b.setItems(items, new DialogInterface.OnClickListener() {

																@Override
																public void onClick(DialogInterface dialog, int which) {
																	if(which !=4 ){
																		String reason = items[which];
																		AppService.getInstance(mContext).postReport("1", (which+1)+":"+reason, Config.getAppConfig(mContext).getUserId(), note.getId(),new ServiceFinished<Result>(mContext,true){
																			@Override
																			public void onSuccess(Result object) {
																				super.onSuccess(object);
																				Toast.makeText(mContext, mContext.getResources().getString(R.string.spam_done), Toast.LENGTH_SHORT).show();
																			}
																		});
																	}else{
																		final EditText et = new EditText(mContext);
																		AlertDialog.Builder b = new AlertDialog.Builder(new ContextThemeWrapper(mContext, R.style.AlertDialogCustom));
																		b.setTitle(R.string.spam_reason_select).setView(et).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
																			@Override
																			public void onClick(DialogInterface dialog, int which) {
																				String reason = et.getText().toString();
																				AppService.getInstance(mContext).postReport("1", "其他:"+reason, Config.getAppConfig(mContext).getUserId(), note.getId(),new ServiceFinished<Result>(mContext, true){
																					@Override
																					public void onSuccess(Result object) {
																						super.onSuccess(object);
																						Toast.makeText(mContext, mContext.getResources().getString(R.string.spam_done), Toast.LENGTH_SHORT).show();
																					}
																				});
																			}
																		}).show();
																	}
																}
															}).show();
														}
													}
												})
										.setNegativeButton(R.string.cancel, null)
										.setCancelable(true).show();
								// Returning true consumes the long press so no normal click
								// follows.
								return true;
							}
						}
						return true;
					}

				});
		// A normal tap opens the web page for type "3" and the note detail screen for any other
		// type.
		absListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// Uses the same skip rule as the long-press listener.
						if (position > 5 && (position - 1) % 10 == 0) {
							return;
						}

						// The cast assumes a Note, unlike the long-press path, which checks with
						// instanceof first.
						final Note note = (Note) parent
								.getItemAtPosition(position - (position - 1)
										/ 10);
						
						//在这里启动进入详情界面的Intent
						if (note.getType().equals("3")) {
							Intent intent = new Intent(mContext,
									WebClient.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra("data", note.getContent()
									.split("\\|\\|")[1]);
							intent.putExtra("name", note.getContent()
									.split("\\|\\|")[0]);
							intent.putExtra("imageUrl", note.getPicture());
							mContext.startActivity(intent);
						} else {
							// Passes the whole Note as "data" to the detail screen.
							Intent intent = new Intent(mContext,
									NoteDetailActivity.class);
							intent.putExtra("data", note);
							mContext.startActivity(intent);
						}
						
						
					}
				});
	}
	
	
	/**
	 * Shows a bottom comment input for one note and posts its text. On success the comment is also
	 * added to the note's local cache.
	 */
	private void showPostComment(final Note note) {
		final View cm = mLayoutInflater.inflate(R.layout.view_post_comment_no_face, null);
		final AlertDialog mAlertDialog = new AlertDialog.Builder(new ContextThemeWrapper(mContext, R.style.AlertDialogCustom)).setView(cm).create();
		// The dialog can be dismissed with the back key or by touching outside it.
		mAlertDialog.setCanceledOnTouchOutside(true);
		mAlertDialog.setCancelable(true);
		mAlertDialog.getWindow().setGravity(Gravity.BOTTOM);
		final EditText et = (EditText)cm.findViewById(R.id.chat_input);
		ImageButton btn = (ImageButton)cm.findViewById(R.id.chat_send);
		InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);		
		et.requestFocus();
		// Requests focus before forcing the soft keyboard, so the keyboard targets the input
		// field.
		imm.showSoftInput(et, InputMethodManager.SHOW_FORCED);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty text sends nothing. Whitespace-only text is still posted.
				if(!et.getText().toString().equals("")){
					AppService.getInstance(mContext).postComment(
									Config.getAppConfig(mContext).getUserId(),
									note.getId(), et.getText().toString(),
									new ServiceFinished<PointrecordResult>(mContext,true){
										@Override
										public void onSuccess(PointrecordResult object) {
											super.onSuccess(object);
											// A points toast is shown only when the response
											// carries a points record.
											if(object.getResults() != null){
												PointToast.toast(mContext, object.getResults().getPoint(), "+");
											}
											// Builds a local comment from the field text, the
											// current time and the logged-in user, and appends it
											// to the end of the cached list. The postComment
											// hand-off inserts at the front instead.
											Comment comment = new Comment();
											comment.setContent(et.getText().toString());
											comment.setTime(new Date());
											comment.setUser(Config.getAppConfig(mContext).getUser());
											note.getCommentsTemp().add(comment);
											note.setCommentExpand(true);
											note.setReplyNum(note.getReplyNum() + 1);
											mAlertDialog.dismiss();
											InputMethodManager imm = (InputMethodManager) mContext
													.getSystemService(Context.INPUT_METHOD_SERVICE);		
											// Hides the keyboard using the input's window token
											// after the dialog is dismissed.
											imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
										}
									});
				}
			}
		});
		// Shown last, after the listeners are attached and the keyboard has been requested.
		mAlertDialog.show();
	}

}
