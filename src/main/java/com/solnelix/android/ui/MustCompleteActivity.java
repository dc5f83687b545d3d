/*
 * Collects the required profile fields (head photo, nickname, city and gender) before entering the
 * main screen. If the stored user has no id, onCreate logs in by device id and afterLogin pushes a
 * changed JPush registration id. A photo from the camera or gallery goes through a 250 by 250 crop
 * into doUpload, which sends it to Qiniu and saves the returned hash as the head image. submit
 * validates the fields and sends them with modifyInfo, while skip sends fixed defaults instead.
 * Both go to toMain on success, which stores the user and opens the main drawer screen.
 */
package com.solnelix.android.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.quariro.mooding.R;
import com.solnelix.android.APIs;
import com.solnelix.android.AppContext;
import com.solnelix.android.Config;
import com.solnelix.android.entity.StringResult;
import com.solnelix.android.entity.User;
import com.solnelix.android.entity.UserResult;
import com.solnelix.android.qiniu.Qiniu;
import com.solnelix.android.service.tong.AppService;
import com.solnelix.android.service.tong.ServiceFinished;
import com.solnelix.android.utils.AndroidUtil;
import com.solnelix.android.utils.Loger;
import com.solnelix.android.utils.NetImageTools;
import com.qiniu.auth.JSONObjectRet;
import com.qiniu.utils.QiniuException;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

public class MustCompleteActivity extends Base {
	private EditText etNickname;
	private EditText etCity;
	private String gender;
	private String type;
	private RadioGroup rgType;
	private RadioGroup rgGender;
	private String photo;
	private ImageView imageView;
	protected static final int REQUEST_CODE_CAP = 0;
	protected static final int REQUEST_CODE_FINISHED = 1;
	protected static final int REQUEST_CODE_IMAGE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_must_complete);

		etNickname = (EditText) findViewById(R.id.nickname);
		etCity = (EditText) findViewById(R.id.city);
		rgType = (RadioGroup) findViewById(R.id.rg);
		rgGender = (RadioGroup) findViewById(R.id.gender);

		imageView = (ImageView) findViewById(R.id.headimg);

		rgGender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Gender and type always get the same value: the boy button gives "0" and any
				// other checked id gives "1".
				if (checkedId == R.id.boy) {
					gender = "0";
					type = "0";
				} else {
					type = "1";
					gender = "1";
				}

			}
		});

		User user = Config.getAppConfig(this).getUser();
		if (user != null && user.getHeadImg() != null) {
			NetImageTools.getInstance().setImage(imageView, R.drawable.ic_user,
					NetImageTools.getRealUrl(user.getHeadImg()));
		}

		// With no id yet, the user is registered or logged in by device id before any profile data
		// is saved.
		if (user.getId() == null) {
			String uuid = AndroidUtil.getDeviceId(this);
			AppService.getInstance(this).autoRegisterOrLoginFromDeviceId(uuid, new ServiceFinished<UserResult>() {
				@Override
				public void onSuccess(UserResult object) {
					super.onSuccess(object);
					Config.getAppConfig(MustCompleteActivity.this).setUser(object.getResults());
					afterLogin();
				}
			}, this);
		}
	}

	private void afterLogin() {
		String regId = JPushInterface.getRegistrationID(this);
		// The registration id is sent only when it differs from the stored deviceid; a null or
		// unchanged id takes the log branch.
		if (regId != null && !regId.equals(Config.getAppConfig(this).getUser().getDeviceid())) {
			AppService.getInstance(this).updateOpenId(Config.getAppConfig(this).getUserId(), regId,
					new ServiceFinished<UserResult>() {
						@Override
						public void onSuccess(UserResult object) {
							super.onSuccess(object);
							Config.getAppConfig(MustCompleteActivity.this).setUser(object.getResults());
						}
					});
		} else {
			Loger.i("regId获取失败");
		}
	}

	/**
	 * Turns false once a picker is launched, so submit then accepts a missing photo, e.g. after a
	 * cancelled capture or a failed upload.
	 */
	boolean isFirst = true;

	public void addIcon(View view) {
		new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom)).setItems(
				new String[] { getResources().getString(R.string.paizhao), getResources().getString(R.string.xiangce) },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							// The same APIs.cameraFile Uri is handed to the crop in
							// onActivityResult, where the picture is read back.
							intent.putExtra(MediaStore.EXTRA_OUTPUT, APIs.cameraFile(MustCompleteActivity.this));
							startActivityForResult(intent, REQUEST_CODE_CAP);
							isFirst = false;
							break;
						case 1:
							Intent intent2 = new Intent("android.intent.action.GET_CONTENT");
							intent2.setType("image/*");
							startActivityForResult(intent2, REQUEST_CODE_IMAGE);
							isFirst = false;
							break;
						default:
							break;
						}

					}
				}).create().show();
	}

	public void submit(View view) {
		// Checks run in order and stop at the first failure: photo, then nickname, city and
		// gender; the failing view shakes.
		if (photo == null && isFirst) {
			Toast.makeText(this, R.string.pleaseHeadicon, Toast.LENGTH_SHORT).show();
			Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
			imageView.startAnimation(shake);
		} else if (etNickname.getText().toString().trim().length() < 1) {
			etNickname.setError(getResources().getString(R.string.zhishao));
			Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
			etNickname.startAnimation(shake);
		} else if (etCity.getText().toString().trim().length() == 0) {
			etCity.setError(getResources().getString(R.string.notnull));
			Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
			etCity.startAnimation(shake);
		} else if (rgGender.getCheckedRadioButtonId() == -1) {
			Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
			rgGender.startAnimation(shake);
		} else {
			// Set before the request, so it holds even if modifyInfo fails.
			Config.getAppConfig(this).setFilterMode("ALL");
			AppService	
					.getInstance(this).modifyInfo(
							etNickname.getText().toString().trim(),
							null,
							null,
							null,
							gender,
							type,
							null,
							null,
							null,
							null,
							null,
							etCity.getText().toString().trim(),
							null,
							new ServiceFinished<UserResult>(MustCompleteActivity.this,
									true) {
								public void onSuccess(UserResult object) {
									super.onSuccess(object);
									toMain(object);
								};

								@Override
								public void onNotSuccess(StringResult result) {
									super.onNotSuccess(result);
									// A failed save reveals the skip button as a way past this
									// screen.
									findViewById(R.id.skip).setVisibility(View.VISIBLE);
								}
							}, this);
		}
	}

	private void toMain(UserResult object) {
		// The agreement flag and the user are stored before the main screen starts; no NEW_TASK
		// flag is set here.
		Config.getAppConfig(MustCompleteActivity.this).saveAgree(true);
		Config.getAppConfig(MustCompleteActivity.this).setUser(object.getResults());
		Intent intent = null;
		if (AppContext.afterCheck()) {
			intent = new Intent(MustCompleteActivity.this, MainDrawer.class);
		} else {
			intent = new Intent(MustCompleteActivity.this, MainDrawerAppStrore.class);
		}
		startActivity(intent);
		finish();
	}

	public void skip(View view) {
		// Sends the typed nickname with gender "1", type "H" and an empty city, leaving the other
		// fields null.
		AppService
				.getInstance(this).modifyInfo(
						etNickname.getText().toString().trim(),
						null,
						null,
						null,
						"1",
						"H",
						null,
						null,
						null,
						null,
						null,
						"",
						null,
						new ServiceFinished<UserResult>(MustCompleteActivity.this,
								true) {
							public void onSuccess(UserResult object) {
								super.onSuccess(object);
								toMain(object);
							};
						}, this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_IMAGE:
			// Camera and gallery results both go to a 250 by 250 crop with aspect 1: the camera's
			// picture is in the "camera" file given as its output, the gallery's Uri is in data; the
			// crop result returns as 6709.
			case REQUEST_CODE_CAP:
				String name = "test.jpeg";
				File picFileDir = new File(getCacheDir().toString() + File.separator + "pictemp");
				if (!picFileDir.exists()) {
					picFileDir.mkdir();
				}

				File picFile = new File(picFileDir, name);

				if (!picFile.exists()) {
					try {
						picFile.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				APIs.caiJian(this, requestCode == REQUEST_CODE_CAP ? APIs.cameraFile(this) : data.getData(), 250, 250, 1);
				break;
			// result of the crop started by APIs.caiJian
			case 6709:
				// The crop writes "cropped" in the cache dir; photo keeps that path for doUpload
				// and for submit's photo check.
				Uri uri = Uri.fromFile(new File(this.getCacheDir(), "cropped"));
				photo = uri.getPath();
				doUpload();
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void doUpload() {
		final AlertDialog alert = ProgressDialog.show(this, getString(R.string.upload_photo),
				getString(R.string.myhome_registering));
		// Cancelable so the user can leave the dialog while the upload runs; the callbacks below
		// also dismiss it.
		alert.setCancelable(true);
		alert.show();
		Qiniu.doUpload(this, Uri.fromFile(new File(photo)), new JSONObjectRet() {
			public void onSuccess(JSONObject resp) {
				AppService
						.getInstance(MustCompleteActivity.this).modifyHeadImg(
								Config.getAppConfig(MustCompleteActivity.this).getUser().getId(),
								resp.optString("hash", ""),
								new ServiceFinished<UserResult>(MustCompleteActivity.this, false) {
									@Override
									public void onSuccess(final UserResult object) {
										super.onSuccess(object);
										Config.getAppConfig(MustCompleteActivity.this).setUser(object.getResults());
										if (object != null) {
											NetImageTools.getInstance().setImage(imageView, R.drawable.ic_user,
													NetImageTools.getRealUrl(object.getResults().getHeadImg()));
										}
										alert.dismiss();
									}

									@Override
									public void onFinished() {
										super.onFinished();
										// Dismissed here too, so the dialog closes on any path
										// that reaches onFinished.
										alert.dismiss();
									}
								});
			}

			public void onFailure(QiniuException ex) {
				// An upload failure only closes the dialog; photo stays set, so submit still
				// passes the photo check.
				alert.dismiss();
			}
		});
	}
}
