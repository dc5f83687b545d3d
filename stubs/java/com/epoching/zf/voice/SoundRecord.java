// Stand-in for the com.epoching.zf.voice recorder dialog (project-owned module, no artifact): hold the button to record a voice message with MediaRecorder, release to hand its file on.
package com.epoching.zf.voice;

import java.io.File;
import java.io.IOException;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SoundRecord extends DialogFragment {

	public interface RecorderListener {
		void end(String path);
	}

	// Length in seconds of the last recording handed to the listener; 0 if it could not be
	// finished.
	public static float recodeTime;

	private RecorderListener mRecordListener;
	private MediaRecorder recorder;
	private String path;
	private long startTime;
	private TextView status;

	public static SoundRecord newInstance() {
		return new SoundRecord();
	}

	public void setmRecordListener(RecorderListener listener) {
		mRecordListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = getActivity();
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER_HORIZONTAL);
		root.setPadding(pad, pad, pad, pad);

		status = new TextView(context);
		status.setGravity(Gravity.CENTER);
		status.setText("Hold the button to record");
		root.addView(status, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		Button button = new Button(context);
		button.setText("Hold to talk");
		// Touch: down starts, up stops and sends, a cancelled touch discards.
		button.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					v.setPressed(true);
					start();
					return true;
				case MotionEvent.ACTION_UP:
					v.setPressed(false);
					stop(true);
					return true;
				case MotionEvent.ACTION_CANCEL:
					v.setPressed(false);
					stop(false);
					return true;
				default:
					return true;
				}
			}
		});
		// A click that does not come from touch (keyboard, accessibility) toggles instead.
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (recorder == null) {
					start();
				} else {
					stop(true);
				}
			}
		});
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.topMargin = pad;
		root.addView(button, lp);
		return root;
	}

	// Leaving the screen while recording discards the recording.
	@Override
	public void onPause() {
		stop(false);
		super.onPause();
	}

	private void start() {
		if (recorder != null || getActivity() == null) {
			return;
		}
		File file = new File(getActivity().getCacheDir(), "voice_" + System.currentTimeMillis() + ".m4a");
		MediaRecorder r = new MediaRecorder();
		try {
			r.setAudioSource(MediaRecorder.AudioSource.MIC);
			r.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			r.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			r.setOutputFile(file.getPath());
			r.prepare();
			r.start();
		} catch (IOException | RuntimeException e) {
			r.release();
			file.delete();
			setStatus("Cannot record");
			return;
		}
		recorder = r;
		path = file.getPath();
		startTime = SystemClock.elapsedRealtime();
		setStatus("Recording, release to send");
	}

	private void stop(boolean send) {
		if (recorder == null) {
			return;
		}
		MediaRecorder r = recorder;
		recorder = null;
		float seconds = (SystemClock.elapsedRealtime() - startTime) / 1000f;
		boolean finished = true;
		try {
			r.stop();
		} catch (RuntimeException e) {
			// Thrown when stopped before any audio was written.
			finished = false;
		}
		r.release();
		setStatus("Hold the button to record");
		if (!send) {
			new File(path).delete();
			return;
		}
		if (!finished) {
			new File(path).delete();
		}
		recodeTime = finished ? seconds : 0f;
		RecorderListener listener = mRecordListener;
		// After the activity is recreated the restored dialog has no listener set.
		if (listener == null && getActivity() instanceof RecorderListener) {
			listener = (RecorderListener) getActivity();
		}
		if (listener != null) {
			listener.end(path);
		}
	}

	private void setStatus(String text) {
		if (status != null) {
			status.setText(text);
		}
	}
}
