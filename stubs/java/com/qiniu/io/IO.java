// Stand-in for the Qiniu 6.x SDK's file upload (file host not rebuilt): posts the file's bytes to the replacement server's "upload" endpoint.
package com.qiniu.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.qiniu.auth.JSONObjectRet;
import com.qiniu.utils.QiniuException;
import com.solnelix.android.net.RestApi;

public class IO {

	// null lets the server pick the key.
	public static String UNDEFINED_KEY = null;

	private IO() {
	}

	/**
	 * The extra options are ignored in this stub, unlike the Qiniu SDK, which applies the PutExtra
	 * settings to the upload.
	 */
	public static void putFile(final Context context, final String uptoken, final String key, final Uri uri,
			PutExtra extra, final JSONObjectRet ret) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final JSONObject json = upload(context, uptoken, key, uri);
					main.post(new Runnable() {
						@Override
						public void run() {
							ret.onSuccess(json);
						}
					});
				} catch (final Exception e) {
					final String message = e.getMessage() != null ? e.getMessage() : e.toString();
					main.post(new Runnable() {
						@Override
						public void run() {
							ret.onFailure(new QiniuException(message));
						}
					});
				}
			}
		}, "qiniu-upload").start();
	}

	private static JSONObject upload(Context context, String uptoken, String key, Uri uri)
			throws IOException, JSONException {
		if (uptoken == null || uptoken.length() == 0) {
			throw new IOException("no upload token");
		}
		byte[] body = readAll(context, uri);
		String url = RestApi.getUrl("upload") + "?token=" + URLEncoder.encode(uptoken, "UTF-8")
				+ (key != null ? "&key=" + URLEncoder.encode(key, "UTF-8") : "");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(60000);
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(body);
			} finally {
				out.close();
			}
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("upload failed: HTTP " + code);
			}
			InputStream in = conn.getInputStream();
			String reply;
			try {
				reply = new String(readStream(in), "UTF-8");
			} finally {
				in.close();
			}
			return new JSONObject(reply);
		} finally {
			conn.disconnect();
		}
	}

	private static byte[] readAll(Context context, Uri uri) throws IOException {
		if (uri == null) {
			throw new IOException("no file");
		}
		InputStream in = context.getContentResolver().openInputStream(uri);
		if (in == null) {
			throw new IOException("cannot open " + uri);
		}
		try {
			return readStream(in);
		} finally {
			in.close();
		}
	}

	private static byte[] readStream(InputStream in) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[8192];
		int n;
		while ((n = in.read(chunk)) != -1) {
			buffer.write(chunk, 0, n);
		}
		return buffer.toByteArray();
	}
}
