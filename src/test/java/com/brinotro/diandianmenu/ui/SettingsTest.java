/*
 * Checks the settings screen and what hangs off it, against the TestSupport.Cloud rule and the
 * app's session store. Most tests build SettingsActivity lazily through tapRow, which clicks a
 * list row and returns the latest alert dialog. They use assertStarted to search the app's queue
 * of started activities. Rows 0 to 4 are deregistration, food-completed notices, table switch
 * without password, admin password change and version. Idling after each click makes posted dialog
 * and toast work visible.
 */
package com.brinotro.diandianmenu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brinotro.diandian.dao.AppDatabaseHelper;
import com.brinotro.diandianmenu.AppTestRunner;
import com.brinotro.diandianmenu.MyApp;
import com.brinotro.diandianmenu.TestSupport;
import com.brinotro.diandianmenu.settings.LoginChecker;

/**
 * Settings behind the admin password and their rows (deregistration, food-completed notices, table switch without
 * password, admin password change, version check), contact us, and the session timeout.
 */
@RunWith(AppTestRunner.class)
public class SettingsTest {
	private final MyApp app = (MyApp) RuntimeEnvironment.getApplication();
	private final AppDatabaseHelper store = app.getSession();
	@Rule
	public final TestSupport.Cloud cloud = new TestSupport.Cloud();
	private SettingsActivity settings;

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	/** Taps a row of the settings list; returns the dialog it opens, if any. */
	private AlertDialog tapRow(int position) {
		// The activity is built on first use only, so repeated taps act on one activity and its
		// checked rows.
		if (settings == null) {
			settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		}
		idle();
		shadowOf(settings.getListView()).performItemClick(position);
		idle();
		// This is the latest dialog overall, so a row that opens none returns whatever dialog came
		// before.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Skips the other screens the app opened until one of this class; fails when none was opened. */
	private void assertStarted(Class<?> screen) {
		// Each getNextStartedActivity call removes one intent, so the loop consumes every intent
		// up to the match. It fails once the queue runs dry.
		for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null;) {
			if (next.getComponent().getClassName().equals(screen.getName())) {
				return;
			}
		}
		fail(screen.getSimpleName() + " not started");
	}

	@Test
	public void settingsOpenOnlyWithTheAdminPassword() {
		FoodMenuActivity menu = TestSupport.signIn("前台平板", "1234");
		// Menu item 5 asks for the admin password. Sign-in set it to 1234, so 0000 must be
		// refused.
		shadowOf(menu).clickMenuItem(5);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText password = TestSupport.editText(dialog);
		password.setText("0000");
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals("密码错误", password.getError().toString());
		assertTrue(dialog.getWindow().getDecorView().isAttachedToWindow());
		// Draining the whole queue proves the wrong password started no SettingsActivity.
		for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null;) {
			assertFalse(next.getComponent().getClassName().equals(SettingsActivity.class.getName()));
		}

		password.setText("1234");
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertStarted(SettingsActivity.class);
	}

	@Test
	public void deregisteringTheDeviceReturnsToTheLoginScreenSignedOut() {
		TestSupport.signIn("前台平板", "1234");
		// Confirming row 0 finishes settings only after the request returns, hence the wait.
		// Afterwards both the isLogin flag and the current device are cleared.
		click(tapRow(0), DialogInterface.BUTTON_POSITIVE);
		TestSupport.waitFor(settings::isFinishing);
		assertStarted(LoginActivity.class);
		assertNull(store.getDeviceInfo("isLogin"));
		assertNull(store.getCurrentDevice());
	}

	@Test
	public void checkedRowsSwitchFoodCompletedNoticesAndTheSwitchTablePassword() {
		tapRow(1);
		// One LoginChecker is read after each tap, so the asserts see current values. After a
		// first tap, row 1 reads unchecked with notices off. Row 2 then turns
		// switch-without-password on, and a second tap on row 1 turns notices on.
		LoginChecker checker = new LoginChecker(settings);
		assertFalse(settings.getListView().isItemChecked(1));
		assertFalse(checker.isFoodCompletedNotify());
		assertFalse(checker.isSwitchTableWithoutValidate());
		tapRow(2);
		assertTrue(checker.isSwitchTableWithoutValidate());
		tapRow(1);
		assertTrue(checker.isFoodCompletedNotify());
	}

	@Test
	public void changedAdminPasswordMustNotBeEmpty() {
		AlertDialog dialog = tapRow(3);
		// A blank confirm sets the error and keeps the dialog open. Only the later non-empty entry
		// is stored under adminPassword.
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		EditText password = TestSupport.editText(dialog);
		assertEquals("不能为空", password.getError().toString());
		assertTrue(dialog.getWindow().getDecorView().isAttachedToWindow());

		password.setText("5678");
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals("5678", store.getDeviceInfo("adminPassword"));
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void versionRowShowsTheVersionAndSaysWhenItIsTheLatest() {
		tapRow(4);
		ListView list = settings.getListView();
		// Row 4's label carries the app version. The latest-version toast arrives later, hence the
		// wait.
		assertEquals("版本信息(1.0)", ((TextView) list.getChildAt(4).findViewById(android.R.id.text1)).getText().toString());
		TestSupport.waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void contactUsOpensFromTheMenuLoadsItsPageAndItsCopyLinksFillTheClipboard() {
		// Menu item 2 must start ContactUsActivity. The test then builds its own instance to drive
		// the WebView.
		shadowOf(TestSupport.signIn("前台平板", "1234")).clickMenuItem(2);
		assertStarted(ContactUsActivity.class);
		ContactUsActivity contact = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
		WebView web = TestSupport.find(contact.getWindow().getDecorView(), WebView.class);
		assertEquals("http://api.restaurant.example:300/contactUs", shadowOf(web).getLastLoadedUrl());
		WebViewClient client = shadowOf(web).getWebViewClient();
		// The page finish is signalled by calling the client directly, and it must close the
		// progress dialog.
		client.onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		assertFalse(contact.progressDialog.isShowing());

		assertTrue(client.shouldOverrideUrlLoading(web, "copy://text?data=400-800-1234"));
		ClipboardManager clipboard = (ClipboardManager) contact.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("400-800-1234", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("已复制到剪贴板", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void contactUsLeftBeforeItsPageLoadsClosesItsSpinner() {
		// Destroying the screen before any page finishes must still leave its spinner closed.
		ContactUsActivity contact = Robolectric.buildActivity(ContactUsActivity.class).setup().destroy().get();
		assertFalse(contact.progressDialog.isShowing());
	}

	@Test
	public void expiredSessionAsksToSignInAgain() throws Exception {
		TestSupport.signIn("前台平板", "1234");
		// A fresh server no longer holds the sign-in session, so the next request is answered as
		// timed out.
		cloud.server.stop();
		cloud.server = TestSupport.startCloud();
		AlertDialog confirm = tapRow(0);
		click(confirm, DialogInterface.BUTTON_POSITIVE);
		AlertDialog timeout = TestSupport.waitForDialog(confirm);
		assertEquals("会话超时，请重新登录", shadowOf(timeout).getMessage().toString());
		click(timeout, DialogInterface.BUTTON_POSITIVE);
		assertStarted(LoginActivity.class);
		assertTrue(settings.isFinishing());
		// signed out: the login screen keeps its form instead of going back to the menu
		assertFalse(Robolectric.buildActivity(LoginActivity.class).setup().get().isFinishing());
	}
}
