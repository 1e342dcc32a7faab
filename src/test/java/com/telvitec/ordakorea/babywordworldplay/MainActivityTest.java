/*
 * Tests MainActivity, the splash screen, under Robolectric with StandIn's server. It shows the
 * version name and, after a delay, checks the phone's line-1 number against the check URL. The
 * outcome is RegisterActivity for an unknown number, NoticeActivity with GlobalVar filled for a
 * registered one, and a connection toast for a reply it cannot read.
 */
package com.telvitec.ordakorea.babywordworldplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.telvitec.common.go4dHTTP;

import java.time.Duration;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Rule
	public StandIn standIn = new StandIn();

	/**
	 * Sets the number TelephonyManager will report, advances the main looper's clock by one second
	 * for the delayed step, then polls until a start or a toast shows up.
	 */
	private MainActivity splash(String phone) throws InterruptedException {
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setLine1Number(phone);
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// peekNextStartedActivity leaves the Intent queued, so callers can still take it with
		// getNextStartedActivity.
		StandIn.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
		return activity;
	}

	@Test
	public void showsTheManifestsVersionName() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// Expects the manifest's versionName, 1.0, shown after the word "version".
		assertEquals("version 1.0", ((TextView) activity.findViewById(R.id.tv_version)).getText().toString());
	}

	@Test
	public void unregisteredPhoneOpensRegister() throws Exception {
		MainActivity activity = splash("01099990000");
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void registeredPhoneInInternationalFormOpensNotice() throws Exception {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("phone_number", "01012345678"));
		params.add(new BasicNameValuePair("serial_number", "BW01-0002"));
		// Registers directly, so the splash check finds the number; as the first registration on
		// this test's fresh server it gets user id 1.
		new go4dHTTP().SendPost(GlobalVar.gLoginURL, params);

		// The stored number is 01012345678, so the test expects the +82 form to be turned into it
		// before the check.
		MainActivity activity = splash("+821012345678");
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(NoticeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", GlobalVar.gUserId);
		assertEquals("BW01-0002", GlobalVar.gSerialNumber);
	}

	@Test
	public void unreadableReplyShowsTheConnectionToast() throws Exception {
		// Points the check at the video list, whose reply lacks the login fields the splash reads.
		GlobalVar.gCheckLoginURL = GlobalVar.gCategoryStep1URL;
		splash("01012345678");
		assertEquals("인터넷 연결 상태가 좋지 않습니다.\n다시 실행하여 주세요.", ShadowToast.getTextOfLatestToast());
	}
}
