package com.solnelix.android.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quariro.mooding.R;
import com.solnelix.android.utils.NetImageTools;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * One page of PictureShow: a zoomable picture, or the closing ad page ("ads").
 */
public class PictureFragment extends Fragment {

	public static Fragment newInstance(String url) {
		PictureFragment fragment = new PictureFragment();
		Bundle args = new Bundle();
		args.putString("url", url);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		String url = getArguments().getString("url");
		if ("ads".equals(url))
			return inflater.inflate(R.layout.view_google_ad, container, false);
		ImageView image = new ImageView(getActivity());
		final PhotoViewAttacher attacher = new PhotoViewAttacher(image);
		NetImageTools.getInstance().setImage(image, R.drawable.ic_user, NetImageTools.getRealUrl(url),
				new NetImageTools.OnImageLoardFinished() {
					@Override
					public void onFinished(String url, View imageView, Bitmap bm) {
						attacher.update();
					}
				});
		return image;
	}
}
