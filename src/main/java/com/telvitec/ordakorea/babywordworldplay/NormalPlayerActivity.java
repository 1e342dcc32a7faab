/*
 * Plays the video at the address given in the intent's "url" extra in a VideoView with standard
 * media controls, and closes itself when playback completes. With no extra, or if setting up the
 * view throws, it shows a warning dialog whose OK button finishes the activity.
 */
package com.telvitec.ordakorea.babywordworldplay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * 인텐트로 받은 URL의 비디오를 재생하는 플레이어
 */
public class NormalPlayerActivity extends Activity {

	private VideoView		m_VideoView;
	private String			m_VideoURL	= null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_normal_player);

		// 재생할 비디오 URL을 받아 VideoView에 세팅한다.
		m_VideoURL = getIntent().getStringExtra("url");
		if (m_VideoURL != null) {
			try {
				MediaController mc = new MediaController(this);
				
				m_VideoView = (VideoView) findViewById(R.id.normal_player);
				m_VideoView.setMediaController(mc);
				m_VideoView.setVideoURI(Uri.parse(m_VideoURL));
				m_VideoView.requestFocus();
				m_VideoView.start();
				// The listener is attached after start(), and on completion it finishes the
				// activity.
				m_VideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						finish();
					}
				});
			} catch (Exception e) {
				AlertMsg();
			}

		} else {
			AlertMsg();
		}

	}

	private void AlertMsg() {
		AlertDialog.Builder ad = new AlertDialog.Builder(this);

		ad.setTitle("경고");
		ad.setMessage("재생할 비디오가 없습니다.");
		ad.setPositiveButton("확인", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Closing here means the activity never stays open as an empty player.
				finish();
			}
		});
		ad.show();
	}
}
