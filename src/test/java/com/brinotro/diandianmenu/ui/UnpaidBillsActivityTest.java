package com.brinotro.diandianmenu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.brinotro.diandianmenu.AppTestRunner;
import com.brinotro.diandianmenu.R;
import com.brinotro.diandianmenu.TestSupport;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * The open bills of table A1 as a cashier's bills pack brings them (the P2P path is the cashier tests'):
 * bill b1 holds 宫保鸡丁 28 x2 with 加蛋 2 (making) and 绿茶 6 cancelled with a merge flag bit; the others 酸梅汤 8.
 */
@RunWith(AppTestRunner.class)
public class UnpaidBillsActivityTest {
	@Rule
	public final TestSupport.Cloud cloud = new TestSupport.Cloud();
	private FoodMenuActivity menu;

	@Before
	public void signIn() throws Exception {
		menu = TestSupport.signIn("前台平板", "1234");
		menu.dataStore.putDeviceInfo("selectedTableID", "t1");
	}

	private static JsonObject item(String id, String name, double price, double amount) {
		JsonObject item = new JsonObject();
		item.addProperty("id", id);
		item.addProperty("name", name);
		item.addProperty("price", price);
		item.addProperty("amount", amount);
		item.addProperty("state", 1);
		item.add("garnishes", new JsonArray());
		return item;
	}

	/** Imports a bills pack of bills first..last for table t1, as the app imports the cashier's. */
	private void importBills(int version, int first, int last) throws Exception {
		JsonObject device = new JsonObject();
		device.addProperty("DeviceID", "cashier");
		device.addProperty("LocalLastVersion", version);
		JsonArray bills = new JsonArray();
		JsonArray miscs = new JsonArray();
		for (int i = first; i <= last; i++) {
			JsonArray detail = new JsonArray();
			if (i == 1) {
				JsonObject egg = new JsonObject();
				egg.addProperty("name", "加蛋");
				egg.addProperty("price", 2);
				egg.addProperty("amount", 1);
				detail.add(item("i1", "宫保鸡丁", 28, 2));
				detail.get(0).getAsJsonObject().getAsJsonArray("garnishes").add(egg);
				detail.add(item("i2", "绿茶", 6, 1));
				JsonObject states = new JsonObject();
				states.addProperty("ID", "s1");
				states.addProperty("Type", 0);
				states.addProperty("Version", 1);
				states.addProperty("RestaurantID", "r1");
				states.addProperty("DeviceID", "cashier");
				states.addProperty("Referer", "b1");
				states.addProperty("DataJson", "{\"i1\":2,\"i2\":" + (0x10000 | 5) + "}");
				miscs.add(states);
			} else {
				detail.add(item("i" + i, "酸梅汤", 8, 1));
			}
			JsonObject order = new JsonObject();
			order.add("detail", detail);
			JsonObject bill = new JsonObject();
			bill.addProperty("BillID", "b" + i);
			bill.addProperty("TableName", "t1");
			bill.addProperty("Data", order.toString());
			bill.addProperty("CreateTime", 1000L + i);
			bill.addProperty("State", 0);
			bill.addProperty("Version", version);
			bills.add(bill);
		}
		device.add("Bills", bills);
		device.add("LocalMiscs", miscs);
		JsonArray devices = new JsonArray();
		devices.add(device);
		JsonObject data = new JsonObject();
		data.addProperty("RestaurantID", "r1");
		data.add("DevicesBill", devices);

		File pack = File.createTempFile("bills", ".zip");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(pack))) {
			zip.putNextEntry(new ZipEntry("data.json"));
			zip.write(data.toString().getBytes(StandardCharsets.UTF_8));
		}
		assertTrue(menu.dataStore.importJson(pack));
	}

	private UnpaidBillsActivity openBills() {
		menu.onOptionsItemSelected(new RoboMenuItem(7));
		UnpaidBillsActivity bills = Robolectric.buildActivity(UnpaidBillsActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return bills;
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void eachOpenBillHasATabAndAPageWhoseTotalLeavesOutTheCancelledItem() throws Exception {
		importBills(1, 1, 2);
		UnpaidBillsActivity bills = openBills();
		assertEquals(2, bills.tabViews.size());
		assertEquals("清单2", ((TextView) bills.tabViews.get(1)).getText().toString());

		UnpaidBillFragment page = (UnpaidBillFragment) bills.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":0");
		assertEquals("合计：￥60.0", text(page.getView(), R.id.total));
		View making = page.getListView().getChildAt(0);
		View cancelled = page.getListView().getChildAt(1);
		assertEquals("正在制作", text(making, R.id.status));
		assertEquals("已取消", text(cancelled, R.id.status));
		assertFalse((((TextView) making.findViewById(R.id.title)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		assertTrue((((TextView) cancelled.findViewById(R.id.title)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
	}

	@Test
	public void tappedTabShowsItsPageScrollsTheStripToItAndRefreshKeepsIt() throws Exception {
		importBills(1, 1, 12);
		UnpaidBillsActivity bills = openBills();
		((View) bills.tabViews.get(11)).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(bills.tabScroll.getScrollX() > 0);

		View tab = (View) bills.tabViews.get(4);
		tab.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, bills.viewPager.getCurrentItem());
		assertEquals(tab.getLeft(), bills.tabScroll.getScrollX());
		assertEquals(R.drawable.ic_selected_tab, shadowOf(tab.getBackground()).getCreatedFromResId());

		importBills(2, 13, 13);
		bills.refreshBills();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(13, bills.tabViews.size());
		assertEquals(4, bills.viewPager.getCurrentItem());
	}
}
