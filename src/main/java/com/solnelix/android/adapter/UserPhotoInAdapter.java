/*
 * Shows a list of user photos, each row with the poster's avatar, name, type and a network-loaded
 * picture. getView binds each row and attaches click handlers that open the poster's space or a
 * full-size picture view. setSimpleListener adds two list-level handlers: a long press opens a
 * two-step spam-report dialog that posts the chosen reason through AppService, and a plain tap
 * opens the poster's space. The list is filled with addItems and changed with remove, removeItem
 * and clear; none of these refresh the list themselves.
 */
package com.solnelix.android.adapter;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quariro.mooding.R;
import com.google.ads.AdView;
import com.solnelix.android.Config;
import com.solnelix.android.entity.Result;
import com.solnelix.android.entity.User;
import com.solnelix.android.entity.UserPhoto;
import com.solnelix.android.service.tong.AppService;
import com.solnelix.android.service.tong.ServiceFinished;
import com.solnelix.android.ui.UserMySpace;
import com.solnelix.android.ui.UserOtherSpace;
import com.solnelix.android.utils.NetImageTools;
import com.solnelix.android.utils.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class UserPhotoInAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater;

	/**
	 * The adapter holds an Activity rather than a plain Context because it starts activities and
	 * builds AlertDialogs from it.
	 */
	private Activity mContext;

	/**
	 * Backing list in display order; every position-based method indexes into it directly.
	 */
	private List<UserPhoto> datas;

	class ViewHolder {
		ImageView imgIcon;
		ImageView imPicture;
		TextView tvName;
		TextView tvviewNum;
		View etComment;
		TextView tvReplynum;
		TextView tvLikeNum;
		TextView tvContent;
		TextView tvDate;
		LinearLayout tags;
		ImageButton cbLike;
		LinearLayout userinfopanel;
		LinearLayout comment_do;
		TextView tvType;
		AdView adView;
	}

	public UserPhotoInAdapter() {
		super();
	}

	public UserPhotoInAdapter(Activity mContext) {
		super();
		this.mContext = mContext;
		mLayoutInflater = LayoutInflater.from(mContext);
		datas = new ArrayList<UserPhoto>();
	}

	public void addItems(List<UserPhoto> data) {
		datas.addAll(data);
	}

	public void addItems(UserPhoto data) {
		datas.add(data);
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public UserPhoto getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * This removes by index through List.remove(int), while removeItem removes the first element
	 * equal to the given photo.
	 */
	public void remove(int position) {
		datas.remove(position);
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		ViewHolder holder = null;
		if (view == null) {
			holder = new ViewHolder();
			// Only the avatar, name, picture, ad view and type are looked up and cached here, so
			// those are the only holder fields getView may touch.
			view = mLayoutInflater.inflate(R.layout.t_item_user_photo, null);
			holder.imgIcon = (ImageView) view.findViewById(R.id.icon);
			holder.tvName = (TextView) view.findViewById(R.id.name);
			holder.imPicture = (ImageView) view.findViewById(R.id.image);
			holder.adView = (AdView) view.findViewById(R.id.adView);
			holder.tvType = (TextView) view.findViewById(R.id.type);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// A recycled row may come back in any visibility state, so every bind resets it: the ad is
		// hidden, and the picture and type are shown.
		holder.adView.setVisibility(View.GONE);
		holder.imPicture.setVisibility(View.VISIBLE);
		holder.tvType.setVisibility(View.VISIBLE);

		final UserPhoto userPhoto = getItem(position);
		holder.tvType.setText(userPhoto.getUser().getType());
		holder.tvName.setText(userPhoto.getUser().getNickname());

		NetImageTools.getInstance().setImage(holder.imgIcon, R.drawable.ic_user, NetImageTools.getRealUrl(userPhoto.getUser().getHeadImg()));

		// The listener is replaced on every bind so that the closure captures the photo now shown
		// in this row, not the one the recycled view held before.
		holder.imgIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (userPhoto.getUser().getId().equals(Config.getAppConfig(mContext).getUserId())) {
					mContext.startActivity(new Intent(mContext, UserMySpace.class));
				} else {
					Intent intent = new Intent(mContext, UserOtherSpace.class);
					intent.putExtra("data", userPhoto.getUser());
					mContext.startActivity(intent);
				}
			}
		});

		holder.imPicture.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The viewer gets a one-element array holding the full URL from getUrl(), while
				// the thumbnail in the row loads getUrl(20).
				String[] urls = new String[] { NetImageTools.getRealUrl(userPhoto.getUrl()) };

				UIHelper.toPictureShow(mContext, urls, false);
			}
		});
		// The default photo drawable stays in place until the network image arrives; the
		// completion callback takes no action.
		NetImageTools.getInstance().setImage(holder.imPicture, R.drawable.qz_icon_default_photo, NetImageTools.getRealUrl(userPhoto.getUrl(20)), new NetImageTools.OnImageLoardFinished() {
			@Override
			public void onFinished(String url, View imageView, Bitmap bm) {
			}

		});
		return view;
	}

	public void clear() {
		this.datas.clear();
	}

	public void removeItem(UserPhoto item) {
		this.datas.remove(item);
	}

	public void setSimpleListener(AbsListView listview) {
		// A long press shows a one-entry menu whose only item, "spam", leads to the reason picker.
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
				final UserPhoto userPhoto = (UserPhoto) adapterView.getItemAtPosition(position);
				final String[] items = new String[] { mContext.getResources().getString(R.string.spam) };
				new AlertDialog.Builder(new ContextThemeWrapper(mContext, R.style.AlertDialogCustom)).setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only index 0 exists in the first menu, so every other value falls
						// through and does nothing.
						switch (which) {
						case 0:
							// There are five reasons in a fixed order, and index 4 is the
							// free-text "other" choice, which matches the check that follows.
							final String[] items = new String[] { mContext.getResources().getString(R.string.spam_reason_advertising), mContext.getResources().getString(R.string.spam_reason_gender_harassment),
									mContext.getResources().getString(R.string.spam_reason_harassment), mContext.getResources().getString(R.string.spam_not_gay), mContext.getResources().getString(R.string.spam_reason_other) };
							new AlertDialog.Builder(new ContextThemeWrapper(mContext, R.style.AlertDialogCustom)).setTitle(R.string.spam_reason_select)
									.setItems(items, new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											// the last reason ("other") asks for free text
											if (which != 4) {
												String reason = items[which];
												// The reason is sent as its one-based index, a
												// colon, and the localized text. For example, which
												// = 2 gives "3:" followed by the third reason
												// string, because the int addition happens before
												// the string concatenation. The reporter is the
												// configured user id and the target is the photo
												// owner's id.
												AppService.getInstance(mContext).postReport("0", which + 1 + ":" + reason, Config.getAppConfig(mContext).getUserId(), userPhoto.getUser().getId(),
														new ServiceFinished<Result>(mContext, true) {

															@Override
															public void onSuccess(Result object) {
																super.onSuccess(object);
																Toast.makeText(mContext, mContext.getResources().getString(R.string.spam_done), Toast.LENGTH_SHORT).show();
															}
														});
											} else {
												// A bare EditText is used as the dialog's body so
												// the user can type a custom reason.
												final EditText et = new EditText(mContext);
												new AlertDialog.Builder(new ContextThemeWrapper(mContext, R.style.AlertDialogCustom)).setTitle(R.string.spam_reason_select).setView(et)
														.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
															@Override
															public void onClick(DialogInterface dialog, int which) {
																// Free-text reports use a fixed non-numeric prefix
																// before the colon instead of an index.
																AppService.getInstance(mContext).postReport("0", "其他:" + et.getText().toString(), Config.getAppConfig(mContext).getUserId(),
																		userPhoto.getUser().getId(), new ServiceFinished<Result>(mContext, true) {

																			@Override
																			public void onSuccess(Result object) {
																				super.onSuccess(object);
																				Toast.makeText(mContext, mContext.getResources().getString(R.string.spam_done), Toast.LENGTH_SHORT)
																						.show();
																			}
																		});
															}
														}).show();
											}
										}
									}).show();
							break;
						}
					}
				}).setNegativeButton(R.string.cancel, null).setCancelable(true).show();

				// Consumes the long press, so the list does not also treat it as a normal click.
				return true;
			}

		});

		// A tap resolves the row to its photo and then to the poster. A null poster is ignored,
		// and otherwise the same own-or-other space choice as the avatar click is made.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {
				User user = ((UserPhoto) adapterView.getItemAtPosition(position)).getUser();
				if (user != null) {
					if (user.getId().equals(Config.getAppConfig(mContext).getUserId())) {
						mContext.startActivity(new Intent(mContext, UserMySpace.class));
					} else {
						Intent intent = new Intent(mContext, UserOtherSpace.class);
						intent.putExtra("data", user);
						mContext.startActivity(intent);
					}
				}
			}
		});
	}
}
