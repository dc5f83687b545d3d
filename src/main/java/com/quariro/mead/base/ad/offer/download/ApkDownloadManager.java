package com.quariro.mead.base.ad.offer.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.quariro.mead.base.core.AsyncRunner;
import com.quariro.mead.base.lib.codec.HashUtils;
import com.quariro.mead.base.lib.download.listener.ApkDownloadListener;
import com.quariro.mead.base.lib.download.task.DownloadTask;
import com.quariro.mead.base.lib.notify.NotifyRegistry;
import com.quariro.mead.core.util.text.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/**
 * Downloads ad APKs into files/apk/ and tells its listeners how each download goes; it also tells
 * them when a package is installed (the int is the hashCode of the hashed package name, the key of
 * its download).
 */
public class ApkDownloadManager extends NotifyRegistry<ApkDownloadListener> {

	private static ApkDownloadManager instance;

	private final File dir;

	public static synchronized ApkDownloadManager getInstance(Context context) {
		if (instance == null) {
			instance = new ApkDownloadManager(context.getApplicationContext());
		}
		return instance;
	}

	private ApkDownloadManager(Context context) {
		dir = new File(context.getFilesDir(), "apk");
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter.addDataScheme("package");
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				int keyHash = HashUtils.hash(intent.getData().getSchemeSpecificPart()).hashCode();
				for (ApkDownloadListener listener : getNotifyList()) {
					listener.onApkInstallSuccess(keyHash);
				}
			}
		};
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
	}

	/**
	 * The finished download of url, if it is on disk and matches md5 (when md5 is given); else null.
	 */
	public File findDownloadedFile(String url, String md5) {
		File file = fileFor(url);
		try {
			if (file.exists() && (StringUtil.isEmpty(md5) || md5.equalsIgnoreCase(copy(new FileInputStream(file), null, null, 0)))) {
				return file;
			}
		}
		catch (Exception e) {
		}
		return null;
	}

	/**
	 * Downloads url off the caller's thread; key identifies the download to the listeners.
	 */
	public void download(String url, String key, String md5) {
		final DownloadTask task = new DownloadTask(key, url, md5, fileFor(url));
		AsyncRunner.execute(new Runnable() {
			@Override
			public void run() {
				fetch(task);
			}
		});
	}

	private void fetch(DownloadTask task) {
		File part = new File(task.getFile().getPath() + ".part");
		for (ApkDownloadListener listener : getNotifyList()) {
			listener.onApkDownloadBeforeStart_FileLock(task);
		}
		try {
			dir.mkdirs();
			HttpURLConnection conn = (HttpURLConnection) new URL(task.getUrl()).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			for (ApkDownloadListener listener : getNotifyList()) {
				listener.onApkDownloadStart(task);
			}
			String md5;
			OutputStream out = new FileOutputStream(part);
			try {
				md5 = copy(conn.getInputStream(), out, task, conn.getContentLength());
			}
			finally {
				out.close();
			}
			if (!StringUtil.isEmpty(task.getMd5()) && !task.getMd5().equalsIgnoreCase(md5)) {
				throw new IOException("md5 mismatch");
			}
			if (!part.renameTo(task.getFile())) {
				throw new IOException("can't move " + part);
			}
			for (ApkDownloadListener listener : getNotifyList()) {
				listener.onApkDownloadSuccess(task);
			}
		}
		catch (Exception e) {
			part.delete();
			for (ApkDownloadListener listener : getNotifyList()) {
				listener.onApkDownloadFailed(task);
			}
		}
	}

	private File fileFor(String url) {
		return new File(dir, HashUtils.hash(url) + ".apk");
	}

	/**
	 * Reads in to the end (closing it) and returns the hex MD5 of what was read; with out given, it
	 * also writes the bytes there and reports the progress of task to the listeners.
	 */
	private String copy(InputStream in, OutputStream out, DownloadTask task, long total) throws Exception {
		MessageDigest md = MessageDigest.getInstance("MD5");
		long start = System.currentTimeMillis();
		long done = 0;
		try {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0; ) {
				md.update(buf, 0, n);
				if (out != null) {
					out.write(buf, 0, n);
					done += n;
					int percent = (total > 0) ? (int) (done * 100 / total) : 0;
					long speed = done * 1000 / Math.max(1, System.currentTimeMillis() - start);
					for (ApkDownloadListener listener : getNotifyList()) {
						listener.onApkDownloadProgressUpdate(task, done, total, percent, speed);
					}
				}
			}
		}
		finally {
			in.close();
		}
		StringBuilder hex = new StringBuilder(32);
		for (byte b : md.digest()) {
			hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return hex.toString();
	}
}
