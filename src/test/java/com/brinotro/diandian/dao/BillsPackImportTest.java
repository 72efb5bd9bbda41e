/*
 * Feeds bills packs from Packs through LocalStore.importJson and reads the bills back with
 * queryBills. The tests cover how item states from LocalMisc rows are merged, version rules per
 * device, export of only the rows above a peer's versions, and rollback of the whole pack when a
 * row fails.
 */
package com.brinotro.diandian.dao;

import static com.brinotro.diandian.dao.Packs.bill;
import static com.brinotro.diandian.dao.Packs.billsPack;
import static com.brinotro.diandian.dao.Packs.misc;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import com.brinotro.diandian.model.BillItem;
import com.brinotro.diandian.model.OrderRecord;
import com.brinotro.diandianmenu.AppTestRunner;
import com.brinotro.diandianmenu.MyApp;

/** The bills pack (bills and their item states, per device) through LocalStore.importJson, read back by queryBills. */
@RunWith(AppTestRunner.class)
public class BillsPackImportTest {
	private final LocalStore store = ((MyApp) RuntimeEnvironment.getApplication()).getSession();

	private List<BillItem> items(String table) {
		List bills = store.queryBills(table, null);
		// Each test leaves exactly one bill at the table, and its order's items are returned in
		// detail order.
		assertEquals(1, bills.size());
		return ((OrderRecord) bills.get(0)).getOrder().getItems();
	}

	@Test
	public void importedBillShowsItsItemsWithTheirStates() throws Exception {
		assertTrue(store.importJson(billsPack("d1", 7, bill("b1", 0, 7, 1700000000000L, "i1", "i2"),
				misc("x1", 0, 7, "b1", "{'i1':65539}"))));

		List<BillItem> items = items("A1");
		// 65539 is 0x10003; the full value is kept, while getStateValue gives the low part, 3.
		assertEquals(65539, items.get(0).getState().intValue());
		assertEquals(3, items.get(0).getStateValue().intValue());
		// an item no state row names counts as state 1
		assertEquals(1, items.get(1).getState().intValue());
	}

	@Test
	public void itemStatesMergeFlagsAndTakeTheNewerRowsState() throws Exception {
		assertTrue(store.importJson(billsPack("d1", 8, bill("b1", 0, 7, 1700000000000L, "i1"),
				misc("x2", 0, 8, "b1", "{'i1':3}") + "," + misc("x1", 0, 7, "b1", "{'i1':131074}"))));

		// The older row's 131074 is 0x20002; its high flag 0x20000 is kept and the low state 3
		// comes from the newer row, giving 0x20003.
		assertEquals(0x20003, items("A1").get(0).getState().intValue());
	}

	/** Rows of versions 5, 3, 4 in that order: the v5 state stays, not the v4 one. */
	@Test
	public void olderRowsReadAfterTheNewestKeepItsState() throws Exception {
		assertTrue(store.importJson(billsPack("d1", 8, bill("b1", 0, 7, 1700000000000L, "i1"), misc("x1", 0, 5, "b1", "{'i1':3}")
				+ "," + misc("x2", 0, 3, "b1", "{'i1':1}") + "," + misc("x3", 0, 4, "b1", "{'i1':2}"))));

		assertEquals(3, items("A1").get(0).getState().intValue());
	}

	@Test
	public void aPackNotNewerThanTheDevicesStoredVersionIsSkipped() throws Exception {
		assertTrue(store.importJson(billsPack("d1", 7, bill("b1", 0, 7, 1700000000000L, "i1"), "")));
		// The same version 7 as the stored one means the pack is skipped, so b1 stays open and is
		// still listed.
		assertTrue(store.importJson(billsPack("d1", 7, bill("b1", 1, 8, 1700000000000L, "i1"), "")));
		assertEquals(1, store.queryBills(null, null).size());

		assertTrue(store.importJson(billsPack("d1", 8, bill("b1", 1, 8, 1700000000000L, "i1"), "")));
		// At version 8 the pack is applied; b1 now has state 1 and queryBills(null, null) no
		// longer returns it.
		assertEquals(0, store.queryBills(null, null).size());
	}

	/** What a peer gets for its sync request (exportJson): only the rows above the versions it names. */
	@Test
	public void exportedPackHoldsOnlyTheRowsThePeerLacks() throws Exception {
		assertTrue(store.importBackup(Packs.zip("{" + Packs.RESTAURANT + "}")));
		assertTrue(store.importJson(billsPack("d1", 7, bill("b1", 0, 5, 1700000000000L, "i1") + ","
				+ bill("b2", 0, 7, 1700000000000L, "i1"), misc("x1", 0, 7, "b2", "{'i1':2}"))));
		File pack = new File(store.context.getCacheDir(), "sync.zip");
		// Both exports write to the same file, so the import below reads the one based on d1 at
		// version 5.
		assertEquals(1, store.exportJson(Collections.singletonMap("d1", 7), pack, null));
		assertEquals(0, store.exportJson(Collections.singletonMap("d1", 5), pack, null));

		store.clearAllTables();
		// Based on d1 at 5, only b2 (version 7) and its x1 row were exported, so the cleared store
		// gets one bill at A1 with item state 2.
		assertTrue(store.importJson(pack));
		assertEquals(2, items("A1").get(0).getState().intValue());
	}

	@Test
	public void aBillMissingARequiredFieldRollsThePackBack() throws Exception {
		try {
			// The second bill has only a BillID; the failure must also undo b1 and the device
			// version stored from the same pack.
			store.importJson(billsPack("d1", 7, bill("b1", 0, 7, 1700000000000L, "i1") + ",{'BillID':'b2'}", ""));
			fail();
		} catch (NullPointerException expected) {
		}
		assertEquals(0, store.queryBills(null, null).size());
		assertTrue(store.getLocalDeviceMap().isEmpty());
	}
}
