/*
 * Shows one note with its comment thread and lets the user like it, comment on it and act on
 * comments. onCreate reads the note from saved state or the launching intent, builds a header row
 * from it, then loads comments into a CommentAdapter through requestDate. requestDate runs again
 * on pull-to-refresh and onRestart. New comments arrive two ways: sendMessage after the server
 * accepts a post, and MessageReceiver from a broadcast. The comments this screen posts are
 * gathered in a list that the home button returns to the caller.
 */
package com.solnelix.android.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.quariro.mooding.R;
import com.solnelix.android.AppContext;
import com.solnelix.android.Config;
import com.solnelix.android.Language;
import com.solnelix.android.adapter.CommentAdapter;
import com.solnelix.android.adapter.CommentAdapter.CommentBack;
import com.solnelix.android.entity.Comment;
import com.solnelix.android.entity.CommentResultList;
import com.solnelix.android.entity.CustomIntent;
import com.solnelix.android.entity.Note;
import com.solnelix.android.entity.PointrecordResult;
import com.solnelix.android.entity.Result;
import com.solnelix.android.entity.User;
import com.solnelix.android.service.tong.AppService;
import com.solnelix.android.service.tong.ServiceFinished;
import com.solnelix.android.support.ExpressionPopWin;
import com.solnelix.android.utils.DensityUtil;
import com.solnelix.android.utils.NetImageTools;
import com.solnelix.android.utils.StringUtils;
import com.solnelix.android.utils.TextViewTool;
import com.solnelix.android.utils.UIHelper;
import com.solnelix.android.net.RestApi;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

/**
 * 动态详情
 */
@SuppressLint("StringFormatMatches")
public class NoteDetailActivity extends BaseGoogleAd implements ExpressionPopWin.onSelectListener {
	/**
	 * The note being shown; every header view, the like calls, the comment calls and the menu read
	 * it. When it is absent, onCreate finishes the screen early.
	 */
	private Note note;
	private CommentAdapter adapter;
	private ViewHolder header;
	/**
	 * When true, each comment load and each broadcast comment scrolls the list to its last row.
	 */
	private boolean toEnd;
	private ListView listView;
	private View face;
	private EditText etInput;
	private MessageReceiver mMessageReceiver;
	/**
	 * Action that MessageReceiver listens for; the broadcast carries the new comment's fields.
	 */
	public static final String NOTE_COMMENT_RECEIVED_ACTION = "com.solnelix.android.NOTE_COMMENT_RECEIVED_ACTION";
	/**
	 * True only between onResume and onPause of this screen.
	 */
	public static boolean isForeground = false;
	/**
	 * Id of the note most recently opened here; onCreate overwrites it for every instance.
	 */
	public static String noteId = "";
	private ExpressionPopWin mExpressionWin;
	/**
	 * Comments posted from this screen, collected in sendMessage and sent back as the "data"
	 * result when home is pressed.
	 */
	private CommentResultList comments = new CommentResultList();;

	@Override
	protected void onPause() {
		super.onPause();
		isForeground = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		isForeground = true;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the note and toEnd, so onCreate can rebuild the same screen after recreation
		// without the intent.
		outState.putSerializable("data", note);
		outState.putBoolean("toEnd", toEnd);
	}

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saved state takes priority over the intent, because a recreated activity gets both.
		if (savedInstanceState != null) {
			note = (Note) savedInstanceState.getSerializable("data");
			toEnd = savedInstanceState.getBoolean("toEnd");
		} else {
			note = (Note) getIntent().getSerializableExtra("data");
			toEnd = getIntent().getBooleanExtra("toEnd", false);
		}
		// A missing note means nothing can be shown, so the screen closes before any view or
		// receiver is set up.
		if (note == null) {
			Toast.makeText(this, R.string.posthasdelete, Toast.LENGTH_SHORT)
					.show();
			this.finish();
			return;
		}
		noteId = note.getId();
		setContentView(R.layout.activity_note_comment);
		listView = (ListView) findViewById(R.id.list);

		final View convertView = LayoutInflater.from(this).inflate(
				R.layout.head_note, null, false);
		header = new ViewHolder();
		header.imgIcon = (ImageView) convertView.findViewById(R.id.icon);
		header.tvName = (TextView) convertView.findViewById(R.id.name);
		header.tvReplynum = (TextView) convertView.findViewById(R.id.replynum);
		header.tvContent = (TextView) convertView.findViewById(R.id.content);
		header.tvDate = (TextView) convertView.findViewById(R.id.date);
		header.tags = (LinearLayout) convertView.findViewById(R.id.tags);
		header.userinfopanel = (LinearLayout) convertView
				.findViewById(R.id.userinfopanel);
		header.tvLikeNum = (TextView) convertView.findViewById(R.id.likeNum);
		header.cbLike = (ImageButton) convertView.findViewById(R.id.like);
		header.tvviewNum = (TextView) convertView.findViewById(R.id.viewNum);
		header.imPicture = (ImageView) convertView.findViewById(R.id.image);
		header.imgVip = (ImageView) convertView.findViewById(R.id.vip);
		header.tvType = (TextView) convertView.findViewById(R.id.type);
		// VIP code "2" gets the svip badge, "0" the vip badge, and any other value hides the
		// badge.
		if ("2".equals(note.getUser().getVip())) {
			header.imgVip.setVisibility(View.VISIBLE);
			header.imgVip.setImageResource(R.drawable.svip_s);
		} else if ("0".equals(note.getUser().getVip())) {
			header.imgVip.setVisibility(View.VISIBLE);
			header.imgVip.setImageResource(R.drawable.vip_s);
		} else {
			header.imgVip.setVisibility(View.GONE);
		}

		// Type "00" shows the note without its author: no name, a placeholder icon that cannot be
		// clicked, and a title built from R.string.niming.
		if (note.getType().equals("00")) {
			header.tvName.setText(null);
			header.imgIcon.setOnClickListener(null);
			header.imgIcon.setImageResource(R.drawable.img_niming);
			String st = getResources().getString(R.string.title_note_detail);
			getSupportActionBar().setTitle(
					String.format(st, getResources().getString(R.string.niming)));
		} else {
			header.userinfopanel.setVisibility(View.VISIBLE);
			String st = getResources().getString(R.string.title_note_detail);
			getSupportActionBar().setTitle(
					String.format(
							st,
							note.getUser().getNickname()));
			// Loads a 48dp square avatar; the ic_user drawable shows until it loads.
			NetImageTools.getInstance().setImage(
					header.imgIcon,
					R.drawable.ic_user,
					NetImageTools.getRealUrl(note.getUser().getHeadImg(
							1,
							DensityUtil.dip2px(this, 48),
							DensityUtil.dip2px(this, 48), 60, null, 1)));
			header.imgIcon.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping the avatar opens the user's own space when the author is the
					// signed-in user; otherwise it opens the author's page, passing the user as
					// "data".
					if (note.getUser()
							.getId()
							.equals(Config.getAppConfig(NoteDetailActivity.this)
									.getUserId())) {
						startActivity(new Intent(NoteDetailActivity.this,
								UserMySpace.class));
					} else {
						Intent intent = new Intent(NoteDetailActivity.this,
								UserOtherSpace.class);
						intent.putExtra("data", note.getUser());
						startActivity(intent);
					}
				}
			});
			header.tvName.setText(note.getUser().getNickname());

		}

		// With no picture the image view is hidden. With a picture, tapping it opens a full viewer
		// for that single picture.
		if (note.getPicture() != null) {
			header.imPicture.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String[] str = { note.getPicture() };
					UIHelper.toPictureShow(NoteDetailActivity.this, str, false);
				}
			});
			NetImageTools.getInstance().setImage(
					header.imPicture,
					R.drawable.qz_icon_default_photo,
					NetImageTools.getRealUrl(note.getPicture(20)));
		} else {
			header.imPicture.setVisibility(View.GONE);
		}
		header.tvLikeNum.setText("" + note.getLikeNum());
		header.tvviewNum.setText(note.getClickNum()
				+ getResources().getString(R.string.viewed));
		// Tapping the like count lists who liked the note; for type "00" this listener is cleared
		// further down.
		header.tvLikeNum.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NoteDetailActivity.this,
						NoteLikeUserActivity.class);
				intent.putExtra("targetId", note.getId());
				intent.putExtra("title",
						note.getUser().getNickname());
				startActivity(intent);
			}
		});
		header.tvType.setVisibility(View.VISIBLE);
		header.tvType.setText(note.getUser().getType());
		note.getUser().setTypeColor(header.tvType, this);
		header.cbLike.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// The local isLike flag picks the call: remove a like if set, add one if not. Only
				// the success callback changes the icon, flag and count, so a failed call leaves
				// them as they were. For example, a count of 5 becomes 4 after a successful
				// unlike.
				if (note.isLike()) {
					service.deleteLike(
							Config.getAppConfig(NoteDetailActivity.this)
									.getUserId(), note.getId(), "note",
							new ServiceFinished<Result>(NoteDetailActivity.this,
									true) {

								@Override
								public void onSuccess(Result object) {
									super.onSuccess(object);
									header.cbLike.setImageResource(R.drawable.ic_card_like_grey);
									note.setLikeNum(note.getLikeNum() - 1);
									note.setLike(false);// 取消点赞状态
									header.tvLikeNum.setText(""
											+ note.getLikeNum());
								}
							});
				} else {
					service.addLike(
							Config.getAppConfig(NoteDetailActivity.this)
									.getUserId(), note.getId(), "note",
							new ServiceFinished<Result>(NoteDetailActivity.this,
									true) {

								@Override
								public void onSuccess(Result object) {
									super.onSuccess(object);
									header.cbLike.setImageResource(R.drawable.ic_card_liked);
									note.setLike(true);// 点赞状态
									note.setLikeNum(note.getLikeNum() + 1);
									header.tvLikeNum.setText(""
											+ note.getLikeNum());
								}
							});
				}
			}
		});
		// The liked state is asked from the server only once per note object; afterwards it is
		// drawn from the cached isLike flag.
		if (!note.isHasReqeustLike()) {
			// The request sends the signed-in user id and note id as query parameters. The reply
			// is JSON whose boolean "results" tells whether this user has liked the note.
			new AQuery(NoteDetailActivity.this).ajax(
					RestApi.getUrl("isLiked?userId=")
									+ Config.getAppConfig(NoteDetailActivity.this)
											.getUserId() + "&targetId="
									+ note.getId(), String.class,
							new AjaxCallback<String>() {
								@Override
								public void callback(String url, String object,
										AjaxStatus status) {
									super.callback(url, object, status);
									// no response body, e.g. when the request failed
									if (object == null) {
										return;
									}
									try {
										final JSONObject json = new JSONObject(
												object);
										if (json.getBoolean("results")) {
											header.cbLike.setImageResource(R.drawable.ic_card_liked);
											note.setLike(true);
										} else {
											header.cbLike.setImageResource(R.drawable.ic_card_like_grey);
										}
										// The flag is set only after the reply parses, so a null
										// body or bad JSON leaves it false and the server is asked
										// again next time.
										note.setHasReqeustLike(true);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}

							});

		} else {
			if (note.isLike()) {
				header.cbLike.setImageResource(R.drawable.ic_card_liked);
			} else {
				header.cbLike.setImageResource(R.drawable.ic_card_like_grey);
			}
		}
		TextViewTool.setContent(this, header.tvContent, note.getContent());
		header.tvReplynum.setText("" + note.getReplyNum());
		header.tvDate.setText(StringUtils.friendly_time(this, note.getTime()));

		// The tag row always begins with a label icon and a city chip. The chip shows the author's
		// city, or a "not set" text when the city is null or blank.
		ImageView imageView = new ImageView(this);
		imageView.setImageResource(R.drawable.ic_collections_labels);
		header.tags.addView(imageView);
		TextView tvCity = new TextView(this);
		if (note.getUser().getCity() != null
				&& !"".equals(note.getUser().getCity().trim())) {
			tvCity.setText(note.getUser().getCity());
		} else {
			tvCity.setText(R.string.settings_profile_not_set);
		}
		tvCity.setTextColor(Color.BLACK);
		tvCity.setPadding(DensityUtil.dip2px(NoteDetailActivity.this, 4),
				DensityUtil.dip2px(NoteDetailActivity.this, 2),
				DensityUtil.dip2px(NoteDetailActivity.this, 4),
				DensityUtil.dip2px(NoteDetailActivity.this, 2));
		LayoutParams lpCity = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpCity.setMargins(DensityUtil.dip2px(NoteDetailActivity.this, 2),
				DensityUtil.dip2px(NoteDetailActivity.this, 2),
				DensityUtil.dip2px(NoteDetailActivity.this, 2),
				DensityUtil.dip2px(NoteDetailActivity.this, 2));
		tvCity.setLayoutParams(lpCity);
		header.tags.addView(tvCity);

		// Tags are split on single spaces and blank pieces are skipped. For example, "a  b" splits
		// into "a", "" and "b", which gives two chips. Each chip opens NoteTagActivity for its
		// tag.
		if (note.getTag() != null) {
			String[] tags = note.getTag().split(" ");
			for (final String tag : tags) {
				if (!"".equals(tag.trim())) {
					TextView tv = new TextView(this);
					tv.setBackgroundResource(R.drawable.background_tag);
					tv.setText(tag.trim());
					tv.setTextColor(Color.WHITE);
					tv.setPadding(DensityUtil.dip2px(NoteDetailActivity.this, 4),
							DensityUtil.dip2px(NoteDetailActivity.this, 2),
							DensityUtil.dip2px(NoteDetailActivity.this, 4),
							DensityUtil.dip2px(NoteDetailActivity.this, 2));
					LayoutParams lp = new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					lp.setMargins(DensityUtil.dip2px(NoteDetailActivity.this, 2),
							DensityUtil.dip2px(NoteDetailActivity.this, 2),
							DensityUtil.dip2px(NoteDetailActivity.this, 2),
							DensityUtil.dip2px(NoteDetailActivity.this, 2));
					tv.setLayoutParams(lp);

					tv.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(NoteDetailActivity.this,
									NoteTagActivity.class);
							intent.putExtra("data", tag);
							startActivity(intent);
						}
					});

					header.tags.addView(tv);
				}
			}
		}
		// For type "00" the reply count and like count stop responding to taps.
		if ("00".equals(note.getType())) {
			header.tvReplynum.setOnClickListener(null);
			header.tvLikeNum.setOnClickListener(null);
		}
		// The header is added before setAdapter, because the header becomes list row 0 and comment
		// rows follow it.
		listView.addHeaderView(convertView);
		adapter = new CommentAdapter(this);
		if (note.getType().equals("00")) {
			adapter.setNiming(true);
		}
		adapter.setNote(note);
		listView.setAdapter(adapter);
		// When the adapter asks to reply to a comment, the input is filled with "@nickname ",
		// focused, and the keyboard is forced open with the cursor at the end.
		adapter.setCommentBack(new CommentBack() {

			@Override
			public void comment(Comment comment) {
				etInput.setText("@" + comment.getUser().getNickname() + " ");
				etInput.requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(etInput, InputMethodManager.SHOW_FORCED);
				etInput.setSelection(etInput.getText().toString().length());
			}
		});
		face = findViewById(R.id.chat_expression);
		face.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				openEmotion(v);
			}
		});

		etInput = (EditText) findViewById(R.id.chat_input);

		// Pulling the list down reloads every comment through requestDate.
		mPullToRefreshAttacher
				.addRefreshableView(
						listView,
						new PullToRefreshAttacher.OnRefreshListener() {

							@Override
							public void onRefreshStarted(View view) {
								requestDate(null);
							}
						});

		findViewById(R.id.chat_send).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sendMessage(v);
			}
		});

		listView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A row that is not a Comment, such as the header, gets copy and translate actions
				// on the note text. Translate copies the text first and then calls
				// Language.translate.
				if (!(parent.getItemAtPosition(position) instanceof Comment)) {
					String[] items = { getResources().getStringArray(
							R.array.text_op)[0],
							getResources().getString(R.string.translator), };
					new AlertDialog.Builder(new ContextThemeWrapper(
							NoteDetailActivity.this, R.style.AlertDialogCustom))
							.setItems(items,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int item) {
											if (item == 0) {
												TextViewTool
														.copy(note.getContent(),
																NoteDetailActivity.this);
											} else if (item == 1) {
												TextViewTool
														.copy(note.getContent(),
																NoteDetailActivity.this);
												Language.translate(NoteDetailActivity.this);
											}
										}
									}).show();
					return true;
				}
				final Comment comment = (Comment) parent
						.getItemAtPosition(position);
				String[] items;
				// The delete action is added as item 2, only when the comment belongs to the
				// signed-in user. Indexes 0 and 1 mean copy and translate in both menus.
				if (comment
						.getUser()
						.getId()
						.equals(Config.getAppConfig(NoteDetailActivity.this)
								.getUserId())) {
					items = new String[] {
							getResources().getStringArray(R.array.text_op)[0],
							getResources().getString(R.string.translator),
							getResources().getString(R.string.delete), };
				} else {
					items = new String[] {
							getResources().getStringArray(R.array.text_op)[0],
							getResources().getString(R.string.translator) };

				}
				new AlertDialog.Builder(new ContextThemeWrapper(
						NoteDetailActivity.this, R.style.AlertDialogCustom))
						.setItems(items,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int item) {
										if (item == 2) {
											// Deleting asks for confirmation first. The row leaves
											// the adapter only after the server reports success.
											new AlertDialog.Builder(
													new ContextThemeWrapper(
															NoteDetailActivity.this,
															R.style.AlertDialogCustom))
													.setMessage(
															getResources()
																	.getString(
																			R.string.deleteComments))
													.setPositiveButton(
															R.string.ok,
															new DialogInterface.OnClickListener() {

																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	service.deleteComment(
																			comment.getId(),
																			new ServiceFinished(
																					NoteDetailActivity.this,
																					true) {

																				@Override
																				public void onSuccess(
																						Object object) {
																					super.onSuccess(object);
																					adapter.removeItem(comment);
																					adapter.notifyDataSetChanged();
																				}

																			});
																}
															})
													.setNegativeButton(
															R.string.cancle,
															null).show();

										} else if (item == 0) {
											TextViewTool
													.copy(comment.getContent(),
															NoteDetailActivity.this);
										} else if (item == 1) {
											TextViewTool
													.copy(comment.getContent(),
															NoteDetailActivity.this);
											Language.translate(NoteDetailActivity.this);
										}

									}
								}).show();
				return true;
			}
		});
		// The refresh indicator is shown before the first load; requestDate's onFinished hides it
		// whether the load worked or failed.
		mPullToRefreshAttacher.setRefreshing(true);
		requestDate(null);
		// The receiver is registered last, after the adapter and list exist, since its handler
		// writes to both.
		registerMessageReceiver();
	}

	/**
	 * 请求数据
	 * 
	 * @param status
	 */
	public void requestDate(String status) {
		// The status argument is not read. The call fetches this note's comments in ascending
		// order starting at offset 0, and each success replaces the adapter's contents instead of
		// adding to them.
		service.getComments(null, note.getId(), null, "asc", 0,
				new ServiceFinished<CommentResultList>(
						NoteDetailActivity.this, false) {

					@Override
					public void onSuccess(CommentResultList object) {
						super.onSuccess(object);
						adapter.clear();
						adapter.addList(object);
						adapter.notifyDataSetChanged();
						if (toEnd) {
							// getCount includes the header row, so count minus one is the last
							// comment, or the header when there are none.
							listView.setSelection(listView.getCount() - 1);
						}
					}

					@Override
					public void onFinished() {
						super.onFinished();
						mPullToRefreshAttacher.setRefreshComplete();
					}
				});
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Returning to this screen reloads comments, so changes made on other screens show up.
		requestDate(null);
	}

	private void openEmotion(View v) {
		// The expression popup is created the first time it is needed. After that, each tap
		// toggles it open or closed below the input field.
		if (mExpressionWin != null) {
			if (mExpressionWin.isShowing()) {
				mExpressionWin.dismiss();
			} else if (!mExpressionWin.isShowing()) {
				mExpressionWin.showAsDropDown(etInput, 0, 0);
			}
		} else {
			mExpressionWin = new ExpressionPopWin(this);
			mExpressionWin.showAsDropDown(etInput, 0, 0);
		}
	}

	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// With the high priority, this receiver is called before lower-priority ordered receivers
		// of the same action.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(NOTE_COMMENT_RECEIVED_ACTION);
		// On API 33 and later the receiver is marked not exported. Earlier versions instead
		// require senders to hold a permission named after this package.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			registerReceiver(mMessageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(mMessageReceiver, filter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
	}

	@Override
	protected void onDestroy() {
		// The check matters because onCreate returns before registering when the note is missing,
		// and unregistering an unregistered receiver throws.
		if (mMessageReceiver != null) {
			unregisterReceiver(mMessageReceiver);
		}
		super.onDestroy();
	}

	/**
	 * Holds the header row's views so the like callbacks and sendMessage can update them after
	 * onCreate.
	 */
	class ViewHolder {
		ImageView imgIcon;
		TextView tvName;
		TextView tvLikeNum;
		ImageButton cbLike;
		ImageView imPicture;
		ImageView imgVip;
		TextView tvReplynum;
		TextView tvviewNum;
		TextView tvContent;
		TextView tvDate;
		TextView tvType;
		LinearLayout tags;

		View etComment;
		LinearLayout tvCommentpanle;
		LinearLayout comment_do;
		LinearLayout userinfopanel;

	}

	/**
	 * Turns a comment broadcast into a Comment and appends it as the last row. The keys content,
	 * userId, nickname and headImg must all be in the bundle, because toString is called on each
	 * value.
	 */
	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (NOTE_COMMENT_RECEIVED_ACTION.equals(intent.getAction())) {
				CustomIntent data = (CustomIntent) intent.getExtras()
						.getSerializable("data");
				Comment comment = new Comment();
				comment.setContent(data.getBundle().get("content").toString());
				// The comment is stamped with the time it was received, not a time sent by the
				// server.
				comment.setTime(new Date());
				User user = new User();
				user.setId(data.getBundle().get("userId").toString());
				user.setNickname(data.getBundle().get("nickname").toString());
				user.setHeadImg(data.getBundle().get("headImg").toString());
				comment.setUser(user);
				adapter.addItemToLast(comment);
				listView.setSelection(listView.getCount() - 1);
			}
		}
	}

	// 发表表情
	@Override
	public void onSelect(int id, String str) {
		if (id == 0) {
			int index = etInput.getSelectionStart();
			if (index == 0) {
				index = etInput.getText().length();
			}
			if (index > 0) {
				etInput.getText().delete(index - 1, index);
			}
			return;
		}
		System.out.println("str:" + str);
		// Any other id is a drawable resource. Its bitmap is drawn over the whole of str, so the
		// text that gets sent contains str while the field shows the image.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), id);
		ImageSpan imageSpan = new ImageSpan(this, bitmap);
		SpannableString spannableString = new SpannableString(str);
		spannableString.setSpan(imageSpan, 0, str.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		etInput.append(spannableString);
	}

	// 发送消息
	public void sendMessage(View view) {
		if (!etInput.getText().toString().equals("")) {
			final AppService s = AppService.getInstance(this);
			s.postComment(
					Config.getAppConfig(this).getUserId(),
					note.getId(),
					etInput.getText().toString(),
					new ServiceFinished<PointrecordResult>(this, true) {

						@Override
						public void onSuccess(PointrecordResult object) {
							super.onSuccess(object);
							// A point award is shown only when the reply carries results.
							if(object.getResults()!=null){
								PointToast.toast(NoteDetailActivity.this, object.getResults().getPoint(), "+");
							}
							// The new comment is built locally from the input and the signed-in
							// user instead of reloading. It goes into both the adapter and the
							// list returned to the caller.
							Comment comment = new Comment();
							comment.setContent(etInput.getText().toString());
							comment.setTime(new Date());
							
							comment.setUser(Config
									.getAppConfig(NoteDetailActivity.this)
									.getUser());
							adapter.addItemToLast(comment);
							comments.getResults().add(comment);
							adapter.notifyDataSetChanged();
							// The reply count goes up by one locally to match the added row; the
							// next header rebuild shows the server's count.
							note.setReplyNum(note.getReplyNum() + 1);
							listView.setSelection(listView.getCount() - 1);
							header.tvReplynum.setText("" + note.getReplyNum()
									);
							etInput.setText(null);
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(etInput.getWindowToken(),
									0); // 隐藏键盘
						}

					});
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// When AppContext.afterCheck() passes and MainDrawer is not running, the main screen
			// is opened in a new task in place of returning. Every other case hands the posted
			// comments back through setResult.
			if (AppContext.afterCheck()) {
				if (MainDrawer.running) {
					Intent intent = new Intent();
					intent.putExtra("data", comments);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					Intent intent = new Intent(this,
							MainDrawer.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					finish();
				}
			} else {
				Intent intent = new Intent();
				intent.putExtra("data", comments);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
		// Returning true marks every item as handled here, including ones that are not the home
		// button.
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// A single always-visible "more" item delegates its actions to a NoteActionProvider built
		// for this note.
		MenuItem setting = menu.add(0, 0, 0, R.string.more).setIcon(
				R.drawable.ic_card_more);
		// Get the ActionProvider for your menu item
		NoteActionProvider mNoteActionProvider = new NoteActionProvider(this,
				note);
		// Set the ActionProvider to your menu item
		MenuItemCompat
				.setShowAsAction(
						setting,
						MenuItemCompat.SHOW_AS_ACTION_ALWAYS
								| MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT);
		MenuItemCompat.setActionProvider(setting, mNoteActionProvider);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onBackPressed() {
		// Follows the same routing as the home button, except that no result is set: it starts
		// MainDrawer only when the check passes and the drawer is not running.
		if (AppContext.afterCheck()) {
			if (MainDrawer.running) {
				super.onBackPressed();
			} else {
				Intent intent = new Intent(
						this,
						MainDrawer.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
			}
		} else {
			super.onBackPressed();
		}
	}
}
