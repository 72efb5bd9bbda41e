/*
 * Covers the update check, its prompt and the package download against the CloudServer's
 * apps.json. keep rewrites that file before the login screen is built. checkAtStart builds
 * LoginActivity and waits for the activity its check starts, and prompt shows that intent in
 * AppUpdateActivity. click presses a dialog button and drains the main looper. updateServiceStart
 * and download pick out the AppUpdateService start and run it by hand. assertInstalls then
 * compares the saved package with the cloud's file byte for byte.
 */
package com.brinotro.diandianmenu.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.brinotro.diandianmenu.AppTestRunner;
import com.brinotro.diandianmenu.AppUpdateService;
import com.brinotro.diandianmenu.MyApp;
import com.brinotro.diandianmenu.R;
import com.brinotro.diandianmenu.TestSupport;

/** The update check at start, its prompt and the package download; the app's versionCode is 1. */
@RunWith(AppTestRunner.class)
public class AppUpdateTest {
	private final Application app = RuntimeEnvironment.getApplication();
	@Rule
	public final TestSupport.Cloud cloud = new TestSupport.Cloud();
	/**
	 * Set by checkAtStart so a test can see that a required update finishes the login screen.
	 */
	private LoginActivity login;

	/** Keeps this version and minimum of the ordering app (Type 1) at the cloud. */
	private static void keep(int version, int minVersion) throws Exception {
		// Replaces the whole file. Entry 0 always points at apps/manager.apk with version 1, and
		// entry 1 at apps/diandianmenu.apk with the given numbers. With versionCode 1, keep(2, 0)
		// makes the update optional and keep(2, 2) makes it required.
		Files.writeString(new File(TestSupport.cloudData, "apps.json").toPath(),
				"{\"0\": {\"Version\": 1, \"MinVersion\": 0, \"File\": \"apps/manager.apk\"}, \"1\": {\"Version\": "
						+ version + ", \"MinVersion\": " + minVersion + ", \"File\": \"apps/diandianmenu.apk\"}}");
	}

	/** The intent the launcher screen's start-up check opens. */
	private Intent checkAtStart() {
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Intent[] started = new Intent[1];
		// The one-element array lets the lambda hand back the intent it consumed;
		// getNextStartedActivity removes it from the queue, so it cannot be read twice.
		TestSupport.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
		return started[0];
	}

	/** The next service start of AppUpdateService (MyApp also starts its P2PService). */
	private Intent updateServiceStart() {
		Intent start;
		do {
			start = shadowOf(app).getNextStartedService();
		} while (start != null && !start.getComponent().getClassName().equals(AppUpdateService.class.getName()));
		return start;
	}

	private static AlertDialog prompt(Intent update) {
		Robolectric.buildActivity(AppUpdateActivity.class, update).setup();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idles so work posted by the button, such as a service start or a finish, has happened
		// before the test looks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Delivers the start the app asked for to AppUpdateService; returns the installer intent it opens. */
	private Intent download(Intent start) {
		assertEquals("action_download_app", start.getAction());
		// The service is built with the recorded intent and onStartCommand is driven directly. The
		// installer intent is read only after the service has stopped itself.
		AppUpdateService service = Robolectric.buildService(AppUpdateService.class, start).create().startCommand(0, 1).get();
		TestSupport.waitFor(() -> shadowOf(service).isStoppedBySelf());
		return shadowOf(app).getNextStartedActivity();
	}

	private void assertInstalls(Intent installer, String kept) throws Exception {
		// The package is expected as app.apk in the app's files folder, and the installer intent
		// must point at that path.
		File apk = new File(app.getFilesDir(), "app.apk");
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals(apk.getPath(), installer.getData().getPath());
		assertArrayEquals(Files.readAllBytes(new File(TestSupport.cloudData, kept).toPath()), Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void newerVersionAtStartIsRecommendedAndDecliningItSkipsItAtTheNextStart() throws Exception {
		keep(2, 0);
		Intent update = checkAtStart();
		assertEquals(AppUpdateActivity.class.getName(), update.getComponent().getClassName());
		assertEquals("recommend_update", update.getAction());
		assertEquals("2", update.getStringExtra("param_new_version"));

		AlertDialog dialog = prompt(update);
		// Declining stores the offered version 2 as ignore_appversion and starts no download.
		click(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertEquals("2", ((MyApp) app).getSession().getDeviceInfo("ignore_appversion"));
		assertNull(updateServiceStart());

		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// With version 2 stored as ignored, the check run here to its end starts no activity.
		new AppUpdateCheckTask(login).run(); // the next start's check, run here to its end
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void versionBelowTheMinimumMustBeUpdatedAndClosesTheScreens() throws Exception {
		keep(2, 2);
		Intent update = checkAtStart();
		assertEquals("must_update", update.getAction());

		AlertDialog dialog = prompt(update);
		assertTrue(login.isFinishing());
		// A required update hides the decline button, leaving only the positive one.
		assertEquals(android.view.View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, updateServiceStart().getIntExtra("app_type", -1));
	}

	@Test
	public void acceptedUpdateDownloadsThePackageAndOpensTheInstaller() throws Exception {
		keep(2, 0);
		click(prompt(checkAtStart()), DialogInterface.BUTTON_POSITIVE);
		Intent start = updateServiceStart();
		assertEquals(1, start.getIntExtra("app_type", -1));
		assertInstalls(download(start), "apps/diandianmenu.apk");
	}

	@Test
	public void downloadedUpdateOpensTheInstallerTheDeviceHas() throws Exception {
		// Registers one installer activity whose filter takes package archives on file URIs, and
		// turns on checkActivities. The download must therefore open an intent this filter
		// resolves, or the start throws.
		ComponentName installer = new ComponentName("com.google.android.packageinstaller", "com.android.packageinstaller.InstallStart");
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("file");
		filter.addDataType("application/vnd.android.package-archive");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(installer);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(installer, filter);
		shadowOf(app).checkActivities(true); // an intent no activity takes throws, as on a device
		keep(2, 0);
		// The start intent is built here with the same action and app_type the prompt sends,
		// without going through the prompt.
		assertInstalls(download(new Intent("action_download_app").putExtra("app_type", 1)), "apps/diandianmenu.apk");
	}

	@Test
	public void stickyRestartWithoutAnIntentStartsNoDownload() {
		AppUpdateService service = Robolectric.buildService(AppUpdateService.class).create().get();
		// A null intent must neither throw nor begin a download, which would have posted a
		// foreground notification.
		service.onStartCommand(null, 0, 1); // the system's restart of a killed sticky service
		assertNull(shadowOf(service).getLastForegroundNotification());
	}

	@Test
	public void registerButtonDownloadsTheManagementClient() throws Exception {
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The confirmed register dialog starts AppUpdateService with app_type 0, whose entry in
		// apps.json is apps/manager.apk.
		login.findViewById(R.id.btn_register).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("注册餐厅", shadowOf(confirm).getTitle().toString());
		click(confirm, DialogInterface.BUTTON_POSITIVE);
		Intent start = updateServiceStart();
		assertEquals(0, start.getIntExtra("app_type", -1));
		assertInstalls(download(start), "apps/manager.apk");
	}
}
