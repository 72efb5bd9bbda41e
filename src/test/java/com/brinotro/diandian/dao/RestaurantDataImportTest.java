/*
 * Feeds restaurant-data zips through LocalStore.importBackup and checks the stored rows. MENU
 * lists tables and categories out of order, so the asserted order comes from the store. The tests
 * cover stopping the P2P service on device rows, purging old closed bills by device row, the rule
 * for LastVersion, delete records, and rollback when a row fails.
 */
package com.brinotro.diandian.dao;

import static com.brinotro.diandian.dao.Packs.RESTAURANT;
import static com.brinotro.diandian.dao.Packs.bill;
import static com.brinotro.diandian.dao.Packs.zip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import com.brinotro.diandian.bll.P2PService;
import com.brinotro.diandian.model.Device;
import com.brinotro.diandian.model.DinningTable;
import com.brinotro.diandian.model.Dish;
import com.brinotro.diandian.model.MenuCategory;
import com.brinotro.diandianmenu.AppTestRunner;
import com.brinotro.diandianmenu.MyApp;
import com.brinotro.diandianmenu.TestSupport;

/** The restaurant-data zip (data.json of rows by table, with their pictures) through LocalStore.importBackup. */
@RunWith(AppTestRunner.class)
public class RestaurantDataImportTest {
	/**
	 * t2 comes before t1, c2 before c1, and dishes are mixed, so the store's ordering, not the
	 * input's, produces the order asserted below.
	 */
	private static final String MENU = "{" + RESTAURANT
			+ ",'DinningTables':[{'ID':'t2','Name':'A2','RestaurantID':'r1','Version':3},"
			+ "{'ID':'t1','Name':'A1','NumOfChair':4,'RestaurantID':'r1','Version':3}]"
			+ ",'MenuCategories':[{'ID':'c2','Caption':'饮品','RestaurantID':'r1','Version':3,'OrderFactor':2},"
			+ "{'ID':'c1','Caption':'热菜','RestaurantID':'r1','Version':3,'OrderFactor':1}]"
			+ ",'Menus':[{'ID':'m1','CategoryID':'c1','Caption':'麻婆豆腐','Price':18,'Version':3,'State':1},"
			+ "{'ID':'m2','CategoryID':'c1','Caption':'宫保鸡丁','Price':28,'Version':3,'State':0},"
			+ "{'ID':'m3','CategoryID':'c2','Caption':'绿茶','Price':6,'Version':3,'State':0}]"
			+ ",'Devices':[" + device("d9", 0) + "]}";

	private final LocalStore store = ((MyApp) RuntimeEnvironment.getApplication()).getSession();

	private static String device(String id, int billLastVersion) {
		// billLastVersion is the bound below which that device's closed bills may be purged.
		return "{'ID':'" + id + "','Name':'pad','Type':2,'Version':3,'BillLastVersion':" + billLastVersion
				+ ",'RestaurantID':'r1','State':0}";
	}

	@Test
	public void importedDataShowsTablesCategoriesDishesInPinyinOrderAndDevices() throws Exception {
		assertTrue(store.importBackup(zip(MENU)));

		List<DinningTable> tables = store.getDinningTables();
		assertEquals("A1", tables.get(0).getName());
		assertEquals("A2", tables.get(1).getName());
		List<MenuCategory> categories = store.getMenuCategories();
		assertEquals("热菜", categories.get(0).getCaption());
		assertEquals("饮品", categories.get(1).getCaption());
		List<Dish> dishes = new ArrayList<Dish>(store.getMenus());
		// Dish's natural order sorts the captions; bit 1 of the state follows the rows, where m1
		// has State 1.
		Collections.sort(dishes);
		assertEquals("宫保鸡丁", dishes.get(0).getCaption());
		assertEquals("绿茶", dishes.get(1).getCaption());
		assertEquals("麻婆豆腐", dishes.get(2).getCaption());
		assertEquals(1, dishes.get(2).getState() & 1);
		assertEquals(0, dishes.get(0).getState() & 1);
		assertEquals("pad", ((Device) store.getDevices().get(0)).getName());
	}

	@Test
	public void onlyDeviceRowsStopTheP2PServiceNotMiscRows() throws Exception {
		MyApp app = (MyApp) RuntimeEnvironment.getApplication();
		P2PService service = TestSupport.startP2PService();
		try {
			assertTrue(store.importBackup(zip("{'MiscList':[{'ID':'m1','DataJson':'[]','Type':3,'Version':3,"
					+ "'RestaurantID':'r1'}]}")));
			// The misc-only import leaves the service running; the device-only import after it
			// stops it.
			assertTrue(app.getP2PService().isRunning());
			assertTrue(store.importBackup(zip("{'Devices':[" + device("d9", 0) + "]}")));
			assertFalse(app.getP2PService().isRunning());
		} finally {
			service.onDestroy();
		}
	}

	/** A device row drops that device's closed bills below its BillLastVersion from before the day three days back. */
	@Test
	public void deviceRowPurgesClosedBillsOlderThanThreeDaysFromMidnight() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// a zone where it is afternoon now, where a 12-hour cutoff would be noon
		int offset = 15 - Calendar.getInstance(TimeZone.getTimeZone("GMT")).get(Calendar.HOUR_OF_DAY);
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
		try {
			Calendar midnight = Calendar.getInstance();
			midnight.add(Calendar.DAY_OF_MONTH, -3);
			midnight.set(Calendar.HOUR_OF_DAY, 0);
			midnight.set(Calendar.MINUTE, 0);
			// before is 23:00 on the day before the cutoff day, and after is 06:00 on the cutoff
			// day.
			long before = midnight.getTimeInMillis() - 3600000;
			long after = midnight.getTimeInMillis() + 6 * 3600000;
			assertTrue(store.importJson(Packs.billsPack("d1", 9, bill("old", 1, 1, before) + "," + bill("morning", 1, 1, after)
					+ "," + bill("open", 0, 1, before) + "," + bill("newer", 1, 5, before), "")));

			// BillLastVersion 5 purges only "old": it is closed, version 1 is below 5, and it is
			// older than the cutoff. "morning" is too new, "open" is state 0 and "newer" is at
			// version 5.
			assertTrue(store.importBackup(zip("{'Devices':[" + device("d1", 5) + "]}")));
			assertFalse(store.hasLocalBill("old"));
			assertTrue(store.hasLocalBill("morning"));
			assertTrue(store.hasLocalBill("open"));
			assertTrue(store.hasLocalBill("newer"));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void lastVersionOnlyRaisesTheStoredRestaurant() throws Exception {
		// When the restaurant row is in the same file, the stored LastVersion stays at the row's
		// 3; on its own, 5 raises it and 4 does not lower it.
		assertTrue(store.importBackup(zip("{" + RESTAURANT + ",'LastVersion':5}")));
		assertEquals(3, store.getRestaurant().getLastVersion().intValue());
		assertTrue(store.importBackup(zip("{'LastVersion':5}")));
		assertTrue(store.importBackup(zip("{'LastVersion':4}")));
		assertEquals(5, store.getRestaurant().getLastVersion().intValue());
	}

	@Test
	public void deleteRecordsRemoveRowsAndAnUnknownTypeRollsAllBack() throws Exception {
		assertTrue(store.importBackup(zip(MENU)));
		// Type 3 removes category c1 along with m1 and m2, so only m3 remains; type 2 removes
		// table t2.
		assertTrue(store.importBackup(zip("{'DeleteRecords':[{'RecordID':'c1','Type':3,'RestaurantID':'r1','Version':4},"
				+ "{'RecordID':'t2','Type':2,'RestaurantID':'r1','Version':4}]}")));
		assertEquals(1, store.getMenuCategories().size());
		assertNull(store.getMenu("m1"));
		assertNull(store.getMenu("m2"));
		assertEquals(1, store.getMenus().size());
		assertEquals(1, store.getDinningTables().size());

		// Type 9 is not a known record type, so the import returns false and the d9 delete in the
		// same file is undone as well.
		assertFalse(store.importBackup(zip("{'DeleteRecords':[{'RecordID':'d9','Type':6,'RestaurantID':'r1','Version':5},"
				+ "{'RecordID':'x','Type':9,'RestaurantID':'r1','Version':5}]}")));
		assertEquals(1, store.getDevices().size());
	}

	@Test
	public void aRowMissingARequiredFieldRollsTheWholeImportBack() throws Exception {
		try {
			// The menu row has no Price, so the import throws and the restaurant row imported with
			// it is not kept.
			store.importBackup(zip("{" + RESTAURANT + ",'Menus':[{'ID':'m1','CategoryID':'c1','Caption':'鱼',"
					+ "'Version':3,'State':0}]}"));
			fail();
		} catch (NullPointerException expected) {
		}
		assertNull(store.getRestaurant());
	}
}
