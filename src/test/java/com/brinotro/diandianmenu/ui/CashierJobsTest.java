/*
 * Drives a signed-in tablet through orders, bill changes, waiter calls and kitchen notices against
 * a CashierPeer started for each test. signInAtTableA1 redirects System.out so the peer's printed
 * traffic can be searched, and starts the P2P service twice, at launch and after sign-in. It picks
 * the first table on SwitchTableActivity and feeds the result back to the menu. It then waits
 * until the menu is loaded and the command connection is open. order, bills and rows read state
 * back from the grid, the store and the bills screen; stop undoes the setup.
 */
package com.brinotro.diandianmenu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinotro.diandian.bll.P2PService;
import com.brinotro.diandian.model.BillItem;
import com.brinotro.diandian.model.HistoryItem;
import com.brinotro.diandian.model.OrderRecord;
import com.brinotro.diandianmenu.AppTestRunner;
import com.brinotro.diandianmenu.MyApp;
import com.brinotro.diandianmenu.R;
import com.brinotro.diandianmenu.TestSupport;
import com.brinotro.stubs.cashier.CashierPeer;

/** Orders, bills, waiter calls and kitchen notices of a signed-in tablet at table A1 (t1) against the cashier stand-in. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp")
public class CashierJobsTest {
	private final PrintStream stdout = System.out;
	/**
	 * Collects everything printed during a test, including the CashierPeer output that the
	 * waiter-call test searches.
	 */
	private final ByteArrayOutputStream cashierOut = new ByteArrayOutputStream();
	@Rule
	public final TestSupport.Cloud cloud = new TestSupport.Cloud();
	private CashierPeer cashier;
	private P2PService service;
	private FoodMenuActivity menu;

	@Before
	public void signInAtTableA1() throws Exception {
		// Redirected before the CashierPeer starts so all of its output is captured.
		System.setOut(new PrintStream(cashierOut, true, "UTF-8"));
		cashier = CashierPeer.start(13114);
		// Cleared so this test's menu is loaded from its own store, not from a cache left by an
		// earlier test.
		MenuCache.instance = null;
		service = TestSupport.startP2PService(); // at app start, as Android delivers it
		menu = TestSupport.signIn("前台平板", "1234");
		TestSupport.startP2PService(); // MyApp's start again after the sign-in's new device list
		// The menu asks for a table with startActivityForResult. The test plays
		// SwitchTableActivity itself, taps row 0 and hands the result back, which is how the menu
		// ends up at A1.
		IntentForResult pick = shadowOf(menu).getNextStartedActivityForResult();
		SwitchTableActivity tables = Robolectric.buildActivity(SwitchTableActivity.class, pick.intent).setup().get();
		shadowOf(tables.getListView()).performItemClick(0);
		shadowOf(menu).receiveResult(pick.intent, shadowOf(tables).getResultCode(), shadowOf(tables).getResultIntent());
		assertEquals("餐桌：A1", ((Button) menu.findViewById(R.id.txt_table_name)).getText().toString());
		// Orders need both the loaded menu and an open connection to the cashier, so later steps
		// can send at once.
		TestSupport.waitFor(() -> menu.categoryFoods != null && commandConnectionUp());
	}

	@After
	public void stop() {
		// Tears down what the setup started and restores stdout, so later output goes to the
		// console again.
		service.onDestroy();
		cashier.stop();
		System.setOut(stdout);
	}

	/** The service's command connection to the cashier is open (it is private to the service). */
	private boolean commandConnectionUp() {
		try {
			// Reads the private connection field, then the client inside it. A null at either
			// level means the connection is not up yet, and a renamed field fails the test through
			// the AssertionError.
			Field connection = P2PService.class.getDeclaredField("connection");
			connection.setAccessible(true);
			Object peerConnection = connection.get(service);
			if (peerConnection == null) {
				return false;
			}
			Field client = peerConnection.getClass().getDeclaredField("client");
			client.setAccessible(true);
			return client.get(peerConnection) != null;
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Adds the dish with the grid's add button and submits the cart; returns the toast or dialog it ends in. */
	private String order(String caption) {
		GridView grid = menu.findViewById(R.id.grid_food_menu);
		// Idles first so the grid has laid out its cells. Every visible cell whose title matches
		// is then clicked.
		idle();
		for (int i = 0; i < grid.getChildCount(); i++) {
			if (((TextView) grid.getChildAt(i).findViewById(R.id.txt_title)).getText().toString().equals(caption)) {
				grid.getChildAt(i).findViewById(R.id.btn_add).performClick();
			}
		}
		menu.findViewById(R.id.btn_selected_food).performClick();
		idle();
		// The toast and the latest dialog are reset or captured before the submit, so the wait
		// below sees only this submit's outcome; progress dialogs shown meanwhile are ignored.
		ShadowToast.reset();
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		menu.findViewById(R.id.btn_submit).performClick();
		TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null || ShadowAlertDialog.getLatestAlertDialog() != before
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		// If both a toast and a dialog appeared, the toast text is returned.
		return ShadowToast.getTextOfLatestToast() != null ? ShadowToast.getTextOfLatestToast()
				: shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private List<OrderRecord> bills() {
		// Reads table t1's bills from the tablet's own store, not from the cashier.
		return menu.dataStore.queryBills("t1", null);
	}

	/** The unpaid-bills screen's rows of its current bill: "name status" each, then the total. */
	private static List<String> rows(UnpaidBillsActivity screen) {
		idle();
		ListView list = TestSupport.find(screen.viewPager, ListView.class);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			rows.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText() + " "
					+ ((TextView) list.getChildAt(i).findViewById(R.id.status)).getText());
		}
		// The total label sits in the list's parent, beside the rows, not in a row.
		rows.add(((TextView) ((android.view.View) list.getParent()).findViewById(R.id.total)).getText().toString());
		return rows;
	}

	@Test
	public void submitCreatesTheTablesBillThenAddsToItAndASettledBillIsRefused() {
		// The first submit opens a bill and the menu then starts the unpaid-bills screen; 28.0 is
		// one unit of the dish.
		assertEquals("提交成功", order("宫保鸡丁"));
		UnpaidBillsActivity screen = Robolectric.buildActivity(UnpaidBillsActivity.class,
				shadowOf(menu).getNextStartedActivity()).setup().get();
		assertEquals(List.of("宫保鸡丁 已确认", "合计：￥28.0"), rows(screen));
		assertEquals(1, screen.tabViews.size());

		// The second submit goes into the same bill: still one bill, now with two items.
		assertEquals("加菜成功", order("宫保鸡丁"));
		assertEquals(1, bills().size());
		assertEquals(2, bills().get(0).getOrder().getItems().size());

		String billId = bills().get(0).getId();
		assertTrue(cashier.settleBill(billId));
		// After the cashier settles the bill, a further order is refused and the settled bill
		// drops out of the tablet's list.
		assertEquals("已结账，不能添加", order("宫保鸡丁"));
		assertEquals(0, bills().size()); // the reply brought the settled bill
	}

	@Test
	public void longPressCancelsAnItemUnlessTheKitchenMadeIt() {
		order("宫保鸡丁");
		order("宫保鸡丁");
		UnpaidBillsActivity screen = Robolectric.buildActivity(UnpaidBillsActivity.class).setup().get();
		ListView list = TestSupport.find(screen.viewPager, ListView.class);
		idle();
		ShadowToast.reset();
		// The long-press listener is called directly on row 0 and the confirm dialog accepted. The
		// total falls from 56.0 to 28.0 because the cancelled item no longer counts.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("菜品取消成功", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("宫保鸡丁 已取消", "宫保鸡丁 已确认", "合计：￥28.0"), rows(screen));

		BillItem second = (BillItem) bills().get(0).getOrder().getItems().get(1);
		// Marks the second item as made at the cashier, so cancelling it afterwards is refused.
		assertTrue(cashier.completeItem(second.getItemId(), null));
		list = TestSupport.find(screen.viewPager, ListView.class);
		ShadowToast.reset();
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("菜品已制作，无法撤销", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void callWaiterSendsTheTableNameToTheCashier() {
		// Menu item 8 is the waiter call. The first tap sends the table name, and an immediate
		// second tap gets a different toast.
		shadowOf(menu).clickMenuItem(8);
		assertEquals("已通知服务员", ShadowToast.getTextOfLatestToast());
		// The CashierPeer prints what it receives, so the message shows up in cashierOut.
		TestSupport.waitFor(() -> cashierOut.toString().contains("1/9 type 3 from A1 []: A1 呼叫服务员"));
		shadowOf(menu).clickMenuItem(8);
		assertEquals("已通知服务员，请稍候", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void kitchenNoticeBecomesANotificationAHistoryEntryAndTheItemsNewState() {
		order("宫保鸡丁");
		BillItem item = (BillItem) bills().get(0).getOrder().getItems().get(0);
		// The notification list is created before the notice is sent, so its first row can be
		// checked after the notice arrives.
		NotificationListActivity list = Robolectric.buildActivity(NotificationListActivity.class).setup().get();
		assertTrue(cashier.completeItem(item.getItemId(), "宫保鸡丁 好了"));

		MyApp app = (MyApp) RuntimeEnvironment.getApplication();
		TestSupport.waitFor(() -> app.getHistory().size() == 1);
		HistoryItem notice = (HistoryItem) app.getHistory().get(0);
		assertEquals("制作完成", notice.getTitle());
		assertEquals("宫保鸡丁 好了", notice.getContent());
		// The notice is checked in three places: the app's history, the system notification and
		// the list screen's first row.
		assertEquals("制作完成", shadowOf(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0))
				.getContentTitle());
		idle();
		assertEquals("宫保鸡丁 好了", ((TextView) list.getListView().getChildAt(0).findViewById(R.id.txt_content)).getText().toString());

		// the cashier's next announcement carries its new bills version: the tablet syncs the item's state
		TestSupport.waitFor(() -> ((BillItem) bills().get(0).getOrder().getItems().get(0)).getStateValue().intValue() == 3);
	}
}
