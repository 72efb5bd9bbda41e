/*
 * Signs in before each test and follows how the menu chooses its table. The first start asks
 * SwitchTableActivity for a result under request code 1002. The chosen table's id is stored as
 * selectedTableID, and its name is shown on the table button. Later switches pass an
 * admin-password dialog whose checkbox can turn that password off.
 */
package com.brinotro.diandianmenu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.brinotro.diandianmenu.AppTestRunner;
import com.brinotro.diandianmenu.R;
import com.brinotro.diandianmenu.TestSupport;
import com.brinotro.diandianmenu.settings.LoginChecker;

/** Choosing the tablet's table: the table list (the cloud stand-in holds A2 before A1) and the admin password in front of it. */
@RunWith(AppTestRunner.class)
public class SwitchTableTest {
	@Rule
	public final TestSupport.Cloud cloud = new TestSupport.Cloud();
	private FoodMenuActivity menu;

	@Before
	public void signIn() throws Exception {
		menu = TestSupport.signIn("前台平板", "1234");
	}

	@Test
	public void firstStartOpensTheTablesSortedByNameAndTheChosenOneIsShownAndStored() {
		// The menu opens the table list by itself right after sign-in, so the first queued request
		// is that one.
		IntentForResult request = shadowOf(menu).getNextStartedActivityForResult();
		assertEquals(1002, request.requestCode);
		SwitchTableActivity tables = Robolectric.buildActivity(SwitchTableActivity.class, request.intent).setup().get();
		ListView list = tables.getListView();
		shadowOf(Looper.getMainLooper()).idle();
		// The data lists A2 before A1, so A1 in row 0 shows that the list is sorted by name.
		assertEquals("A1", ((TextView) list.getChildAt(0).findViewById(R.id.text1)).getText().toString());
		assertEquals("A2", ((TextView) list.getChildAt(1).findViewById(R.id.text1)).getText().toString());

		shadowOf(list).performItemClick(1);
		assertTrue(tables.isFinishing());
		// The two activities are built separately, so the table screen's result code and intent
		// are handed to the menu by hand.
		shadowOf(menu).receiveResult(request.intent, shadowOf(tables).getResultCode(), shadowOf(tables).getResultIntent());
		assertEquals("餐桌：A2", ((Button) menu.findViewById(R.id.txt_table_name)).getText().toString());
		// Row 1 is A2, whose stored id is t2.
		assertEquals("t2", menu.dataStore.getDeviceInfo("selectedTableID"));
	}

	@Test
	public void withTheFirstTableListLeftUnansweredSubmitDoesNothingAndTheBillsListIsEmpty() {
		assertEquals(1002, shadowOf(menu).getNextStartedActivityForResult().requestCode);
		assertNull(menu.dataStore.getDeviceInfo("selectedTableID"));
		// With no table stored, submit must not show the no-choice toast. The bills screen from
		// item 7 gets no tabs.
		menu.findViewById(R.id.btn_submit).performClick();
		assertNotEquals(menu.getString(R.string.no_chose_altert), ShadowToast.getTextOfLatestToast());

		menu.onOptionsItemSelected(new RoboMenuItem(7));
		UnpaidBillsActivity bills = Robolectric.buildActivity(UnpaidBillsActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		assertEquals(0, bills.tabViews.size());
	}

	@Test
	public void switchingTablesAsksTheAdminPasswordUntilItIsRemembered() {
		// Takes the first-start request off the queue so it is not mistaken for the one the tap
		// causes.
		shadowOf(menu).getNextStartedActivity();
		// With a table already stored, tapping the table name leads to the password dialog.
		menu.dataStore.putDeviceInfo("selectedTableID", "t1");
		menu.findViewById(R.id.txt_table_name).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		TestSupport.editText(dialog).setText("1234");
		// The right password with the box ticked opens the table list and sets
		// switch-without-password, which a new LoginChecker reads back.
		TestSupport.find(dialog.getWindow().getDecorView(), CheckBox.class).setChecked(true);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(SwitchTableActivity.class.getName(), shadowOf(menu).getNextStartedActivityForResult().intent.getComponent().getClassName());
		assertTrue(new LoginChecker(menu).isSwitchTableWithoutValidate());

		menu.findViewById(R.id.txt_table_name).performClick();
		// Once that setting is on, the second tap opens no new dialog and goes straight to the
		// table list under code 1002.
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(1002, shadowOf(menu).getNextStartedActivityForResult().requestCode);
	}
}
