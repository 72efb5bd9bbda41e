/*
 * Signs in through TestSupport before each test and posts order-status notices as broadcasts
 * carrying Message and a type byte. It then opens NotificationListActivity from the menu's option
 * 1 and checks its rows, newest first. The test moves the default time zone, and stop() restores
 * it.
 */
package com.brinotro.diandianmenu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brinotro.diandianmenu.AppTestRunner;
import com.brinotro.diandianmenu.R;
import com.brinotro.diandianmenu.TestSupport;

/** The list of the order-status notices the menu screen keeps in MyApp's history. */
@RunWith(AppTestRunner.class)
public class NotificationListActivityTest {
	/**
	 * Read when the instance is created so that stop() can restore the zone the test changes.
	 */
	private final TimeZone zone = TimeZone.getDefault();
	@Rule
	public final TestSupport.Cloud cloud = new TestSupport.Cloud();
	private FoodMenuActivity menu;

	@Before
	public void signIn() throws Exception {
		menu = TestSupport.signIn("前台平板", "1234");
	}

	@After
	public void stop() {
		TimeZone.setDefault(zone);
	}

	/**
	 * Idling the looper lets the registered receiver handle the broadcast before the helper
	 * returns. The test shows type 0 and type 1 giving different row titles.
	 */
	private void notice(String message, byte type) {
		menu.sendBroadcast(new Intent("com.brinotro.diandian.notification").putExtra("Message", message).putExtra("type", type));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listShowsTheHistoryWith24HourTimesAndReloadsOnANotice() {
		// an afternoon hour here, where a 12-hour clock would show 02 or 03
		TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(14 - ZonedDateTime.now(ZoneOffset.UTC).getHour())));
		notice("A1 宫保鸡丁", (byte) 0);
		menu.onOptionsItemSelected(new RoboMenuItem(1));
		NotificationListActivity list = Robolectric.buildActivity(NotificationListActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		ListView rows = list.getListView();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("制作完成", text(rows.getChildAt(0), R.id.txt_title));
		assertEquals("A1 宫保鸡丁", text(rows.getChildAt(0), R.id.txt_content));
		assertTrue(text(rows.getChildAt(0), R.id.txt_time), text(rows.getChildAt(0), R.id.txt_time).matches(" 1[45]:\\d\\d"));

		notice("绿茶", (byte) 1);
		// The open list reloaded on the second notice. It holds two rows, with the newer notice on
		// top.
		assertEquals(2, rows.getChildCount());
		assertEquals("缺货", text(rows.getChildAt(0), R.id.txt_title));
	}
}
