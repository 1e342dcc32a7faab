/*
 * Checks NormalPlayerActivity. With a "url" extra, it expects that URI set on the normal_player
 * VideoView, playback started, and the activity finished on completion. Without the extra, it
 * expects a warning dialog whose OK button finishes the activity.
 */
package com.telvitec.ordakorea.babywordworldplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class NormalPlayerActivityTest {

	@Test
	public void playsTheUrlAndClosesWhenTheVideoCompletes() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NormalPlayerActivity.class)
				.putExtra("url", "http://127.0.0.1/step1.mp4");
		NormalPlayerActivity activity = Robolectric.buildActivity(NormalPlayerActivity.class, intent).setup().get();
		ShadowVideoView video = shadowOf((VideoView) activity.findViewById(R.id.normal_player));
		assertEquals("http://127.0.0.1/step1.mp4", video.getVideoURIString());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		assertFalse(activity.isFinishing());

		// ShadowVideoView never really plays, so the completion listener is called by hand, with
		// null for the MediaPlayer argument.
		video.getOnCompletionListener().onCompletion(null);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void withoutUrlTheWarningsOkCloses() {
		// setupActivity supplies an Intent with no extras, so there is no "url" to play.
		NormalPlayerActivity activity = Robolectric.setupActivity(NormalPlayerActivity.class);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("재생할 비디오가 없습니다.", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// idle() runs anything the click posted to the main looper before isFinishing is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}
}
