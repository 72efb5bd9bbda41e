/*
 * Exercises two app-wide behaviours of MyApp against a local CloudServer that the rule starts
 * fresh for each test. The first test signs the tablet in and deletes its device through a second
 * AuthManager session. It then runs an update check and follows the intents MyApp starts until the
 * hint screen appears. The second test replaces MyApp's fallback crash handler, feeds it an
 * exception, and waits until the log has been uploaded under the device id and removed locally.
 */
package com.brinotro.diandianmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.os.Looper;

import com.brinotro.archive.FileHasher;
import com.brinotro.archive.FileLogger;
import com.brinotro.diandian.bll.AuthManager;
import com.brinotro.diandian.dao.AppDatabaseHelper;
import com.brinotro.diandian.model.Restaurant;
import com.brinotro.diandianmenu.ui.FoodMenuActivity;

/** What MyApp does for the whole app: the deregistered-device hint and the crash log upload. */
@RunWith(AppTestRunner.class)
public class MyAppTest {
	/**
	 * Both fields come from the one Application that Robolectric creates for the test, so store
	 * reads what MyApp itself uses through getSession().
	 */
	private final MyApp app = (MyApp) RuntimeEnvironment.getApplication();
	private final AppDatabaseHelper store = app.getSession();
	@Rule
	public final TestSupport.Cloud cloud = new TestSupport.Cloud();

	@Test
	public void deviceDeregisteredAtTheCloudIsForgottenWithAHintAfterTheNextDownload() throws Exception {
		FoodMenuActivity menu = TestSupport.signIn("前台平板", "1234");
		AuthManager manager = new AuthManager(app); // another client of the same account
		manager.signIn(TestSupport.USER, FileHasher.hash(TestSupport.USER + TestSupport.PASSWORD));
		manager.deleteDevice(store.getDeviceId());

		Restaurant restaurant = store.getRestaurant();
		assertTrue(app.getSyncManager().checkUpdate(restaurant.getId(), restaurant.getLastVersion(), null));
		Intent hint;
		// Activities started earlier are drained and skipped until the intent naming HintActivity
		// comes up.
		do {
			hint = shadowOf(app).getNextStartedActivity();
		} while (!hint.getComponent().getClassName().equals(HintActivity.class.getName()));
		assertNull(store.getDeviceInfo("isLogin"));
		assertEquals("-1", store.getDeviceInfo("UserType"));
		assertNull(store.getCurrentDevice());

		Robolectric.buildActivity(HintActivity.class, hint).setup();
		assertEquals("当前设备已被注销，如有疑问请联系餐厅管理者！", ShadowToast.getTextOfLatestToast());
		assertTrue(menu.isFinishing());
	}

	@Test
	public void crashLogReachesTheCloudAndIsDeletedBeforeTheDefaultHandlerRuns() throws Exception {
		TestSupport.signIn("前台平板", "1234");
		AtomicReference<Throwable> handled = new AtomicReference<>();
		// The replacement records the error and quits the looper of the calling thread, taking the
		// place of the handler that normally ends the process.
		app.defaultHandler = (thread, error) -> {
			handled.set(error);
			Looper.myLooper().quit();
		};
		RuntimeException crash = new RuntimeException("order screen crashed");
		app.uncaughtException(Thread.currentThread(), crash);
		// MyApp uploads and deletes the log before it hands the error on. So once the handler has
		// seen the error, the local log must already be gone and the cloud copy present.
		TestSupport.waitFor(() -> handled.get() != null);
		assertSame(crash, handled.get());
		assertFalse(FileLogger.getInstance().getLogFile().exists());
		File[] logs = new File(TestSupport.cloudData, "logs/r1").listFiles();
		assertEquals(1, logs.length);
		assertTrue(logs[0].getName().startsWith(store.getDeviceId()));
		assertTrue(Files.readString(logs[0].toPath()).contains("order screen crashed"));
	}
}
