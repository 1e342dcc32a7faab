/*
 * Tests RegisterActivity's OK button against StandIn's server. With the agree box ticked and both
 * serial fields filled, the parts should be joined with a hyphen and registered for the device's
 * number. Success should store the serial and CertificationFlag in the "prefs" preferences, set
 * GlobalVar, and open NoticeActivity. An unticked box, an empty field or an unknown serial should
 * each give its own alert.
 */
package com.telvitec.ordakorea.babywordworldplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.telvitec.common.go4dHTTP;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
	@Rule
	public StandIn standIn = new StandIn();
	private RegisterActivity activity;

	@Before
	public void setUp() {
		activity = Robolectric.setupActivity(RegisterActivity.class);
		// The number is set after setupActivity, so only a read made after onCreate can see it.
		shadowOf(activity.getSystemService(TelephonyManager.class)).setLine1Number("+821055550000");
	}

	/**
	 * The registration reply comes back on a background task, so after the tap this polls until
	 * either an alert or a started Intent appears.
	 */
	private void ok(boolean agree, String first, String second) throws InterruptedException {
		((CheckBox) activity.findViewById(R.id.cb_agree)).setChecked(agree);
		((EditText) activity.findViewById(R.id.et_serialNumber1)).setText(first);
		((EditText) activity.findViewById(R.id.et_serialNumber2)).setText(second);
		activity.findViewById(R.id.btn_ok).performClick();
		StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				|| shadowOf(activity).peekNextStartedActivity() != null);
	}

	/**
	 * ShadowAlertDialog.getLatestAlertDialog returns null if no dialog was shown, so callers must
	 * have waited in ok() first.
	 */
	private String alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void untickedBoxGivesThePolicyAlertAndSendsNothing() throws Exception {
		ok(false, "BW01", "0001");
		assertEquals("개인정보처리(취급)방침에 동의를 하셔야\n본 서비스를 이용할 수 있습니다.", alert());
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("phone_number", "01055550000"));
		// The server's check gives result 1 only for a phone with no registration, so this proves
		// the unticked tap posted nothing for 01055550000.
		assertTrue(new go4dHTTP().SendPost(GlobalVar.gCheckLoginURL, params).contains("<result>1</result>"));
	}

	@Test
	public void emptyFieldGivesTheProductNumberAlert() throws Exception {
		ok(true, "BW01", "");
		assertEquals("제품 번호를 입력하세요.", alert());
	}

	@Test
	public void validProductNumberRegistersAndOpensNotice() throws Exception {
		// BW01 and 0001 join to BW01-0001; success requires that serial in the server's valid set,
		// and as the first registration it gets user id 1.
		ok(true, "BW01", "0001");
		assertEquals(NoticeActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		SharedPreferences prefs = activity.getSharedPreferences("prefs", Activity.MODE_PRIVATE);
		assertEquals("BW01-0001", prefs.getString("SerialNumber", null));
		assertTrue(prefs.getBoolean("CertificationFlag", false));
		assertEquals("BW01-0001", GlobalVar.gSerialNumber);
		assertEquals("1", GlobalVar.gUserId);
	}

	@Test
	public void unlistedProductNumberGivesTheInvalidAlert() throws Exception {
		ok(true, "ZZ99", "9999");
		// startsWith is used because the alert's message continues past this first sentence.
		assertTrue(alert().startsWith("제품번호가 유효하지 않습니다."));
	}
}
