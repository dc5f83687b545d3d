/*
 * Lets the user take or pick a photo, crop it and upload it for the stored user. addImage starts
 * the camera or an image picker, and onActivityResult sends the image to APIs.caiJian for
 * cropping. When the crop result returns, its path is stored in photo and shown in a zoomable
 * view. ok uploads that file through Qiniu, passes the returned hash to the service's uploadPhoto,
 * and stores the user it returns.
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
import android.widget.ImageView;

import com.quariro.mooding.R;
import com.solnelix.android.APIs;
import com.solnelix.android.Config;
import com.solnelix.android.entity.UserResult;
import com.solnelix.android.qiniu.Qiniu;
import com.solnelix.android.service.tong.ServiceFinished;
import com.qiniu.auth.JSONObjectRet;
import com.qiniu.utils.QiniuException;

import java.io.File;

import org.json.JSONObject;

import uk.co.senab.photoview.PhotoViewAttacher;

public class UploadPhoto extends Base {
	/**
	 * These codes double as menu item ids in onCreateOptionsMenu, so onOptionsItemSelected
	 * compares item ids against them: 1 calls ok, 0 calls addImage.
	 */
	protected static final int REQUEST_CODE_CAP = 0;
	protected static final int REQUEST_CODE_FINISHED = 1;
	protected static final int REQUEST_CODE_IMAGE = 2;
	private PhotoViewAttacher mAttacher;
	private ImageView ivPic;
	/**
	 * Path of the cropped file. It is null until a crop result arrives, and ok does nothing while
	 * it is null.
	 */
	private String photo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_uploadphoto);
		ivPic = (ImageView) findViewById(R.id.addpic);
		
		getSupportActionBar().setTitle(R.string.upload_photo);
		// PhotoViewAttacher adds pinch zoom to ivPic; it is told to update after the image changes
		// in onActivityResult.
		mAttacher = new PhotoViewAttacher(ivPic);
		mAttacher.setScaleType(ImageView.ScaleType.FIT_CENTER);
	}
	
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		final MenuItem menuItem = menu.add(0, REQUEST_CODE_FINISHED, 1, R.string.ok);
		menuItem.setIcon(R.drawable.ic_action_fabu);
		MenuItemCompat.setShowAsAction(menuItem, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT);
		final MenuItem menuItemAdd = menu.add(0, REQUEST_CODE_CAP, 0, R.string.add);
		menuItemAdd.setIcon(R.drawable.ic_add_photo);
		MenuItemCompat.setShowAsAction(menuItemAdd, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == REQUEST_CODE_FINISHED){
			this.ok(null);
		}else if(item.getItemId() == REQUEST_CODE_CAP){
			this.addImage(null);
		}else if(item.getItemId() == android.R.id.home){
			// Back from the action bar hands the current stored user to the caller as the data
			// extra with RESULT_OK, whether or not an upload happened.
			Intent intent = new Intent();
			intent.putExtra("data", Config.getAppConfig(UploadPhoto.this).getUser());
			setResult(RESULT_OK, intent);
			finish();
		}
		return true;
	}

	public void ok(View v) {
		if(photo != null){
			final AlertDialog alert = ProgressDialog.show(
					UploadPhoto.this, getString(R.string.upload_photo),
					getString(R.string.myhome_registering));
			alert.setCancelable(true);
			alert.show();
			// The progress dialog is dismissed in onFailure if the file upload fails, or in
			// onFinished of the later service call after a successful upload.
			Qiniu.doUpload(this, Uri.fromFile(new File(photo)), new JSONObjectRet(){
				@Override
				public void onFailure(QiniuException ex) {
					alert.dismiss();
				}
				
				@Override
				public void onSuccess(JSONObject resp) {
					// The hash field from the upload response is what the server receives for the
					// photo. An absent hash is sent as an empty string.
					service.uploadPhoto(Config.getAppConfig(UploadPhoto.this).getUserId(), resp.optString("hash", ""), new ServiceFinished<UserResult>(UploadPhoto.this, false){
						@Override
						public void onSuccess(UserResult object) {
							super.onSuccess(object);
							if (object.isSuccess()) {
								Config.getAppConfig(UploadPhoto.this).setUser(object.getResults());
								new AlertDialog.Builder(new ContextThemeWrapper(UploadPhoto.this, R.style.AlertDialogCustom)).setMessage(R.string.success).setPositiveButton(R.string.ok, null).show();
							}else{
								new AlertDialog.Builder(new ContextThemeWrapper(UploadPhoto.this, R.style.AlertDialogCustom)).setMessage(R.string.photo_error).setPositiveButton(R.string.ok, null).show();
							}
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
	}

	public void addImage(View view) {

		new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
		.setItems(new String[] { 
				getResources().getString(R.string.paizhao),
				getResources().getString(R.string.xiangce) },
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Index 0 is the camera, told to write to APIs.cameraFile. Index 1 is any
						// image picker, whose Uri arrives in the result data.
						switch (which) {
						case 0:
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, APIs.cameraFile(UploadPhoto.this));
							startActivityForResult(intent, REQUEST_CODE_CAP);
							break;
						case 1:
							Intent chooseImageIntent = new Intent(Intent.ACTION_GET_CONTENT);
							chooseImageIntent.setType("image/*");
							startActivityForResult(chooseImageIntent, REQUEST_CODE_IMAGE);
							break;
						}
					}
				}).create().show();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_CAP:
			case REQUEST_CODE_IMAGE:
				// Camera results use the file the capture was told to write, and picker results
				// use data.getData(). Both are passed to the cropper with 250, 250 and 1.
				APIs.caiJian(this, requestCode == REQUEST_CODE_CAP ? APIs.cameraFile(this) : data.getData(), 250, 250, 1);
				break;
			// result of the crop screen
			case 6709:
				// The crop result is taken from a fixed file named cropped in the cache directory,
				// so photo always holds that same path.
				File f = new File(getCacheDir(), "cropped");
				Uri uri = Uri.fromFile(f);
				photo = uri.getPath();
				ivPic.setImageURI(uri);
				mAttacher.update();
				break;
			}
		}
	}

}
