/*
 * Checks with Robolectric that a click on btn_logo queues an Intent for CategoryActivity; no
 * server is involved, so there is no StandIn rule here.
 */
package com.telvitec.ordakorea.babywordworldplay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoticeActivityTest {

	@Test
	public void logoOpensTheCategoryScreen() {
		NoticeActivity activity = Robolectric.setupActivity(NoticeActivity.class);
		activity.findViewById(R.id.btn_logo).performClick();
		assertEquals(CategoryActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
