/*
 * Lets the signed-in user view and edit their profile. onCreate reads the stored user from Config,
 * fills the text views through show(), and builds the role choices from the gender. Each chang*
 * handler opens a dialog, puts the one edited value into a fresh User and sends it through
 * update(). The server's reply replaces the stored user and redraws the screen. A new avatar comes
 * from the camera or gallery, is cropped in onActivityResult, uploaded to Qiniu by doUpload and
 * then registered with modifyHeadImg. Back and home both finish with the stored user in the "data"
 * extra.
 */
package com.solnelix.android.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quariro.mooding.R;
import com.solnelix.android.APIs;
import com.solnelix.android.Config;
import com.solnelix.android.entity.User;
import com.solnelix.android.entity.UserResult;
import com.solnelix.android.qiniu.Qiniu;
import com.solnelix.android.service.tong.ServiceFinished;
import com.solnelix.android.utils.NetImageTools;
import com.qiniu.auth.JSONObjectRet;
import com.qiniu.utils.QiniuException;

import java.io.File;

import org.json.JSONObject;

public class UserSettingActivity extends BaseGoogleAd {

	/**
	 * Request codes for startActivityForResult; onActivityResult tells the gallery, camera and
	 * BANDING results apart by these values.
	 */
	protected static final int REQUEST_CODE_IMAGE = 2;
	protected static final int REQUEST_CODE_CAP = 0;
	protected static final int REQUEST_CODE_FINISHED = 1;
	private ImageView headimg;
	/**
	 * Path of the cropped avatar file. onActivityResult sets it just before doUpload reads it.
	 */
	private String photo;
	private TextView tvCity;
	private TextView tvEmail;
	private TextView tvNickname;
	private TextView tvSex;
	private TextView tvType;
	private User user;
	/**
	 * Role choices shown by changType. The index picked in the dialog selects the value that is
	 * sent.
	 */
	private String[] type;
	private TextView tvTag;
	private TextView tvUsername;
	private TextView tvMsg;
	protected static final int BANDING = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_setting);
		tvMsg = (TextView) findViewById(R.id.msg);// 签名
		tvEmail = (TextView) findViewById(R.id.email);// 邮箱
		tvNickname = (TextView) findViewById(R.id.nickname);// 昵称
		tvCity = (TextView) findViewById(R.id.city);// 城市
		tvSex = (TextView) findViewById(R.id.sex);// 性别
		tvType = (TextView) findViewById(R.id.type);// 角色
		tvTag = (TextView) findViewById(R.id.tag);// 标签
		tvUsername = (TextView) findViewById(R.id.username);// 用户名

		headimg = (ImageView) findViewById(R.id.headimg);
		getSupportActionBar().setTitle(
				getResources().getString(R.string.title_xiugaiziliao));
		user = Config.getAppConfig(this).getUser();

		// The gender string must parse as an int, and only 0 and 1 fill type. In both cases entry
		// 0 is the localized baomi string and entries 1 to 3 are literal values sent as the role.
		switch (Integer.parseInt(user.getGender())) {
		case 0:
			type = new String[4];
			type[0] = getResources().getString(R.string.baomi);
			type[1] = "1";
			type[2] = "0";
			type[3] = "0.5";
			break;
		case 1:
			type = new String[4];
			type[0] = getResources().getString(R.string.baomi);
			type[1] = "T";
			type[2] = "P";
			type[3] = "H";
			break;
		}
		show(user);
	}

	/**
	 * A user who has a username but no vip value gets only the bindTips toast. Anyone else opens
	 * BangDing, whose result comes back under BANDING.
	 */
	public void bindAcount(View v) {
		if (user.getUsername() != null && user.getVip() == null) {
			Toast.makeText(this, R.string.bindTips, Toast.LENGTH_SHORT).show();
		} else {
			startActivityForResult(new Intent(this, BangDing.class), BANDING);
		}

	}

	public void changMsg(View v) {
		final EditText et = new EditText(this);
		new AlertDialog.Builder(new ContextThemeWrapper(this,
				R.style.AlertDialogCustom)).setView(et).setCancelable(true)
				.setPositiveButton(R.string.ok, new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only msg is set on this fresh User. Every other field that update()
						// passes is whatever a newly built User holds.
						User user = new User();
						user.setMsg(et.getText().toString());
						update(user);
					}
				}).setTitle(R.string.msg).show();
	}

	/**
	 * Passes each field of the given User to modifyInfo, with null in the ninth position. On
	 * success the user returned by the server replaces the one in Config and is redrawn, so the
	 * screen shows the server's copy rather than the local edit.
	 */
	private void update(User user) {
		service.modifyInfo(user.getNickname(), user.getEmail(),
				user.getTel(), user.getQq(), user.getGender(), user.getType(),
				user.getLang(), user.getLat(), null, user.getMsg(),
				user.getTag(), user.getCity(), user.getExtra(),
				new ServiceFinished<UserResult>() {
					@Override
					public void onSuccess(UserResult object) {
						super.onSuccess(object);
						Config.getAppConfig(UserSettingActivity.this).setUser(
								object.getResults());
						show(object.getResults());
					}
				}, this);
	}

	/**
	 * Copies a user into the views. Gender "0" shows boy and any other value shows girl. The
	 * avatar loads from the real URL of headImg, with ic_user as the placeholder.
	 */
	private void show(User user) {
		tvMsg.setText(user.getMsg());
		tvType.setText(user.getType());// 角色
		tvEmail.setText(user.getEmail());// 邮箱
		tvCity.setText(user.getCity());// 地区
		tvSex.setText(user.getGender().equals("0") ? R.string.boy
				: R.string.girl); // 性别
		tvNickname.setText(user.getNickname());// 昵称
		tvTag.setText(user.getTag());// 标签
		tvUsername.setText(user.getUsername());
		// 网络头像获取
		NetImageTools.getInstance().setImage(headimg, R.drawable.ic_user,
				NetImageTools.getRealUrl(user.getHeadImg()));
	}

	/**
	 * Gender cannot be edited here: the dialog only shows the sex_notchange message.
	 */
	public void changSex(View v) {
		new AlertDialog.Builder(new ContextThemeWrapper(this,
				R.style.AlertDialogCustom)).setCancelable(true)
				.setMessage(R.string.sex_notchange).show();
	}

	/**
	 * Item 0 takes a photo under REQUEST_CODE_CAP, and item 1 picks one from the gallery under
	 * REQUEST_CODE_IMAGE.
	 */
	public void changIcon(View view) {
		new AlertDialog.Builder(new ContextThemeWrapper(this,
				R.style.AlertDialogCustom))
				.setItems(
						new String[] {
								getResources().getString(R.string.paizhao),
								getResources().getString(R.string.xiangce) },
						new OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								switch (which) {
								case 0:
									// 照相
									Intent intent = new Intent(
											MediaStore.ACTION_IMAGE_CAPTURE);
									// The camera writes into the file from APIs.cameraFile.
									// onActivityResult reads the picture back from that same file,
									// not from the result intent.
									intent.putExtra(MediaStore.EXTRA_OUTPUT, APIs.cameraFile(UserSettingActivity.this));
									startActivityForResult(intent,
											REQUEST_CODE_CAP);

									break;
								case 1:
									// 相册
									Intent intents = new Intent(
											Intent.ACTION_GET_CONTENT);
									intents.setType("image/*");
									startActivityForResult(intents,
											REQUEST_CODE_IMAGE);
									break;
								}
							}
						}).create().show();
	}

	/**
	 * Requires photo to already hold the cropped file path. The progress dialog closes when the
	 * Qiniu upload fails or when the modifyHeadImg call finishes. The upload response's "hash"
	 * value, or an empty string if it is missing, is what the server receives as the new head
	 * image.
	 */
	private void doUpload() {
		final ProgressDialog alert = ProgressDialog.show(this,
				getString(R.string.upload_photo),
				getString(R.string.myhome_registering));
		alert.setCancelable(true);
		alert.show();
		Qiniu.doUpload(this, Uri.fromFile(new File(photo)),
				new JSONObjectRet() {
					@Override
					public void onFailure(QiniuException ex) {
						alert.dismiss();
					}

					@Override
					public void onSuccess(JSONObject resp) {
						// The user id is taken from Config at the moment the upload answers.
						service.modifyHeadImg(
								Config.getAppConfig(UserSettingActivity.this)
										.getUser().getId(),
								resp.optString("hash", ""),
								new ServiceFinished<UserResult>(
										UserSettingActivity.this, false) {
									@Override
									public void onSuccess(UserResult object) {
										super.onSuccess(object);
										Config.getAppConfig(
												UserSettingActivity.this)
												.setUser(object.getResults());
										show(object.getResults());
									}

									@Override
									public void onFinished() {
										super.onFinished();
										alert.dismiss();
									}
								});

					}
				});
	}

	public void changType(View v) {
		new AlertDialog.Builder(new ContextThemeWrapper(this,
				R.style.AlertDialogCustom)).setCancelable(true).setItems(type,
				new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						User user = new User();
						// which indexes straight into type, so choosing entry 0 sends the
						// localized baomi text itself as the role.
						user.setType(type[which]);
						update(user);
					}
				}).setTitle(R.string.juese).show();
	}

	public void changNickname(View v) {
		final EditText et = new EditText(this);
		new AlertDialog.Builder(new ContextThemeWrapper(this,
				R.style.AlertDialogCustom)).setView(et).setCancelable(true)
				.setPositiveButton(R.string.ok, new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A blank or whitespace-only nickname gets an error and a shake, and
						// nothing is sent. Any other input is sent untrimmed.
						if (et.getText().toString().trim().length() < 1) {
							et.setError(getResources().getString(
									R.string.zhishao));
							Animation shake = AnimationUtils.loadAnimation(
									UserSettingActivity.this, R.anim.shake);
							et.startAnimation(shake);
						} else {
							User user = new User();
							user.setNickname(et.getText().toString());
							update(user);
						}

					}
				}).setTitle(R.string.nickname).show();
	}

	public void changCity(View v) {
		final EditText et = new EditText(this);
		new AlertDialog.Builder(new ContextThemeWrapper(this,
				R.style.AlertDialogCustom)).setView(et).setCancelable(true)
				.setPositiveButton(R.string.ok, new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						User user = new User();
						user.setCity(et.getText().toString());
						update(user);
					}
				}).setTitle(R.string.city).show();
	}

	public void changEmail(View v) {
		final EditText et = new EditText(this);
		new AlertDialog.Builder(new ContextThemeWrapper(this,
				R.style.AlertDialogCustom)).setView(et).setCancelable(true)
				.setPositiveButton(R.string.ok, new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						User user = new User();
						user.setEmail(et.getText().toString());
						update(user);
					}
				}).setTitle(R.string.email).show();
	}

	public void changTag(View v) {

		final EditText et = new EditText(this);
		new AlertDialog.Builder(new ContextThemeWrapper(this,
				R.style.AlertDialogCustom)).setView(et).setCancelable(true)
				.setPositiveButton(R.string.ok, new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						User user = new User();
						user.setTag(et.getText().toString());
						update(user);
					}
				}).setTitle(R.string.tag).show();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled. super is still called for every result.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_IMAGE:
			case REQUEST_CODE_CAP:
				// Both camera and gallery results go to cropping at 250x250: the camera's picture is
				// in the "camera" file given as its output, the gallery's Uri is in data. The crop
				// result comes back under request code 6709.
				APIs.caiJian(this, requestCode == REQUEST_CODE_CAP ? APIs.cameraFile(this) : data.getData(), 250, 250, 1);
				break;
			case 6709:
				// 裁剪结果
				photo = new File(getCacheDir(), "cropped").getPath();
				doUpload();
				// Shows the local crop at once. show() replaces it with the server image once
				// modifyHeadImg succeeds.
				headimg.setImageURI(Uri.parse(photo));
				break;
			case BANDING:
				// The username and password extras returned by BangDing are merged into the stored
				// user. The password is also kept separately through savePassword.
				User user = Config.getAppConfig(this).getUser();
				user.setUsername(data.getExtras().getString("username"));
				user.setPassword(data.getExtras().getString("password"));
				Config.getAppConfig(this).savePassword(
						data.getExtras().getString("password"));
				Config.getAppConfig(this).setUser(user);
				show(user);
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home button does the same as back: it returns the stored user so the caller sees the
		// edits.
		if (item.getItemId() == android.R.id.home) {
			Intent intent = new Intent();
			intent.putExtra("data", Config.getAppConfig(this).getUser());
			setResult(RESULT_OK, intent);
			finish();
		}
		// Returns true for every item, so no menu item reaches the superclass.
		return true;
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra("data", Config.getAppConfig(this).getUser());
		setResult(RESULT_OK, intent);
		finish();
	}
}
