/*
 * Plays one video whose path Ulti.getVideoLink resolves from the level and index extras on each
 * onResume. playvideo sizes the VideoView to the full display width at a 16:9 height, centres it
 * and starts it. It sets the URI again after 100 ms and clears a temporary background colour after
 * 300 ms. The control button shares the video's layout so it overlays the picture and toggles
 * between stopping and restarting. Completion brings back the play icon, and the close button acts
 * as Back.
 */
package com.velribex.vids1song.activity;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.velribex.vids1song.R;
import com.velribex.vids1song.ulti.Ulti;

public class VideoPlayerActivity extends Activity implements View.OnClickListener {
	private String TAG = "VideoActivity";
	VideoView view;
	String path;
	Activity mActivity;
	Button btnControlPlayer;
	Button btnClose;
	int widthVideo;
	int heightVideo;

	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			view.setVideoURI(Uri.parse(path));
			playvideo();
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_player);
		mActivity = this;
		setupView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Missing extras default to level 0 and index 0.
		int level = getIntent().getIntExtra("key_level", 0);
		int index = getIntent().getIntExtra("key_index", 0);
		path = Ulti.getVideoLink(mActivity, level, index);
		playvideo();
	}

	private void setupView() {
		btnControlPlayer = (Button) findViewById(R.id.btn_control_player);
		btnControlPlayer.setOnClickListener(this);
		btnClose = (Button) findViewById(R.id.btn_close_video_view);
		btnClose.setOnClickListener(this);
		view = (VideoView) findViewById(R.id.video_view);

		view.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				btnControlPlayer
						.setBackgroundResource(R.drawable.play_video_icon);
			}
		});
	}

	private void playvideo() {
		// Playback is skipped when no path was resolved.
		if( path == null)
			return;
		try {
			
			view.setVideoURI(Uri.parse(path));
		
			Display display = getWindowManager().getDefaultDisplay();
			widthVideo = display.getWidth();
			// Keeps a 320:180 ratio, so a 1080 px wide display gives 1080 * 180 / 320 = 607, with
			// integer division dropping the .5.
			heightVideo = widthVideo * 180 / 320;
			RelativeLayout.LayoutParams videoviewlp = new RelativeLayout.LayoutParams( widthVideo, heightVideo);
			videoviewlp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			videoviewlp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			view.setLayoutParams(videoviewlp);
			view.invalidate();
			// The solid colour covers the view while the video loads and is cleared to transparent
			// by the 300 ms runnable below.
			view.setBackgroundColor(mActivity.getResources().getColor(R.color.color_background_video_view));
			view.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					view.setVideoURI(Uri.parse(path));
					
				}
			}, 100);
			view.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					view.setBackgroundColor(0);
				}
			}, 300);
			
			view.requestFocus();
			view.start();
			view.requestFocus();
			// Reusing the video's params places the button over the same centred area as the
			// video.
			btnControlPlayer.setLayoutParams(videoviewlp);
		} 
		catch (Exception ex) {
			// A failure is only logged, and the activity stays open without playback.
			Log.e(TAG, "Failed to Start Playing the video", ex);
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_close_video_view:
			onBackPressed();
			break;
		case R.id.btn_control_player:
			if (view.isPlaying()) {
				// stopPlayback releases the player, which is why the else branch must set the URI
				// again and playback restarts from the beginning.
				view.stopPlayback();
				btnControlPlayer
						.setBackgroundResource(R.drawable.play_video_icon);
			} else {
				view.setVideoURI(Uri.parse(path));
				view.start();
				btnControlPlayer.setBackgroundResource(0);
			}
			break;
		}
	}
}
