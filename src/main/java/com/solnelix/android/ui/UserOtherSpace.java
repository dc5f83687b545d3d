/*
 * Shows another member's profile: a header with their details sits above one list whose content
 * switches between their posted notes, gifts, fans and follows. The profile starts from the User
 * passed in as "data" and is replaced by a fresh server copy in loadData, which then fills the
 * header through showUser. Like and follow state are fetched when the screen opens and flipped on
 * screen before the matching server call is sent. Each tab builds a new adapter and a new
 * ListViewPager that fetches pages on demand. The options menu reports the member or blocks and
 * unblocks them.
 */
package com.solnelix.android.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.quariro.mooding.R;
import com.solnelix.android.AppContext;
import com.solnelix.android.Config;
import com.solnelix.android.adapter.GiftuserAdapter;
import com.solnelix.android.adapter.NoteAdapter;
import com.solnelix.android.adapter.UserAdapter;
import com.solnelix.android.entity.BooleanResult;
import com.solnelix.android.entity.ErrorCode;
import com.solnelix.android.entity.Giftuser;
import com.solnelix.android.entity.GiftuserResultList;
import com.solnelix.android.entity.IntResult;
import com.solnelix.android.entity.NoteResultList;
import com.solnelix.android.entity.Result;
import com.solnelix.android.entity.StringResult;
import com.solnelix.android.entity.User;
import com.solnelix.android.entity.UserResult;
import com.solnelix.android.entity.UserResultList;
import com.solnelix.android.service.tong.AppService;
import com.solnelix.android.service.tong.ServiceFinished;
import com.solnelix.android.utils.DistanceUtil;
import com.solnelix.android.utils.HttpUtil;
import com.solnelix.android.utils.Jsoner;
import com.solnelix.android.utils.ListViewPager;
import com.solnelix.android.utils.NetImageTools;
import com.solnelix.android.utils.StringUtils;
import com.solnelix.android.utils.UIHelper;
import com.solnelix.android.net.RestApi;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every tab shares the one ListView; tab changes swap its adapter and pager, and the profile
 * header stays on top.
 */
public class UserOtherSpace extends BaseGoogleAd {

	private TextView tvLoginTime;
	private TextView tvImageCount;
	private ImageButton attention;
	private ImageButton like;
	private Button mButton;
	private TextView mMengban;
	private ImageView imgVip;
	private View mDivide;

	private ImageView imgUsericon;
	private ImageView imgImage01;
	private TextView tvMessage;
	private TextView tvNickName;
	private TextView tvSex;
	private TextView tvPoint;
	private RadioGroup radioGroup;
	private RadioButton rbPosted;

	private TextView tvLang;
	private TextView tvTag;
	private TextView tvType;
	private TextView tvLocation;
	private TextView tvLikeNum;
	private ListView mListView;
	private UserAdapter mUserAdapterFans;
	private UserAdapter mUserAdapterFollow;
	private GiftuserAdapter mGiftuserAdapter;
	private NoteAdapter mNoteAdapter;

	/**
	 * Starts as the copy from the intent or saved state, then is replaced by the server copy in
	 * loadData; it is also what gets saved on rotation.
	 */
	private User user;
	/**
	 * Image URLs for the picture viewer: the head image always comes first, followed by the
	 * member's photo gallery.
	 */
	private String[] photos;
	/**
	 * Local copies of the follow and like state and the like count, set from server replies and
	 * then changed locally by each tap.
	 */
	private boolean isAttention;
	private boolean isLike;
	private int likeNum;

	/**
	 * The pager of the current tab; each tab replaces it, after the previous one's footer is
	 * removed.
	 */
	private ListViewPager pager;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved under the same "data" key as the intent extra, so onCreate reads it back the same
		// way.
		outState.putSerializable("data", user);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview_user);
		mListView = (ListView) findViewById(R.id.list);

		// Saved state takes precedence over the intent because it holds the server copy loaded
		// earlier.
		if (savedInstanceState != null) {
			user = (User) savedInstanceState.getSerializable("data");
		} else {
			user = (User) getIntent().getSerializableExtra("data");
		}

		// The header is added before any tab calls setAdapter, so it scrolls with whatever list is
		// shown below it.
		View headView = LayoutInflater.from(this).inflate(
				R.layout.head_userspace_other, null);
		mListView.addHeaderView(headView);

		tvLoginTime = (TextView) headView.findViewById(R.id.loginTime);
		tvImageCount = (TextView) headView.findViewById(R.id.imagecount);
		mButton = (Button) headView.findViewById(R.id.button);
		mMengban=(TextView)headView.findViewById(R.id.mengban);
		imgVip = (ImageView) headView.findViewById(R.id.vip);
		mDivide = headView.findViewById(R.id.divide);

		imgUsericon = (ImageView) headView.findViewById(R.id.usericon);
		imgImage01 = (ImageView) headView.findViewById(R.id.image01);
		tvMessage = (TextView) headView.findViewById(R.id.message);

		tvNickName = (TextView) headView.findViewById(R.id.nickname);
		tvSex = (TextView) headView.findViewById(R.id.sex);
		tvPoint = (TextView) headView.findViewById(R.id.points);
		attention = (ImageButton) headView.findViewById(R.id.dofollow);
		like = (ImageButton) headView.findViewById(R.id.like);

		// Follow stays disabled until the isAttentionV2 reply in loadData sets isAttention, so a
		// tap can't flip an unknown state.
		attention.setEnabled(false);

		tvLang = (TextView) headView.findViewById(R.id.lang);
		tvTag = (TextView) headView.findViewById(R.id.tag);
		tvType = (TextView) headView.findViewById(R.id.type);
		tvLocation = (TextView) headView.findViewById(R.id.location);

		radioGroup = (RadioGroup) headView.findViewById(R.id.radioGroup);
		tvLikeNum = (TextView) headView.findViewById(R.id.likeNum);

		// Each checked id rebuilds its tab from the first page; the ids are compared one by one
		// because resource ids are not constants a switch can use here.
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == R.id.photo) {
							showImage();
						} else if (checkedId == R.id.profile) {
							showGift();
						} else if (checkedId == R.id.fans) {
							showFans();
						} else if (checkedId == R.id.follow) {
							showFollow();
						} else if (checkedId == R.id.posted) {
							showPosted();
						}

					}
				});

		// Like stays disabled until the isLiked reply arrives; if that reply is missing or has no
		// boolean "results", it stays disabled.
		like.setEnabled(false);

		// The query pairs the signed-in user's id with the viewed member's id.
		String url = RestApi.getUrl("isLiked?userId=")
				+ Config.getAppConfig(this).getUserId() + "&targetId="
				+ user.getId();

		new HttpUtil(this).ajax(url, String.class, new AjaxCallback<String>() {

			@Override
			public void callback(String url, String object, AjaxStatus status) {
				super.callback(url, object, status);
				// no response, e.g. when offline
				if (object == null) {
					return;
				}

				try {
					JSONObject json = new JSONObject(object);
					// getBoolean throws JSONException if "results" is missing or not a boolean;
					// the catch then leaves the button disabled.
					if (json.getBoolean("results")) {
						UserOtherSpace.this.like
								.setImageResource(R.drawable.ic_likeuser_yes);
						isLike = true;
					} else {
						UserOtherSpace.this.like
								.setImageResource(R.drawable.ic_likeuser_no);
						isLike = false;
					}
					like.setEnabled(true);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});

		new HttpUtil(this).ajax(RestApi.getUrl("")
				+ "/getLikesCountByTarget?targetId="
				+ user.getId(), String.class, new AjaxCallback<String>() {

			@Override
			public void callback(String url, String object, AjaxStatus status) {
				super.callback(url, object, status);
				// This count seeds likeNum for changeLike; the label is only written when the
				// count is positive, so zero leaves the label as the layout sets it.
				IntResult mIntResult = Jsoner.parseObjectAgency(object,
						IntResult.class);
				likeNum = mIntResult.getResults();
				if (mIntResult.getResults() > 0) {
					tvLikeNum.setText(new StringBuilder().append(
							mIntResult.getResults()).toString());
				}
			}

		});

		// Header data and the posted-notes tab load together, so the notes tab is the first list
		// shown.
		loadData();
		showPosted();
	}

	/**
	 * Opens the Letter screen for this member, passing the User under "data".
	 */
	public void toLetter(View view) {
		Intent intent = new Intent(this, Letter.class);
		intent.putExtra("data", user);
		startActivity(intent);

	}

	/**
	 * The icon, flag and count change at once, before the server call; the null callback means the
	 * result of the call is not shown. Example: liked with likeNum 3 becomes unliked and shows 2;
	 * unliked with 0 becomes liked and shows 1.
	 */
	public void changeLike(View v) {
		if (isLike) {
			like.setImageResource(R.drawable.ic_likeuser_no);
			isLike = false;
			likeNum--;
			tvLikeNum.setText(new StringBuilder().append(likeNum).toString());
			service.deleteLike(Config.getAppConfig(this).getUserId(),
					user.getId(), "0", null);
		} else {
			likeNum++;
			if (likeNum > 0) {
				tvLikeNum.setText(new StringBuilder().append(likeNum)
						.toString());
			} else {
				tvLikeNum.setText(null);
			}
			like.setImageResource(R.drawable.ic_likeuser_yes);
			isLike = true;

			service.addLike(Config.getAppConfig(this).getUserId(),
					user.getId(), "0", null);

		}
	}

	/**
	 * Like changeLike, this flips the icon and flag first. Only a failed follow gets a callback:
	 * the ErrorCode.guanzhupingbi result shows the spam_be toast, and the icon and flag set above
	 * are left as they are.
	 */
	public void changeFollow(View v) {
		if (isAttention) {
			attention.setImageResource(R.drawable.ic_icon_follow_post);
			isAttention = false;

			service.deleteAttention(Config.getAppConfig(this).getUserId(),
					user.getId(), null);
		} else {
			attention.setImageResource(R.drawable.ic_icon_follow_delete);
			isAttention = true;
			service.postAttention(Config.getAppConfig(this).getUserId(),
					user.getId(), new ServiceFinished<Result>() {

						@Override
						public void onNotSuccess(StringResult result) {
							super.onNotSuccess(result);
							if (result.getResults().equals(ErrorCode.guanzhupingbi)) {
								Toast.makeText(UserOtherSpace.this,
										R.string.spam_be, Toast.LENGTH_SHORT)
										.show();
							}

						}

					});
		}

	}

	/**
	 * The divider and button belong only to the gift tab, so every other tab hides them first.
	 */
	private void showPosted() {
		mDivide.setVisibility(View.GONE);
		mButton.setVisibility(View.GONE);
		mNoteAdapter = new NoteAdapter(this);
		mNoteAdapter.setSimpleListener(mListView);
		mListView.setAdapter(mNoteAdapter);

		// The old pager's loading footer would otherwise stay on the shared list under the new
		// adapter.
		if (pager != null) {
			pager.removeFootView();
		}
		pager = new ListViewPager(this, mListView,
				new ListViewPager.PagerService() {

					@Override
					public void getNext(int page,
							final ListViewPager.OnServiceFinished finished) {
						// The pager passes the page to fetch; calling finished.onFinished after
						// the items are added lets it ask for the next page.
						service.getNotes(
								user.getId(),
								null,
								"0",
								null,
								"0",
								null,
								false,
								page,
								UserOtherSpace.this,
								new ServiceFinished<NoteResultList>(
										UserOtherSpace.this, false) {

									@Override
									public void onSuccess(
											NoteResultList object) {
										super.onSuccess(object);
										mNoteAdapter.addItems(object
												.getResults());
										mNoteAdapter.notifyDataSetChanged();
										finished.onFinished();
									}
								});
					}
				});
	}

	/**
	 * Lists the accounts that follow this member, a page at a time, in the same way as showPosted.
	 */
	private void showFans() {
		mDivide.setVisibility(View.GONE);
		mButton.setVisibility(View.GONE);
		mUserAdapterFans = new UserAdapter(this);
		mUserAdapterFans.setSimpleOnItemClickListener(mListView);
		mListView.setAdapter(mUserAdapterFans);

		if (pager != null) {
			pager.removeFootView();
		}
		pager = new ListViewPager(this, mListView,
				new ListViewPager.PagerService() {

					@Override
					public void getNext(int page,
							final ListViewPager.OnServiceFinished finished) {
						service.getFans(
								user.getId(),
								page,
								new ServiceFinished<UserResultList>(
										UserOtherSpace.this, false) {

									@Override
									public void onSuccess(UserResultList object) {
										super.onSuccess(object);
										// addList takes the whole result object here, while the
										// notes and gifts adapters are given getResults().
										mUserAdapterFans.addList(object);
										mUserAdapterFans.notifyDataSetChanged();
										finished.onFinished();
									}
								});
					}
				});
	}

	/**
	 * Lists the accounts this member follows, through getAttentions, with the same paging as
	 * showFans.
	 */
	private void showFollow() {
		mDivide.setVisibility(View.GONE);
		mButton.setVisibility(View.GONE);
		mUserAdapterFollow = new UserAdapter(this);
		mUserAdapterFollow.setSimpleOnItemClickListener(mListView);
		mListView.setAdapter(mUserAdapterFollow);

		if (pager != null) {
			pager.removeFootView();
		}
		pager = new ListViewPager(this, mListView,
				new ListViewPager.PagerService() {

					@Override
					public void getNext(int page,
							final ListViewPager.OnServiceFinished finished) {
						service.getAttentions(
								user.getId(),
								page,
								new ServiceFinished<UserResultList>(
										UserOtherSpace.this, false) {

									@Override
									public void onSuccess(UserResultList object) {
										super.onSuccess(object);
										mUserAdapterFollow.addList(object);
										mUserAdapterFollow
												.notifyDataSetChanged();
										finished.onFinished();
									}
								});
					}
				});
	}

	private void showImage() {
	}

	/**
	 * The gift tab adds a button that opens GiftsActivity for this member; a RESULT_OK return
	 * under GIVE_GIFT rebuilds this tab so the new gift shows.
	 */
	private void showGift() {
		mDivide.setVisibility(View.VISIBLE);
		mButton.setVisibility(View.VISIBLE);
		mButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserOtherSpace.this,
						GiftsActivity.class);
				intent.putExtra("data", user);
				startActivityForResult(intent,
						GIVE_GIFT);
			}
		});
		mGiftuserAdapter = new GiftuserAdapter(this);
		mListView.setAdapter(mGiftuserAdapter);
		// A gift's words open only for the signed-in user when they are one of the gift's two
		// parties (aid or bid side); taps by anyone else do nothing.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Giftuser gu = (Giftuser) parent.getItemAtPosition(position);
				String userId = Config.getAppConfig(UserOtherSpace.this)
						.getUserId();
				if (userId.equals(gu.getUserByAid().getId())
						|| userId.equals(gu.getUserByBid().getId())) {
					Intent i = new Intent(UserOtherSpace.this,
							GiftWordsActivity.class);
					i.putExtra("data", gu.getContent());
					startActivity(i);
				}
			}
		});
		// Clears any long-click listener set on the list view itself.
		mListView.setOnLongClickListener(null);

		if (pager != null) {
			pager.removeFootView();
		}
		pager = new ListViewPager(this, mListView,
				new ListViewPager.PagerService() {

					@Override
					public void getNext(int page,
							final ListViewPager.OnServiceFinished finished) {
						// Gifts are requested by this member's id in the second argument, with the
						// first left null.
						service.getGiftsOfUser(null, user.getId(), page,
								new ServiceFinished<GiftuserResultList>(
										UserOtherSpace.this, false) {

									@Override
									public void onSuccess(
											GiftuserResultList object) {
										super.onSuccess(object);
										mGiftuserAdapter.addList(object
												.getResults());
										mGiftuserAdapter
												.notifyDataSetChanged();
										finished.onFinished();
									}
								});
					}
				});
	}

	/**
	 * The two requests run independently, and their replies may arrive in either order.
	 */
	private void loadData() {
		String url = RestApi.getUrl("isAttentionV2?aid=")
				+ Config.getAppConfig(this).getUserId() + "&bid="
				+ user.getId();
		new HttpUtil(this).ajax(url, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String object, AjaxStatus status) {
				super.callback(url, object, status);
				// With no reply, for example when offline, the follow button stays disabled.
				if (object != null) {
					BooleanResult m = Jsoner.parseObjectAgency(object,
							BooleanResult.class);
					attention.setEnabled(true);
					if (m.isResults()) {
						isAttention = true;
						attention
								.setImageResource(R.drawable.ic_icon_follow_delete);
					} else {
						isAttention = false;
						attention
								.setImageResource(R.drawable.ic_icon_follow_post);
					}
				}
			}

		});

		// The header is only filled once this reply arrives, because showUser reads the refreshed
		// user.
		service.getUser(user.getId(), new ServiceFinished<UserResult>(this,
				true) {

			@Override
			public void onSuccess(UserResult object) {
				super.onSuccess(object);
				user = object.getResults();
				showUser();
			}

		});
	}

	private void showUser() {
		// Status "1" shows the loced string as the title in place of the nickname.
		if ("1".equals(user.getStatus())) {
			getSupportActionBar().setTitle(R.string.loced);
		} else {
			getSupportActionBar().setTitle(user.getNickname());
		}
		tvNickName.setText(user.getNickname());
		// Gender "0" shows the boy string; any other value shows the girl string.
		tvSex.setText(user.getGender().equals("0") ? getResources().getString(
				R.string.boy) : getResources().getString(R.string.girl));

		tvMessage.setText(user.getMsg() != null ? user.getMsg().trim() : null);
		tvLoginTime.setText(StringUtils.friendly_time(this,
				user.getLoginTime()));
		// The lang label shows the city, trimmed, or nothing when the city is null.
		tvLang.setText(user.getCity() != null ? user.getCity().trim() : null);
		tvTag.setText(user.getTag() != null ? user.getTag().trim() : null);

		tvType.setText(user.getType());
		// Vip "2" shows the svip badge, "0" the vip badge, and any other value, null included,
		// hides the badge.
		if ("2".equals(user.getVip())) {
			imgVip.setVisibility(View.VISIBLE);
			imgVip.setImageResource(R.drawable.svip_s);
		} else if ("0".equals(user.getVip())) {
			imgVip.setVisibility(View.VISIBLE);
			imgVip.setImageResource(R.drawable.vip_s);
		} else {
			imgVip.setVisibility(View.GONE);
		}

		// Builds "<points label>:<points>", for example a label of Points and 120 points shows
		// "Points:120".
		tvPoint.setText(new StringBuilder().append(getString(R.string.points))
				.append(":").append(user.getPoint()).toString());
		// Distance needs both positions; the current user's position is checked inside the posted
		// Runnable, and the lat and lang strings are parsed as doubles.
		if (user.hasLocation()) {
			final User me = Config.getAppConfig(this).getUser();
			tvLocation.post(new Runnable() {
				@Override
				public void run() {
					// Without a location of the current user there is no distance to show.
					if (!me.hasLocation()) return;
					double distance = DistanceUtil.getDistance(
							Double.parseDouble(me.getLat()),
							Double.parseDouble(me.getLang()),
							Double.parseDouble(user.getLat()),
							Double.parseDouble(user.getLang()));
					tvLocation.setText(DistanceUtil
							.friendlyDistance(distance));
				}
			});
		}

		NetImageTools.getInstance().setImage(imgUsericon, R.drawable.ic_user,
				NetImageTools.getRealUrl(user.getHeadImg()));

		// Example: a photo field holding a JSON array of two URLs gives three entries (head image
		// plus two), so the count label shows 3; an empty array leaves one entry and the gallery
		// views are hidden.
		photos = new String[1];
		photos[0] = NetImageTools.getRealUrl(user.getHeadImg());
		if (user.getPhoto() != null) {

			List<String> datas = JSON.parseArray(user.getPhoto(), String.class);
			photos = new String[datas.size() + 1];
			photos[0] = NetImageTools.getRealUrl(user.getHeadImg());
			for (int i = 0; i < datas.size(); i++) {
				photos[i + 1] = NetImageTools.getRealUrl(datas.get(i));
			}

			if (photos.length > 1) {
				tvImageCount.setText(new StringBuilder().append(photos.length)
						.toString());
				tvImageCount.setVisibility(View.VISIBLE);

			} else {
				imgImage01.setVisibility(View.GONE);
				mMengban.setVisibility(View.GONE);
				tvImageCount.setVisibility(View.GONE);
			}
		} else {
			imgImage01.setVisibility(View.GONE);
			mMengban.setVisibility(View.GONE);
			tvImageCount.setVisibility(View.GONE);
		}

		// Tapping the avatar opens the picture viewer over every entry in photos.
		imgUsericon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIHelper.toPictureShow(UserOtherSpace.this, photos, false);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 0 (report) and 1 (block) are the ids onOptionsItemSelected checks.
		MenuItem setting = menu.add(0, 0, 0, R.string.spam);
		MenuItemCompat.setShowAsAction(setting,
				MenuItem.SHOW_AS_ACTION_IF_ROOM
						| MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		MenuItem block = menu.add(0, 1, 1, R.string.block);
		MenuItemCompat.setShowAsAction(block, MenuItem.SHOW_AS_ACTION_IF_ROOM
				| MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == 0) {
			// The order matters: an item's index plus one becomes the reason number sent, and
			// index 4 asks for free text.
			final String[] items = new String[] {
					getResources().getString(R.string.spam_reason_advertising),
					getResources().getString(
							R.string.spam_reason_gender_harassment),
					getResources()
							.getString(R.string.spam_reason_harassment),
					getResources().getString(R.string.spam_not_gay),
					getResources().getString(R.string.spam_reason_other) };
			new AlertDialog.Builder(this)
					.setTitle(R.string.spam_reason_select)
					.setItems(items, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The last choice opens a text field, and its text is sent after a
							// fixed prefix in place of a number.
							if (which == 4) {
								final EditText et = new EditText(
										UserOtherSpace.this);
								new AlertDialog.Builder(
										new ContextThemeWrapper(
												UserOtherSpace.this,
												R.style.AlertDialogCustom))
										.setTitle(R.string.spam_reason_select)
										.setView(et)
										.setPositiveButton(
												R.string.ok,
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														AppService
																.getInstance(
																		UserOtherSpace.this)
																.postReport(
																		"0",
																		"其他:"
																				+ et.getText()
																						.toString(),
																		Config.getAppConfig(UserOtherSpace.this)
																				.getUserId(),
																		user.getId(),
																		new ServiceFinished<Result>(
																				UserOtherSpace.this,
																				true) {

																			@Override
																			public void onSuccess(
																					Result object) {
																				super.onSuccess(object);
																				Toast.makeText(
																						UserOtherSpace.this,
																						getResources()
																								.getString(
																										R.string.spam_done),
																						Toast.LENGTH_SHORT)
																						.show();
																			}
																		});
													}
												}).show();
							} else {
								// Example: picking the first item (index 0) sends "1:" followed by
								// the advertising reason text.
								String reason = items[which];
								AppService.getInstance(UserOtherSpace.this)
										.postReport(
												"0",
												new StringBuilder()
														.append(which + 1)
														.append(":")
														.append(reason)
														.toString(),
												Config.getAppConfig(
														UserOtherSpace.this)
														.getUserId(),
												user.getId(),
												new ServiceFinished<Result>(
														UserOtherSpace.this,
														true) {

													@Override
													public void onSuccess(
															Result object) {
														super.onSuccess(object);
														Toast.makeText(
																UserOtherSpace.this,
																getResources()
																		.getString(
																				R.string.spam_done),
																Toast.LENGTH_SHORT)
																.show();
													}
												});
							}
						}
					}).show();
		} else if (item.getItemId() == 1) {
			// The current block state is checked first, so the menu item offers unblocking to a
			// member who is already blocked and blocking to one who is not.
			AppService.getInstance(this).isShielding(
					Config.getAppConfig(this).getUserId(), user.getId(),
					new ServiceFinished<BooleanResult>(this, false) {

						@Override
						public void onSuccess(BooleanResult object) {
							super.onSuccess(object);
							if (object.isResults()) {
								deleteShielding();
							} else {
								postShielding();
							}
						}
					});
		} else if (item.getItemId() == android.R.id.home) {
			// After AppContext.afterCheck passes, leaving this screen goes back to MainDrawer;
			// when MainDrawer is not running, it is started in a new task before this screen
			// finishes.
			if (AppContext.afterCheck()) {
				if (MainDrawer.running) {
					finish();
				} else {
					Intent intent = new Intent(this, MainDrawer.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					finish();
				}
			} else {
				finish();
			}
		}
		// Returns true for every item, so the superclass never handles any of them.
		return true;
	}

	/**
	 * Asks for confirmation before unblocking; the success toast puts the member's nickname into
	 * the unblock string.
	 */
	private void deleteShielding() {
		new AlertDialog.Builder(new ContextThemeWrapper(UserOtherSpace.this,
				R.style.AlertDialogCustom))
				.setMessage(R.string.chathistory_inputfield_label_blocked)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.unblock,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								AppService.getInstance(UserOtherSpace.this)
										.deleteShielding(
												Config.getAppConfig(
														UserOtherSpace.this)
														.getUserId(),
												user.getId(),
												new ServiceFinished<Result>(
														UserOtherSpace.this,
														true) {
													@Override
													public void onSuccess(
															Result object) {
														super.onSuccess(object);
														Toast.makeText(
																UserOtherSpace.this,
																getResources()
																		.getString(
																				R.string.settings_block_unblock_complete,
																				user.getNickname()),
																Toast.LENGTH_LONG)
																.show();
													}
												});

							}
						}).show();
	}

	/**
	 * Asks for confirmation before blocking, then shows the blocked label as a toast on success.
	 */
	private void postShielding() {
		new AlertDialog.Builder(new ContextThemeWrapper(UserOtherSpace.this,
				R.style.AlertDialogCustom))
				.setMessage(R.string.spam_done_suggest)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.block,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								AppService.getInstance(UserOtherSpace.this)
										.postShielding(
												Config.getAppConfig(
														UserOtherSpace.this)
														.getUserId(),
												user.getId(),
												new ServiceFinished<Result>(
														UserOtherSpace.this,
														true) {

													@Override
													public void onSuccess(
															Result object) {
														super.onSuccess(object);
														Toast.makeText(
																UserOtherSpace.this,
																getResources()
																		.getString(
																				R.string.chathistory_inputfield_label_blocked),
																Toast.LENGTH_LONG)
																.show();
													}
												});

							}
						}).show();
	}

	/**
	 * Request code for the gift screen started from showGift.
	 */
	private static final int GIVE_GIFT = 0;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK return rebuilds the gift tab; canceling leaves the list as it was.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case GIVE_GIFT:
				showGift();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// NoteAdapter.postComment is shared across adapters; when it has entries, the notes list
		// redraws so changes made on other screens show. showPosted in onCreate sets mNoteAdapter
		// before the first onResume runs.
		if (NoteAdapter.postComment.size() > 0) {
			mNoteAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onBackPressed() {
		// Same rules as the home item: return to MainDrawer, starting it when it is not running.
		if (AppContext.afterCheck()) {
			if (MainDrawer.running) {
				super.onBackPressed();
			} else {
				Intent intent = new Intent(this, MainDrawer.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
			}
		} else {
			super.onBackPressed();
		}
	}
}
