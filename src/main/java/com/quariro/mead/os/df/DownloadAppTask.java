package com.quariro.mead.os.df;

import android.content.Intent;
import android.net.Uri;

import com.quariro.mead.base.ad.offer.download.ApkDownloadManager;
import com.quariro.mead.base.core.log.SdkLog;
import com.quariro.mead.base.lib.app.UiThread;
import com.quariro.mead.base.lib.codec.HashUtils;
import com.quariro.mead.core.util.text.StringUtil;

/**
 * Gets an ad app that is not installed. With the download limit on, it first asks the server how
 * many downloads are left and stops at none (telling the limit listener on the UI thread). A
 * Google Play address is opened in the store; otherwise the APK at adLinkUrl is downloaded, its
 * download key mapped to the ad id for the download events.
 */
class DownloadAppTask implements Runnable {

	private final DiyOfferWallManager manager;
	private final AppDetailObject object;
	private final AdDownloadLimitListener listener;

	DownloadAppTask(DiyOfferWallManager manager, AppDetailObject object, AdDownloadLimitListener listener) {
		this.manager = manager;
		this.object = object;
		this.listener = listener;
	}

	@Override
	public void run() {
		try {
			UserSession session = DiyOfferWallManager.userSession;
			if (DiyOfferWallManager.downloadLimitEnabled && session != null
					&& manager.requestLimitCount(session.getSessionId(), session.getKey()) <= 0) {
				if (listener != null) {
					UiThread.getInstance().post(new Runnable() {
						@Override
						public void run() {
							listener.onReachAdDownloadMaxLimit();
						}
					});
				}
				return;
			}

			if (!StringUtil.isEmpty(object.getGoogleAdDownloadUrl())) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(object.getGoogleAdDownloadUrl()));
				DiyOfferWallManager.appContext.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			} else if (!StringUtil.isEmpty(object.getAdLinkUrl())) {
				String key = HashUtils.hash(object.getPackageName());
				DiyOfferWallManager.downloadAdIdByPackageHash.put(key.hashCode(), object.getAdId());
				ApkDownloadManager.getInstance(DiyOfferWallManager.appContext).download(object.getAdLinkUrl(), key, object.getMd5Code());
			}
		}
		catch (Throwable t) {
			SdkLog.error(t);
		}
	}
}
