package com.solnelix.android;

import java.io.File;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

public class APIs {

	// Callers handle the result as requestCode 6709 and read cacheDir/cropped.
	public static void caiJian(Activity act, Uri src, int outputX, int outputY, int aspect) {
		Uri output = Uri.fromFile(new File(act.getCacheDir(), "cropped"));
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(src, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", aspect);
		intent.putExtra("aspectY", aspect);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		act.startActivityForResult(intent, 6709);
	}

	// The file a photo taken with the camera is written to, handed to the crop on the capture's result.
	public static Uri cameraFile(Activity act) {
		return Uri.fromFile(new File(act.getCacheDir(), "camera"));
	}

	// latlng is the "lat,lng" content of a location chat.
	public static String getStaticMapUrl(String latlng) {
		if (latlng == null) {
			return null;
		}
		return "http://maps.googleapis.com/maps/api/staticmap?center=" + latlng
				+ "&zoom=15&size=400x300&markers=" + latlng + "&sensor=false";
	}

}
