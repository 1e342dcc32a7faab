/*
 * Drives CategoryActivity against StandIn's server, where the video list is fetched by a
 * background AsyncTask once the activity starts. The tests expect each numbered button to start
 * NormalPlayerActivity with its own item's video_url in the "url" extra. Taps made before the list
 * arrives, or past its end, should start nothing. An empty list should give a toast, and Back
 * should ask before quitting and then kill the process.
 */
package com.telvitec.ordakorea.babywordworldplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CategoryActivityTest {
	@Rule
	public StandIn standIn = new StandIn();

	/**
	 * getNextStartedActivity removes the Intent it returns, so each call sees only starts made
	 * after the previous one.
	 */
	private String play(CategoryActivity activity, int button) {
		activity.findViewById(button).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(NormalPlayerActivity.class.getName(), intent.getComponent().getClassName());
		return intent.getStringExtra("url");
	}

	@Test
	public void buttonsOpenThePlayerWithTheirOwnItemsVideoOnceTheListHasLoaded() throws Exception {
		// Holds the list's request back until the first tap has been made.
		ArrayList<Runnable> held = new ArrayList<Runnable>();
		// overrideExecutor replaces the background executor with held::add, so held.get(0) is the
		// first task the activity submits.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		CategoryActivity activity = Robolectric.setupActivity(CategoryActivity.class);
		activity.findViewById(R.id.button1).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());

		// run() does the request on this thread and posts the result to the main looper; idle()
		// then delivers it, so the list is in place before the next taps.
		held.get(0).run();
		shadowOf(Looper.getMainLooper()).idle();
		// The two asserted URLs tie button1 to the list's first item and button13 to its
		// thirteenth.
		assertEquals("http://content.server.example/DATA/BABY/video/step1.mp4", play(activity, R.id.button1));
		assertEquals("http://content.server.example/DATA/BABY/video/step13.mp4", play(activity, R.id.button13));
	}

	@Test
	public void buttonsPastTheEndOfAShortListDoNothing() throws Exception {
		// With only one item, button1 has a video while button2 and button13 fall past the end.
		byte[] list = "<list><data><title>1</title><video_url>one.mp4</video_url></data></list>".getBytes("UTF-8");
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> { ex.sendResponseHeaders(200, list.length); ex.getResponseBody().write(list); ex.close(); });
		server.start();
		// The rule's before() has already run, so overwriting the URL here makes this server, not
		// StandIn's, answer the list request.
		GlobalVar.gCategoryStep1URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		ArrayList<Runnable> held = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		CategoryActivity activity = Robolectric.setupActivity(CategoryActivity.class);
		held.get(0).run();
		// The held task has already read the whole reply, so the server can stop before the looper
		// delivers the result.
		server.stop(0);
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(R.id.button2).performClick();
		activity.findViewById(R.id.button13).performClick();
		// Null means neither out-of-range tap queued any start.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("one.mp4", play(activity, R.id.button1));
	}

	@Test
	public void emptyListGivesTheNoVideoToast() throws Exception {
		// A reply with no <data> item at all.
		GlobalVar.gCategoryStep1URL = GlobalVar.gCheckLoginURL;
		Robolectric.setupActivity(CategoryActivity.class);
		// The request is not held in this test, so waitFor keeps idling the looper until the toast
		// appears.
		StandIn.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("비디오 리스트가 없습니다.", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Sends a full Back press, key down then key up, and returns the quit dialog. It also asserts
	 * that the press alone has not finished the activity.
	 */
	private AlertDialog back(CategoryActivity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure you want to quit?", shadowOf(dialog).getMessage().toString());
		assertFalse(activity.isFinishing());
		return dialog;
	}

	@Test
	public void backKeyAsksToQuit() {
		CategoryActivity activity = Robolectric.setupActivity(CategoryActivity.class);
		AlertDialog dialog = back(activity);
		// Negative only dismisses the dialog, so a second Back must raise a fresh one.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());

		back(activity).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		// Positive both finishes the activity and calls Process.killProcess, which ShadowProcess
		// records without ending the test JVM.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
