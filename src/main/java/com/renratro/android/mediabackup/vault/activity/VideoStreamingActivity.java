/*
 * Plays a video from the launching intent's data URI, or from its EXTRA_STREAM extra, full screen
 * with standard media controls, a buffering dialog and the screen kept on. The prepared listener
 * dismisses the dialog and starts playback, and completion finishes the activity. The playback
 * position is captured in onPause, kept across recreation through the instance state bundle, and
 * applied with seekTo in onResume, which also attaches the prepared listener.
 */
package com.renratro.android.mediabackup.vault.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;

import com.renratro.android.mediabackup.vault.cricket.R;

public class VideoStreamingActivity extends Activity {

	public VideoView videoView;
	public int playbackPosition;
	public ProgressDialog bufferingDialog;
	public MediaPlayer.OnPreparedListener preparedListener;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Applies the fullscreen flag again after a configuration change that the activity handles
		// itself.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_video_streaming);

		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		videoView = (VideoView) findViewById(com.renratro.android.mediabackup.vault.R.id.videoView);
		Uri intentData = getIntent().getData();
		// Falls back to EXTRA_STREAM when the intent has no data URI; with neither, a toast is
		// shown and the activity closes before any listener or dialog is set up.
		if (intentData == null && (intentData = getIntent().getParcelableExtra(Intent.EXTRA_STREAM)) == null) {
			Toast.makeText(getApplicationContext(), getString(com.renratro.android.mediabackup.vault.R.string.error_streaming_video), Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		videoView.setVideoURI(intentData);

		MediaController mediacontroller = new MediaController(this);
		mediacontroller.setAnchorView(videoView);

		mediacontroller.setMediaPlayer(videoView);
		videoView.setMediaController(mediacontroller);

		// Created here but attached only in onResume, after seekTo has applied the stored
		// position.
		preparedListener = mp -> {
			if (bufferingDialog != null && bufferingDialog.isShowing()) {
				bufferingDialog.dismiss();
			}
			videoView.start();
		};

		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				if (bufferingDialog != null && bufferingDialog.isShowing()) {
					bufferingDialog.dismiss();
					Toast.makeText(getApplicationContext(), getString(com.renratro.android.mediabackup.vault.R.string.error_streaming_video), Toast.LENGTH_LONG).show();
				}
				// Returning true marks the error as handled, so VideoView shows no error dialog of
				// its own and does not call the completion listener. The toast appears only while
				// the buffering dialog is still up.
				return true;
			}
		});

		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				finish();
			}
		});

		if (bufferingDialog == null || !bufferingDialog.isShowing()) {
			// Indeterminate and not cancelable, and created only when no buffering dialog is
			// already showing.
			bufferingDialog = ProgressDialog.show(this, "", getString(com.renratro.android.mediabackup.vault.R.string.buffering), true, false);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		videoView.pause();
		// Captured here so onResume can seek back to it when the activity returns.
		playbackPosition = videoView.getCurrentPosition();
	}

	@Override
	public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// onRestoreInstanceState runs between onStart and onResume, so this restored value is the
		// one onResume seeks to.
		playbackPosition = savedInstanceState.getInt("position");
	}

	@Override
	public void onResume() {
		super.onResume();
		videoView.seekTo(playbackPosition);
		videoView.setOnPreparedListener(preparedListener);
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("position", playbackPosition);
	}
}
