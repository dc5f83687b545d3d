/*
 * Lets the user post a reading link made of a title, a URL typed into two fields and a required
 * cropped photo. showImage launches the camera or the gallery. onActivityResult passes the picked
 * image to APIs.caiJian and, on the crop request code, records the cached "cropped" file in
 * photoUri and photo. pub checks the three inputs, uploads the photo with Qiniu and then calls
 * postNote with the returned hash. The progress dialog is shown before the upload and dismissed on
 * every outcome.
 */
package com.solnelix.android.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.MenuItemCompat;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;

import com.quariro.mooding.R;
import com.solnelix.android.APIs;
import com.solnelix.android.Config;
import com.solnelix.android.entity.Result;
import com.solnelix.android.qiniu.Qiniu;
import com.solnelix.android.service.tong.AppService;
import com.solnelix.android.service.tong.ServiceFinished;
import com.qiniu.auth.JSONObjectRet;
import com.qiniu.utils.QiniuException;

import java.io.File;

import org.json.JSONObject;

public class PubReadActivity extends Base {

	private static final String TAG = "PubReadActivity";

	protected static final int REQUEST_CODE_CAP = 0;

	protected static final int REQUEST_CODE_FINISHED = 1;

	private AlertDialog mProgress;

	/**
	 * Created during field initialisation, before onCreate runs; the activity itself is passed as
	 * the context.
	 */
	private AppService service = AppService.getInstance(this);

	private EditText mContentEditText;
	private EditText mUrl;
	private ImageView mPhoto;
	private View imagepanel;

	/**
	 * URI of the cropped file, reused when the preview is tapped to crop again; photo holds the
	 * same file's path, and a null photo blocks posting.
	 */
	private Uri photoUri;
	private String photo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pubread);
		getSupportActionBar().setTitle(R.string.post);
		setView();

		imagepanel = findViewById(R.id.imagepanel);
		mPhoto = (ImageView) findViewById(R.id.image);
		mPhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				APIs.caiJian(PubReadActivity.this, photoUri, 250, 250, 1);
			}
		});

	}

	private void setView() {
		mContentEditText = (EditText) findViewById(R.id.pt_content);
		mUrl = (EditText) findViewById(R.id.url);
	}

	protected static final int REQUEST_CODE_IMAGE = 2;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItemCompat.setShowAsAction(
				menu.add(0, 0, 0, R.string.ok).setIcon(
						R.drawable.ic_action_social_send_now),
				MenuItemCompat.SHOW_AS_ACTION_ALWAYS
						| MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == 0) {
			pub();
		}
		return super.onOptionsItemSelected(item);
	}

	private void pub() {
		final String content = mContentEditText.getText().toString() + "||"
				+ mUrl.getText().toString();

		if (mContentEditText.getText().toString().trim().length() == 0) {
			mContentEditText.setError(getResources().getString(R.string.notnull));
		} else if (mUrl.getText().toString().trim().length() == 0) {
			mUrl.setError(getResources().getString(R.string.notnull));
		} else if (photo == null) {
			Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
			mPhoto.startAnimation(shake);
		} else {
			mProgress = new ProgressDialog(this);
			mProgress.setMessage(new StringBuilder().append(
					getResources().getString(R.string.post)).append("...")
					.toString());
			mProgress.show();
			// The note is posted only after the upload succeeds, because its hash is sent with the
			// note; an upload failure just closes the dialog and leaves the form filled in.
			Qiniu.doUpload(this, Uri.fromFile(new File(photo)),
					new JSONObjectRet() {

						@Override
						public void onFailure(QiniuException arg0) {
							mProgress.dismiss();
						}

						@Override
						public void onSuccess(JSONObject response) {
							String hash = response.optString("hash", "");
							// Sent with no tag (null) and type "2", unlike the topic screen, which
							// sends "0" or "00".
							service.postNote("0", Config.getAppConfig(
									PubReadActivity.this).getUserId(), content,
									null, "2", Config.getAppConfig(
											PubReadActivity.this)
											.loadLanguage(), hash,
									new ServiceFinished<Result>(
											PubReadActivity.this, false) {

										@Override
										public void onSuccess(Result object) {
											PointToast
													.toast(PubReadActivity.this,
															5, "+");
											super.onSuccess(object);
											super.onSuccess(object);
											mProgress.dismiss();
											finish();
										}

										@Override
										public void onFinished() {
											super.onFinished();
											mProgress.dismiss();
										}
									});
						}
					});

		}
	}

	public void showImage(View view) {
		// 弹出对话框，用户选择 拍照 还是 从图库更换

		new AlertDialog.Builder(new ContextThemeWrapper(this,
				R.style.AlertDialogCustom))
				.setItems(
						new String[] {
								getResources().getString(R.string.paizhao),
								getResources().getString(R.string.xiangce) },
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case 0:
									Intent intent = new Intent(
											MediaStore.ACTION_IMAGE_CAPTURE);
									intent.putExtra(MediaStore.EXTRA_OUTPUT, APIs.cameraFile(PubReadActivity.this));
									startActivityForResult(intent,
											REQUEST_CODE_CAP);
									break;
								case 1:
									intent = new Intent(Intent.ACTION_GET_CONTENT);
									intent.setType("image/*");
									startActivityForResult(intent,
											REQUEST_CODE_IMAGE);
									break;
								default:
									break;
								}
							}
						}).create().show();
	}

	/**
	 * Clearing photo makes the next pub() shake the preview again; photoUri is kept, so tapping
	 * the preview still crops the old file.
	 */
	public void removeImage(View view) {
		photo = null;
		imagepanel.setVisibility(View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_CAP:
			case REQUEST_CODE_IMAGE:
				// Camera and gallery results both go to the same crop call: the camera's picture is
				// in the "camera" file given as its output, the gallery's URI is returned in data.
				APIs.caiJian(this, requestCode == REQUEST_CODE_CAP ? APIs.cameraFile(this) : data.getData(), 250, 250, 1);
				break;
			case 6709: // crop result
				// ImageView does not reload when it is given the URI it already shows, so the
				// drawable is cleared first; otherwise a second crop into the same "cropped" file
				// would keep showing the old image.
				mPhoto.setImageDrawable(null);

				photoUri = Uri.fromFile(new File(getCacheDir(), "cropped"));
				photo = photoUri.getPath();

				mPhoto.setImageURI(photoUri);
				imagepanel.setVisibility(View.VISIBLE);

				break;
			}
		}
	}

	/**
	 * Nulls the field after dismissing, so calling this again does nothing.
	 */
	public void dismissProgress() {
		if (mProgress != null) {
			mProgress.dismiss();
			mProgress = null;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("content", Intent.EXTRA_TEXT);
	}

}
