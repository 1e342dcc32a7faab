/*
 * Runs go4dHTTP.SendGet under Robolectric against StandIn's local server. setUp gives the client
 * an activity and a toast text. The tests then check two things. A good reply returns its body
 * while a loading dialog is still showing. A dead server returns null and toasts that text.
 */
package com.telvitec.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.telvitec.ordakorea.babywordworldplay.GlobalVar;
import com.telvitec.ordakorea.babywordworldplay.NoticeActivity;
import com.telvitec.ordakorea.babywordworldplay.StandIn;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class go4dHTTPTest {
	@Rule
	public StandIn standIn = new StandIn();
	private go4dHTTP http;

	@Before
	public void setUp() {
		http = new go4dHTTP();
		// The failure test expects the toast to carry m_toastContents, so both fields are set
		// before any request.
		http.m_toastActivity = Robolectric.setupActivity(NoticeActivity.class);
		http.m_toastContents = "no reply";
	}

	@Test
	public void sendGetReturnsTheBodyBehindTheLoadingDialog() throws Exception {
		String body = http.SendGet(GlobalVar.gCategoryStep1URL);
		assertTrue(body.contains("<video_url>http://content.server.example/DATA/BABY/video/step13.mp4</video_url>"));
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		// The dialog is still up when SendGet returns, so its dismissal is a later main-looper
		// message; waitFor idles the looper until it runs.
		StandIn.waitFor(() -> !loading.isShowing());
		assertFalse(loading.isShowing());
	}

	@Test
	public void sendGetWithNoServerReturnsNullAndToasts() throws Exception {
		// Stopping the server makes the connection fail; StandIn.after() stops it a second time.
		standIn.server.stop();
		assertNull(http.SendGet(GlobalVar.gCategoryStep1URL));
		assertEquals("no reply", ShadowToast.getTextOfLatestToast());
		Dialog loading = ShadowDialog.getLatestDialog();
		// No assertion follows; this only lets the pending dismissal run before the test ends.
		StandIn.waitFor(() -> !loading.isShowing());
	}
}
