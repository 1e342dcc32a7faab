/*
 * A JUnit rule shared by the app's server-backed tests. Before each test it starts a ContentServer
 * on a free port and rewrites the three static GlobalVar URLs, so a test that changes one affects
 * only itself. After the test it stops the server. waitFor gives tests a bounded loop that pumps
 * the main looper while replies from background work come in.
 */
package com.telvitec.ordakorea.babywordworldplay;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import contentserver.ContentServer;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;

/**
 * Runs the content-server stand-in on a free port of 127.0.0.1 around each test, with GlobalVar's
 * three URLs pointed at it, and waits for the app's background replies.
 */
public class StandIn extends ExternalResource {
	public ContentServer server;

	@Override
	protected void before() throws IOException {
		server = new ContentServer(0);
		GlobalVar.gCheckLoginURL = server.baseUrl() + "/checkloginbaby.php";
		GlobalVar.gLoginURL = server.baseUrl() + "/loginbaby.php";
		GlobalVar.gCategoryStep1URL = server.baseUrl() + "/DATA/BABY/xml/STEP1.xml";
	}

	@Override
	protected void after() {
		server.stop();
	}

	/** Runs the main looper until done holds (an AsyncTask's reply has arrived), for 5 s at most. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Each pass sleeps 10 ms and then drains the main looper; after 500 passes it returns
		// without error, leaving the caller's assertions to report the timeout.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
