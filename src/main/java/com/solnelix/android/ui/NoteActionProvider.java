/*
 * Supplies an action-bar view for one note: an image that opens a popup menu of actions on that
 * note. onCreateActionView inflates the view and routes its click to showPopup, which builds the
 * menu, hides entries by position depending on whether the current user wrote the note, and
 * handles the chosen item. A report goes through one or two dialogs before AppService.postReport,
 * and a delete goes through a confirm dialog before AppService.deleteNote. Copy, translate, share
 * and message act directly on the note's content or author. Only the two-argument constructor sets
 * the note that showPopup reads.
 */
package com.solnelix.android.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ActionProvider;
import android.support.v7.widget.PopupMenu;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.quariro.mooding.R;
import com.solnelix.android.Config;
import com.solnelix.android.Language;
import com.solnelix.android.entity.Note;
import com.solnelix.android.entity.Result;
import com.solnelix.android.service.tong.AppService;
import com.solnelix.android.service.tong.ServiceFinished;
import com.solnelix.android.utils.TextViewTool;

public class NoteActionProvider extends ActionProvider {

	/**
	 * The constructor argument is cast to ContextWrapper, so any other Context throws
	 * ClassCastException at construction.
	 */
	private ContextWrapper mContext;
	private PopupMenu popup;
	private Note note;

	public NoteActionProvider(Context context) {
		super(context);
		mContext = (ContextWrapper) context;
	}

	public NoteActionProvider(Context context, Note note) {
		super(context);
		mContext = (ContextWrapper) context;
		this.note = note;
	}

	@Override
	public View onCreateActionView() {

		// Inflated with no parent, so the layout params of the XML root are not applied.
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.note_action_provider, null);
		ImageView popupView = (ImageView) view.findViewById(R.id.image);
		popupView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPopup(v);

			}
		});
		return view;
	}

	private void showPopup(View v) {

		popup = new PopupMenu(mContext, v);

		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {

				return false;
			};
		});
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.popup, popup.getMenu());
		// Entries are addressed by their position in R.menu.popup, so reordering that menu changes
		// which entries these calls hide. Positions 0 and 6 are always hidden.
		popup.getMenu().getItem(0).setVisible(false);
		popup.getMenu().getItem(6).setVisible(false);

		// Positions 1 and 2 are hidden when the note's author id equals the logged-in user id from
		// Config, and shown for anyone else's note.
		if (note.getUser().getId()
				.equals(Config.getAppConfig(mContext).getUserId())) {
			popup.getMenu().getItem(1).setVisible(false);
			popup.getMenu().getItem(2).setVisible(false);
		} else {
			popup.getMenu().getItem(1).setVisible(true);
			popup.getMenu().getItem(2).setVisible(true);
		}

		// Each handled case returns true once its action has started, and unknown ids return
		// false.
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
				case R.id.spam:

					// The order of this array fixes the report codes. Index 4 is the free-text
					// case, and every other index is sent with its position.
					final String[] items = new String[] {
							mContext.getResources().getString(
									R.string.spam_reason_advertising),
							mContext.getResources().getString(
									R.string.spam_reason_gender_harassment),
							mContext.getResources().getString(
									R.string.spam_reason_harassment),
							mContext.getResources().getString(
									R.string.spam_not_gay),
							mContext.getResources().getString(
									R.string.spam_reason_other) };

					new AlertDialog.Builder(new ContextThemeWrapper(mContext,
							R.style.AlertDialogCustom))
							.setTitle(R.string.spam_reason_select)
							.setItems(items,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											// The 'which' argument contains the
											// index position
											// of the selected item
											if (which != 4) {
												// which + 1 is added as an int before the string
												// concatenation, so picking index 1 sends "2:"
												// followed by the gender-harassment text.
												String reason = items[which];

												AppService
														.getInstance(mContext)
														.postReport(
																"1",
																which + 1 + ":"
																		+ reason,
																Config.getAppConfig(
																		mContext)
																		.getUserId(),
																note.getId(),
																new ServiceFinished<Result>(
																		mContext,
																		true) {
																	@Override
																	public void onSuccess(
																			Result object) {
																		super.onSuccess(object);
																		// A duration of 0 equals Toast.LENGTH_SHORT.
																		Toast.makeText(
																				mContext,
																				mContext.getResources()
																						.getString(
																								R.string.spam_done),
																				0)
																				.show();
																	}
																});
											} else {
												// The last reason opens a second dialog with a text
												// field. Its text is read only when OK is pressed,
												// so dismissing that dialog sends no report.
												final EditText et = new EditText(
														mContext);

												new AlertDialog.Builder(
														new ContextThemeWrapper(
																mContext,
																R.style.AlertDialogCustom))
														.setTitle(
																R.string.spam_reason_select)
														.setView(et)
														.setPositiveButton(
																R.string.ok,
																new DialogInterface.OnClickListener() {
																	public void onClick(
																			DialogInterface dialog,
																			int which) {
																		// Sends the fixed prefix from the literal followed
																		// by the typed text. Nothing checks whether that
																		// text is empty.
																		AppService
																				.getInstance(
																						mContext)
																				.postReport(
																						"1",
																						"其他:"
																								+ et.getText()
																										.toString(),
																						Config.getAppConfig(
																								mContext)
																								.getUserId(),
																						note.getId(),
																						new ServiceFinished<Result>(
																								mContext,
																								true) {
																							@Override
																							public void onSuccess(
																									Result object) {
																								super.onSuccess(object);
																								Toast.makeText(
																										mContext,
																										mContext.getResources()
																												.getString(
																														R.string.spam_done),
																										0)
																										.show();
																							}
																						});
																	}
																}).show();
											}
										}

									}).show();

					return true;
				case R.id.delete:
					// This only asks the server to delete and updates no list here. The confirm
					// dialog closes in onFinished, not in onSuccess.
					new AlertDialog.Builder(new ContextThemeWrapper(mContext,
							R.style.AlertDialogCustom))
							.setMessage(
									mContext.getResources().getString(
											R.string.deleteNote))
							.setPositiveButton(R.string.ok,
									new DialogInterface.OnClickListener() {
										public void onClick(
												final DialogInterface dialog,
												int which) {

											AppService.getInstance(mContext)
													.deleteNote(note.getId(),
															new ServiceFinished() {

																@Override
																public void onSuccess(
																		Object object) {
																	super.onSuccess(object);

																}

																@Override
																public void onFinished() {

																	dialog.dismiss();

																}
															});

										}
									})
							.setNegativeButton(R.string.cancle,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {

											dialog.dismiss();
										}
									}).show();
					return true;
				case R.id.copy:

					TextViewTool.copy(note.getContent(), mContext);
					return true;
				case R.id.fanyi:

					// Copies the content first, then calls Language.translate, which receives only
					// the context.
					TextViewTool.copy(note.getContent(), mContext);
					Language.translate(mContext);
					return true;
				case R.id.share:

					// Plain ACTION_SEND with no chooser, sharing the note's content as text.
					Intent sendIntent = new Intent();
					sendIntent.setAction(Intent.ACTION_SEND);
					sendIntent.setType("text/*"); // 分享发送的数据类型
					sendIntent.putExtra(Intent.EXTRA_TEXT, note.getContent()); // 分享的内容

					mContext.startActivity(sendIntent);
					return true;
				case R.id.message:
					// Opens Letter with the note's author under the "data" extra, so the message
					// goes to the note's writer.
					Intent intentMessage = new Intent(mContext, Letter.class);

					intentMessage.putExtra("data", note.getUser());
					mContext.startActivity(intentMessage);
					return true;
				default:
					return false;
				}
			}

		});

		popup.show();

	}
}
