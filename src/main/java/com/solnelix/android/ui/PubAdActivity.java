/*
 * Form for submitting an advertisement: a description, a link, a phone number and one cropped
 * image. The image is taken with the camera or picked from the gallery, then passed to
 * APIs.caiJian for a 250 by 250 crop, whose output is read from a cache file. Publishing validates
 * the form and uploads the image to Qiniu. It then posts a note whose content joins the three
 * fields and whose image is the upload hash. A progress dialog covers both network steps, and a
 * success dialog closes the screen when confirmed.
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
import android.widget.Toast;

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

public class PubAdActivity extends Base{

	private static final String TAG="PubReadActivity";
	
	/**
	 * Request codes for camera and gallery results; crop results arrive under 6709 in
	 * onActivityResult.
	 */
	protected static final int REQUEST_CODE_CAP = 0;
	protected static final int REQUEST_CODE_FINISHED = 1;
	protected static final int REQUEST_CODE_IMAGE = 2;
	
	private EditText mContentEditText;
	private EditText mUrl;
	private EditText mTel;

	private ImageView mPhoto;
	/**
	 * File path of the cropped image; null means there is no image, which blocks publishing.
	 */
	private String photo;
	/**
	 * Uri of the cropped file, reused when the thumbnail is tapped to crop it again.
	 */
	private Uri photoUri;
	
	private View imagepanel;
	
	private AlertDialog mProgress;
	/**
	 * Created in a field initializer with the activity as context, so it exists before onCreate
	 * runs.
	 */
	private AppService service = AppService.getInstance(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pubad);
		getSupportActionBar().setTitle(R.string.post);
		setView();
		imagepanel = findViewById(R.id.imagepanel);
		mPhoto = (ImageView) findViewById(R.id.image);
		mPhoto.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Crops the current image again; photoUri stays null until a crop has finished.
				APIs.caiJian(PubAdActivity.this,photoUri,250,250,1);
			}
		});
	}
	
	private void setView(){
		mContentEditText = (EditText) findViewById(R.id.pt_content);
		mUrl = (EditText) findViewById(R.id.url);
		mTel = (EditText) findViewById(R.id.tel);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItemCompat.setShowAsAction(
			menu.add(0, 0, 0, R.string.ok)
			.setIcon(R.drawable.ic_action_social_send_now),
			MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT|MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId()==0){
			//发表
			pub();
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void pub(){
		// Built before validation by joining the fields with "||", so "Sale", "a" and "123" give
		// "Sale||a||123".
		final String content = mContentEditText.getText().toString()+"||"+mUrl.getText().toString()+"||"+mTel.getText().toString();
		// Checks run in order and stop at the first failure, so only one problem is flagged per
		// tap. Whitespace-only fields count as empty.
		if(mContentEditText.getText().toString().trim().length()==0){
			mContentEditText.setError(getResources().getString(R.string.notnull));
			return;
		}else if(mUrl.getText().toString().trim().length()==0){
			mUrl.setError(getResources().getString(R.string.notnull));
			return;
		}else if(mTel.getText().toString().trim().length() == 0){
			mTel.setError(getResources().getString(R.string.notnull));
			return;
		}else if(photo==null) {
			Animation shake = AnimationUtils.loadAnimation(PubAdActivity.this, R.anim.shake);
			mPhoto.startAnimation(shake);
			Toast.makeText(this, "还没有上传图片", Toast.LENGTH_SHORT).show();
			return;
		}
		//提示正在发送
		mProgress = new ProgressDialog(PubAdActivity.this);
		mProgress.setMessage(getResources().getString(R.string.post)+"...");
		mProgress.show();
		// The upload runs first, and the note is posted only after Qiniu replies. An upload
		// failure only dismisses the progress dialog, leaving the form as it was.
		Qiniu.doUpload(PubAdActivity.this,Uri.fromFile(new File(photo)), new JSONObjectRet() {
			
			@Override
			public void onSuccess(JSONObject resp) {
				// A reply without a hash falls back to the empty string, and the note is still
				// posted.
				String hash = resp.optString("hash","");
				service.postNote("1", Config.getAppConfig(PubAdActivity.this).getUserId(),
						content, null,"3", Config.getAppConfig(PubAdActivity.this).loadLanguage(), hash, 
						new ServiceFinished<Result>(PubAdActivity.this,false) {
						@Override
						public void onSuccess(Result object) {
							super.onSuccess(object);
							mProgress.dismiss();
							new AlertDialog.Builder(new ContextThemeWrapper(PubAdActivity.this, R.style.AlertDialogCustom))
								.setMessage("我们的工作人员稍后会联系您")
								.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										finish();
									}
								})
								.setTitle("提交成功")
								.show();
						}
						
						@Override
						public void onFinished() {
							// Dismissing here too closes the dialog whatever the post outcome;
							// dismissing a dialog that is already closed has no effect.
							super.onFinished();
							mProgress.dismiss();
						}
					});
			}
			
			@Override
			public void onFailure(QiniuException ex) {
				mProgress.dismiss();
			}
		});
	}
	
	public void showImage(View view){
		new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
			.setItems(new String[]{getResources().getString(R.string.paizhao),getResources().getString(R.string.xiangce)}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Index 0 opens the camera and index 1 the gallery; both results go on to the
					// crop step.
					switch (which) {
					case 0:
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, APIs.cameraFile(PubAdActivity.this));
						startActivityForResult(intent, REQUEST_CODE_CAP);
						break;
					case 1:
						Intent intent2 = new Intent(Intent.ACTION_GET_CONTENT);
						intent2.setType("image/*");
						startActivityForResult(intent2, REQUEST_CODE_IMAGE);
						break;
					default:
						break;
					}
				}
			})
			.create().show();	
	}
	
	public void removeImage(View view){
		// Clearing the path hides the preview and makes publishing demand a new image; photoUri
		// still points at the old file.
		photo = null;
		imagepanel.setVisibility(View.GONE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode==RESULT_OK){
			switch (requestCode) {
			case REQUEST_CODE_CAP:
			case REQUEST_CODE_IMAGE:
				// The camera's picture is in the "camera" file given as its output, the gallery's Uri
				// comes in the result intent; either goes to the crop.
				APIs.caiJian(PubAdActivity.this,requestCode==REQUEST_CODE_CAP?APIs.cameraFile(PubAdActivity.this):data.getData(),250,250,1);
				break;
			case 6709:
				// result of the crop started by APIs.caiJian
				mPhoto.setImageDrawable(null);
				photoUri = Uri.fromFile(new File(getCacheDir(), "cropped"));
				photo = photoUri.getPath();
				mPhoto.setImageURI(photoUri);
				imagepanel.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Null-guarded and resets the field, so repeated calls do nothing after the first.
	 */
	public void dismissProgress(){
		if(mProgress!=null){
			mProgress.dismiss();
			mProgress=null;
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("content", Intent.EXTRA_TEXT);
	}
}
