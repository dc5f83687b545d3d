package com.quariro.mead.base.ad.offer.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.quariro.mead.base.ad.offer.task.model.TaskRecord;
import com.quariro.mead.base.core.AsyncRunner;
import com.quariro.mead.base.core.http.HttpFetcher;
import com.quariro.mead.base.core.http.RequestConfig;
import com.quariro.mead.base.core.log.SdkLog;
import com.quariro.mead.base.lib.cache.UrlCache;
import com.quariro.mead.base.lib.codec.HashUtils;

/**
 * Runs timed reward tasks: when a task's time is up it is marked done through TaskStatusCenter.
 * An install task (type 0) marks the install and open tasks done; an extra task (type 1) first
 * sends the report URL cached for the app, then marks the extra task done.
 */
public class TaskStarter {

	public static void start(final Context context, final TaskRecord task) {
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				final String hash = task.getPackageHash();
				SdkLog.debug("task of %s is done", task.getAppName());
				if (task.getTaskType() == 1) {
					final String url = UrlCache.get(context, HashUtils.hash("AT4URL" + hash));
					if (url != null) {
						AsyncRunner.execute(new Runnable() {
							@Override
							public void run() {
								HttpFetcher.get(context, url, new RequestConfig());
							}
						});
					}
					TaskStatusCenter.getInstance().notifyStatus(hash, 4, 1);
				} else {
					TaskStatusCenter.getInstance().notifyStatus(hash, 3, 1);
					TaskStatusCenter.getInstance().notifyStatus(hash, 13, 1);
				}
			}
		}, task.getDuration());
	}
}
