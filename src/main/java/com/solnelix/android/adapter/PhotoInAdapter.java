/*
 * Renders a feed of Note entries, with like controls, a view count and an optional picture on each
 * row. Notes of type "3" get a link to PubAdActivity instead of a like button. For other notes the
 * adapter asks the server once, through isLiked, whether the user liked the note and caches the
 * answer on the Note. Later taps toggle the like through addLike or deleteLike, and the Note's
 * flag and count change only after the server reports success. setSimpleListener wires taps to
 * open a note or a web page, and long presses to a copy, translate or delete menu; a delete
 * removes the note and refreshes the list.
 */
package com.solnelix.android.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.quariro.mooding.R;
import com.solnelix.android.Config;
import com.solnelix.android.Language;
import com.solnelix.android.entity.Comment;
import com.solnelix.android.entity.Note;
import com.solnelix.android.entity.NoteResultList;
import com.solnelix.android.service.tong.AppService;
import com.solnelix.android.service.tong.ServiceFinished;
import com.solnelix.android.ui.NoteDetailActivity;
import com.solnelix.android.ui.NoteLikeUserActivity;
import com.solnelix.android.ui.PubAdActivity;
import com.solnelix.android.ui.WebClient;
import com.solnelix.android.utils.NetImageTools;
import com.solnelix.android.utils.TextViewTool;
import com.solnelix.android.net.RestApi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoInAdapter extends BaseAdapter
{

	private Context mContext;

	private LayoutInflater mLayoutInflater;

	private NoteResultList datas;

	private CommentListener mCommentListener;

	public static List<Comment> postComment = new ArrayList<>(0);

	public static final int RE_COMMENT = 999;

	public interface CommentListener
	{
		/** 评论说说 **/
		public void onCommentClick(String userName, int position);
	}

	public void setmCommentListener(CommentListener mCommentListener)
	{
		this.mCommentListener = mCommentListener;
	}

	public PhotoInAdapter()
	{
	}

	public PhotoInAdapter(Context context)
	{

		this.mContext = context;
		this.mLayoutInflater = LayoutInflater.from(this.mContext);

		datas = new NoteResultList();
	}

	/**
	 * Appends the given notes by reference, without copying them and without notifying the list.
	 */
	public void addItems(List<Note> items)
	{
		datas.getResults().addAll(items);
	}

	@Override
	public int getCount()
	{

		return datas.getResults().size();
	}

	@Override
	public Note getItem(int position)
	{

		return datas.getResults().get(position);
	}

	@Override
	public long getItemId(int position)
	{

		return position;
	}

	public void remove(int position)
	{
		// Removes by index, so every later row moves up one position.
		datas.getResults().remove(position);
	}

	class ViewHolder
	{
		TextView tvContent;
		TextView tvLikeNum;
		ImageButton cbLike;
		ImageView imPicture;
		TextView tvViewNum;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder v;
		if (convertView == null)
		{
			v = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.t_item_photo, null);
			v.tvContent = (TextView) convertView.findViewById(R.id.content);
			v.tvLikeNum = (TextView) convertView.findViewById(R.id.likeNum);
			v.cbLike = (ImageButton) convertView.findViewById(R.id.like);
			v.imPicture = (ImageView) convertView.findViewById(R.id.image);
			v.tvViewNum = (TextView) convertView.findViewById(R.id.viewNum);

			convertView.setTag(v);
		} else
		{
			v = (ViewHolder) convertView.getTag();
		}
		final Note note = getItem(position);
		// Type "3" rows hide the like button and turn the count text into a link to PubAdActivity;
		// every other type gets the like controls below. A null type throws here.
		if (note.getType().equals("3"))
		{
			v.cbLike.setVisibility(View.GONE);
			v.tvLikeNum.setText("我也投放");
			// The listener is set again on every bind, so a recycled row never keeps the click
			// target of its previous note.
			v.tvLikeNum.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					Intent mIntent = new Intent(mContext, PubAdActivity.class);
					mContext.startActivity(mIntent);
				}
			});
		} else
		{
			v.cbLike.setVisibility(View.VISIBLE);
			v.tvLikeNum.setText("" + note.getLikeNum());
			v.tvLikeNum.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(mContext, NoteLikeUserActivity.class);
					intent.putExtra("targetId", note.getId());
					intent.putExtra("title", note.getUser().getNickname());
					mContext.startActivity(intent);
				}
			});
			// These final copies let the callbacks below reach this row's button and count text
			// after getView has returned.
			final ImageButton cb = v.cbLike;
			final TextView tv = v.tvLikeNum;
			// Tagging the button with its note lets the isLiked callback tell whether the row has
			// since been rebound to a different note.
			cb.setTag(note);
			cb.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Disabling the button blocks a second tap while the request is running; it is
					// enabled again only inside the success branch.
					cb.setEnabled(false);
					// The current flag chooses the request: a liked note sends deleteLike and an
					// unliked one sends addLike. Both send the configured user id, the note id and
					// type=note in the query.
					if (note.isLike())
					{
						new AQuery(mContext).ajax(RestApi.getUrl("deleteLike?") + "userId=" + Config.getAppConfig(mContext).getUserId() + "&targetId=" + note.getId() + "&type=note",
								String.class, new AjaxCallback<String>()
								{

									@Override
									public void callback(String url, String object, AjaxStatus status)
									{

										super.callback(url, object, status);
										// A null response body ends the callback with no change to
										// the note or the row.
										if (object == null)
											return;
										try
										{
											if (new JSONObject(object).getBoolean("success"))
											{
												cb.setImageResource(R.drawable.ic_card_like_grey);
												// The count and flag change only after the success
												// field is true; for example, a like count of 5
												// becomes 4 and the text shows 4.
												note.setLikeNum(note.getLikeNum() - 1);
												note.setLike(false);
												cb.setEnabled(true);
												tv.setText("" + note.getLikeNum());
											}
										} catch (JSONException e)
										{
											e.printStackTrace();
										}
									}
								});
					} else
					{
						new AQuery(mContext).ajax(RestApi.getUrl("addLike?") + "userId=" + Config.getAppConfig(mContext).getUserId() + "&targetId=" + note.getId() + "&type=note",
								String.class, new AjaxCallback<String>()
								{

									@Override
									public void callback(String url, String object, AjaxStatus status)
									{

										super.callback(url, object, status);
										if (object == null)
											return;
										try
										{
											if (new JSONObject(object).getBoolean("success"))
											{
												cb.setImageResource(R.drawable.ic_card_liked);
												note.setLike(true);
												// For example, a count of 5 becomes 6 and the text
												// is refreshed from the note.
												note.setLikeNum(note.getLikeNum() + 1);
												cb.setEnabled(true);
												tv.setText("" + note.getLikeNum());
											}
										} catch (JSONException e)
										{
											e.printStackTrace();
										}
									}
								});
					}
				}
			});
			// The like state is fetched once per Note. hasReqeustLike becomes true after the first
			// parsed answer, and later binds use the cached isLike value without another request.
			if (!note.isHasReqeustLike())
			{
				cb.setEnabled(false);
				new AQuery(mContext).ajax(RestApi.getUrl("isLiked?") + "userId=" + Config.getAppConfig(mContext).getUserId() + "&targetId=" + note.getId(),
						String.class, new AjaxCallback<String>()
						{

							@Override
							public void callback(String url, String object, AjaxStatus status)
							{

								super.callback(url, object, status);
								if (object == null)
									return;
								// the row now shows another note
								if (cb.getTag() != note)
								{
									// The stale answer is dropped before it can touch the Note or
									// the button.
									return;
								}
								try
								{
									// The "results" field carries the liked state as a boolean,
									// and it sets both the icon and the Note's flag.
									if (new JSONObject(object).getBoolean("results"))
									{
										cb.setImageResource(R.drawable.ic_card_liked);
										note.setLike(true);
									} else
									{
										cb.setImageResource(R.drawable.ic_card_like_grey);
										note.setLike(false);
									}
									cb.setEnabled(true);
									note.setHasReqeustLike(true);
								} catch (JSONException e)
								{
									e.printStackTrace();
								}
							}
						});
			} else
			{
				// Cached path: the icon follows the stored flag, and the button is enabled at once
				// because no request is pending.
				if (note.isLike())
				{
					cb.setImageResource(R.drawable.ic_card_liked);
					cb.setEnabled(true);
				} else
				{
					cb.setImageResource(R.drawable.ic_card_like_grey);
					cb.setEnabled(true);
				}
			}
		}

		// Appends the localized "viewed" suffix to the click count.
		v.tvViewNum.setText(note.getClickNum() + mContext.getResources().getString(R.string.viewed));
		if (note.getPicture() != null)
		{
			v.imPicture.setVisibility(View.VISIBLE);
			NetImageTools.getInstance().setImage(v.imPicture, R.drawable.qz_icon_default_photo, NetImageTools.getRealUrl(note.getPicture(40)), new NetImageTools.OnImageLoardFinished()
			{
				@Override
				public void onFinished(String url, View imageView, Bitmap bm)
				{
					// Sets the image view's height so the bitmap keeps its aspect ratio at the
					// view's current width; a view 720 wide with a bitmap 360 by 240 gives 720 /
					// 360 * 240 = 480.
					float w = imageView.getWidth();
					int height = (int) (w / bm.getWidth() * bm.getHeight());
					imageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, height));
				}
			});
		} else
		{
			// Hidden on rows without a picture, so a recycled row does not keep showing the
			// previous note's image.
			v.imPicture.setVisibility(View.GONE);
		}
		return convertView;
	}

	public void clear()
	{
		datas.getResults().clear();
	}

	public void removeItem(Note note)
	{
		// Removes the first note equal to the given one; the delete flow below calls
		// notifyDataSetChanged right after this.
		datas.getResults().remove(note);
	}

	public NoteResultList getDatas()
	{
		return datas;
	}

	public void setDatas(NoteResultList datas)
	{
		// Replaces the holder by reference, so later addItems, clear and remove calls act on the
		// caller's object.
		this.datas = datas;
	}

	public void setSimpleListener(AbsListView listView)
	{
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id)
			{
				final Note note = (Note) parent.getItemAtPosition(position);
				if (note.getType().equals("3"))
				{
					Intent intent = new Intent(mContext, WebClient.class);
					// FLAG_ACTIVITY_NEW_TASK lets startActivity work even when mContext is not an
					// Activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// Content is split on the literal "||": "a||b" sends b as data and a as name.
					// Content without "||" makes index 1 throw ArrayIndexOutOfBoundsException.
					intent.putExtra("data", note.getContent().split("\\|\\|")[1]);
					intent.putExtra("name", note.getContent().split("\\|\\|")[0]);
					intent.putExtra("imageUrl", note.getPicture());
					mContext.startActivity(intent);
				} else
				{
					String[] items = null;
					// Only the note's author gets the third, delete entry, so which == 2 can only
					// come from the author's menu.
					if (note.getUser().getId().equals(Config.getAppConfig(mContext).getUserId()))
					{
						items = new String[]
						{ mContext.getResources().getStringArray(R.array.text_op)[0], mContext.getResources().getString(R.string.translator), mContext.getResources().getString(R.string.delete) };
					} else
					{
						items = new String[]
						{ mContext.getResources().getStringArray(R.array.text_op)[0], mContext.getResources().getString(R.string.translator) };
					}
					new AlertDialog.Builder(new ContextThemeWrapper(mContext, R.style.AlertDialogCustom)).setItems(items, new DialogInterface.OnClickListener()
					{

						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							/**
							 * 0:复制
							 * 1:翻译
							 * 2:删除
							 */
							if (which == 2)
							{
								// A delete first asks for confirmation; only the positive button
								// calls AppService.deleteNote.
								new AlertDialog.Builder(new ContextThemeWrapper(mContext, R.style.AlertDialogCustom)).setMessage(mContext.getResources().getString(R.string.deleteNote)).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
								{

									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										AppService.getInstance(mContext).deleteNote(note.getId(), new ServiceFinished()
										{

											@Override
											public void onSuccess(Object object)
											{
												super.onSuccess(object);
												// On success the note is removed from the adapter by
												// equals and the list is redrawn.
												removeItem(note);
												notifyDataSetChanged();
											}

											@Override
											public void onFinished()
											{
												// The confirmation dialog is closed from the
												// service's onFinished callback.
												dialog.dismiss();
											}

										});
									}
								}).setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										dialog.dismiss();
									}
								}).show();
							} else if (which == 0)
							{
								TextViewTool.copy(note.getContent(), mContext);
							} else if (which == 1)
							{
								// Translate copies the note text first and then calls
								// Language.translate.
								TextViewTool.copy(note.getContent(), mContext);
								Language.translate(mContext);
							}
						}
					}).setCancelable(true).show();
					// Returning true consumes the long press, so the item click listener below
					// does not also fire.
					return true;
				}
				return true;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{

				Note note = (Note) parent.getItemAtPosition(position);
				if (note.getType().equals("3"))
				{
					Intent intent = new Intent(mContext, WebClient.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("data", note.getContent().split("\\|\\|")[1]);
					intent.putExtra("name", note.getContent().split("\\|\\|")[0]);
					intent.putExtra("imageUrl", note.getPicture());
					mContext.startActivity(intent);
				} else
				{
					// Non-advert notes open NoteDetailActivity with the whole Note passed as the
					// data extra.
					Intent intent = new Intent(mContext, NoteDetailActivity.class);
					intent.putExtra("data", note);
					mContext.startActivity(intent);
				}
			}
		});
	}
}
