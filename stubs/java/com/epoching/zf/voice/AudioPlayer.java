// Stand-in for the com.epoching.zf.voice audio player (project-owned module, no artifact): plays one voice message at a time from its URL with MediaPlayer.
package com.epoching.zf.voice;

import java.io.IOException;

import android.content.Context;
import android.media.MediaPlayer;

public class AudioPlayer {

	public interface AudioPlayListener {
		void onPlayStart();

		void onPlaying(int process);

		void onPlayStoped();
	}

	private static AudioPlayListener mAudioPlayListener;
	private static MediaPlayer player;

	public static void setmAudioPlayListener(AudioPlayListener listener) {
		mAudioPlayListener = listener;
	}

	// A new message replaces the one playing; the replaced one is released without a report.
	public static void play(Context context, String url) {
		release();
		final MediaPlayer mp = new MediaPlayer();
		player = mp;
		mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer p) {
				if (p != player) {
					return;
				}
				p.start();
				if (mAudioPlayListener != null) {
					mAudioPlayListener.onPlayStart();
				}
			}
		});
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer p) {
				stopped(p);
			}
		});
		mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer p, int what, int extra) {
				stopped(p);
				return true;
			}
		});
		try {
			mp.setDataSource(url);
			mp.prepareAsync();
		} catch (IOException | RuntimeException e) {
			stopped(mp);
		}
	}

	private static void stopped(MediaPlayer p) {
		if (p != player) {
			return;
		}
		release();
		if (mAudioPlayListener != null) {
			mAudioPlayListener.onPlayStoped();
		}
	}

	private static void release() {
		if (player != null) {
			MediaPlayer p = player;
			player = null;
			p.release();
		}
	}
}
