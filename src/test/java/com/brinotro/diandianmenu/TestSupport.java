/*
 * Shared helpers for the Robolectric tests and drivers. startCloud and the Cloud rule give each
 * test a CloudServer over a new temporary copy of stubs/cloud, and record that folder in cloudData
 * for assertions. waitFor is the polling loop the other helpers build on. signIn chains it with
 * waitForDialog and editText to walk the login flow. startP2PService reaches into MyApp's service
 * handle to call onStartCommand on the bound P2PService.
 */
package com.brinotro.diandianmenu;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import com.brinotro.diandian.bll.P2PService;
import com.brinotro.diandianmenu.ui.FoodMenuActivity;
import com.brinotro.diandianmenu.ui.LoginActivity;
import com.brinotro.stubs.cloud.CloudServer;

/** What the tests share: the stand-ins on this machine, and the host's part that Robolectric leaves out. */
public final class TestSupport {
	/**
	 * signIn types these into the login screen, and MyAppTest hashes the pair with FileHasher for
	 * its second session.
	 */
	public static final String USER = "demo";
	public static final String PASSWORD = "demo123";

	private TestSupport() {
	}

	/** The data folder of the cloud stand-in last started (apps.json, restaurants/, logs/). */
	public static File cloudData;

	/** The cloud API stand-in on its real port, over a fresh copy of its data. */
	public static CloudServer startCloud() throws Exception {
		// A new temporary folder per call keeps one test's uploaded logs or rewritten apps.json
		// from reaching the next test.
		File data = Files.createTempDirectory("cloud").toFile();
		cloudData = data;
		StartApp.copy(new File("stubs/cloud").toPath(), data.toPath());
		return CloudServer.start(300, data);
	}

	/** The cloud stand-in around each test of a class: {@code @Rule public final TestSupport.Cloud cloud = ...}. */
	public static class Cloud extends ExternalResource {
		public CloudServer server;

		@Override
		protected void before() throws Exception {
			// ExternalResource runs before and after around every test method, so each test gets
			// its own server and data folder.
			server = startCloud();
		}

		@Override
		protected void after() {
			server.stop();
		}
	}

	/** Runs the main looper until the condition holds, for at most ten seconds; fails otherwise. */
	public static void waitFor(BooleanSupplier condition) {
		// Each round checks the condition, fails once 10 s of wall time have passed, and advances
		// the paused main looper by 20 ms of its clock. It then sleeps 20 ms so background threads
		// can progress. A condition that already holds returns without idling at all.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt becomes a test failure instead of being swallowed.
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * Delivers the start that MyApp asked for to the P2PService it bound (Robolectric records startService
	 * but does not call onStartCommand), as Android would. Stop it with {@link P2PService#onDestroy()}.
	 */
	public static P2PService startP2PService() throws Exception {
		MyApp app = (MyApp) RuntimeEnvironment.getApplication();
		// Runs pending main-thread work first so the start request is recorded and the handle's
		// service field is filled before either is read.
		shadowOf(Looper.getMainLooper()).idle();
		// Consumes the next recorded service start; CashierJobsTest calls this helper twice, once
		// for each start MyApp requests.
		Intent start = shadowOf(app).getNextStartedService();
		// The object getP2PService returns holds the service in a private field named service,
		// read by reflection; renaming that field breaks this helper.
		Field field = app.getP2PService().getClass().getDeclaredField("service");
		field.setAccessible(true);
		P2PService service = (P2PService) field.get(app.getP2PService());
		// Flags 0 and start id 1, as for a first delivery.
		service.onStartCommand(start, 0, 1);
		return service;
	}

	/**
	 * Signs in through the launcher screen as staff do (the cloud stand-in must run): account, device name,
	 * admin password; returns the menu screen that LoginActivity opens.
	 */
	public static FoodMenuActivity signIn(String deviceName, String adminPassword) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.edt_username)).setText(USER);
		((EditText) login.findViewById(R.id.edt_password)).setText(PASSWORD);
		login.findViewById(R.id.btn_sign_in).performClick();
		// The name and password prompts appear asynchronously after the click, so they are waited
		// for rather than read at once.
		AlertDialog nameDialog = waitForDialog(null);
		editText(nameDialog).setText(deviceName);
		nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The name dialog is still the latest one until the password dialog shows, so passing it
		// as previous makes the wait skip it.
		AlertDialog passwordDialog = waitForDialog(nameDialog);
		editText(passwordDialog).setText(adminPassword);
		passwordDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles so the activity start queued by the last click is recorded before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(login).getNextStartedActivity();
		assertTrue(login.isFinishing());
		return Robolectric.buildActivity(FoodMenuActivity.class, next).setup().get();
	}

	/** Waits for an alert dialog, not a progress one, other than the given one. */
	public static AlertDialog waitForDialog(AlertDialog previous) {
		// ProgressDialog extends AlertDialog, so it is excluded explicitly. With previous null,
		// any non-progress dialog qualifies.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog() != previous
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The text field a dialog shows (the dialogs here set one EditText as their view). */
	public static EditText editText(android.app.Dialog dialog) {
		return find(dialog.getWindow().getDecorView(), EditText.class);
	}

	/**
	 * Depth-first, checking the view itself before its children and returning the first match in
	 * child order. It returns null when nothing matches, so editText gives null for a dialog
	 * without an EditText.
	 */
	public static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
