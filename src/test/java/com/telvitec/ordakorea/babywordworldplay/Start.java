/*
 * Resolves the app's launcher activity through the package manager instead of naming it, and
 * builds it with the launch Intent. It prints the version text, advances the main looper one
 * second, and polls for the splash outcome. It then prints the started screen, an alert, a toast,
 * or that no reply came from the check URL, in that order of preference.
 */
package com.telvitec.ordakorea.babywordworldplay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start, not a test: opens the app from the launcher on Robolectric's phone, with the
 * content-server stand-in running on this machine, and prints what the splash screen leads to.
 * mvn -q test -Dtest=Start -Dphone=01012345678
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Rule
	public StandIn standIn = new StandIn();

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Without -Dphone the property is null, so TelephonyManager reports no line-1 number.
		shadowOf(context.getSystemService(TelephonyManager.class)).setLine1Number(System.getProperty("phone"));

		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// asSubclass throws ClassCastException if the launch component is not an Activity.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
		System.out.println(launcher.getSimpleName() + ": " + ((TextView) splash.findViewById(R.id.tv_version)).getText());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		StandIn.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null
				|| ShadowAlertDialog.getLatestAlertDialog() != null || ShadowToast.getLatestToast() != null);
		Intent next = shadowOf(splash).getNextStartedActivity();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// getShortClassName gives a leading dot for classes in the app's package, such as
		// ".NoticeActivity", and substring(1) drops it.
		if (next != null)
			System.out.println("Screen: " + next.getComponent().getShortClassName().substring(1));
		else if (alert != null)
			System.out.println("Alert: " + shadowOf(alert).getMessage());
		else if (ShadowToast.getLatestToast() != null)
			System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		else
			System.out.println("Screen: " + launcher.getSimpleName() + " (no reply from " + GlobalVar.gCheckLoginURL + ")");
	}
}
