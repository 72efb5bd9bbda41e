/*
 * Signs in against the TestSupport.Cloud rule through LoginActivity's form and follows each
 * answer. A refused user name or password sets a field error. An accepted account on a new device
 * asks for a device name and then the admin password, while a named device goes straight to the
 * password. A large restaurant download shows its progress until cancelled. The helpers fill or
 * click, then idle the main looper so posted work lands before the asserts.
 */
package com.brinotro.diandianmenu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.brinotro.diandianmenu.AppTestRunner;
import com.brinotro.diandianmenu.R;
import com.brinotro.diandianmenu.TestSupport;
import com.brinotro.diandianmenu.task.LoginTask;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The sign-in form's other paths (refused account, empty device name, a registered device signing in again), the
 * restaurant-data download's progress and its cancel, and the exit.
 */
@RunWith(AppTestRunner.class)
public class LoginScreenTest {
	@Rule
	public final TestSupport.Cloud cloud = new TestSupport.Cloud();

	/**
	 * A null login makes the helper build and set up a fresh activity; otherwise it retries on the
	 * same screen. Either way it returns the activity it typed into and clicked.
	 */
	private static LoginActivity signIn(LoginActivity login, String user, String password) {
		if (login == null) {
			login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		}
		login.usernameField.setText(user);
		login.passwordField.setText(password);
		login.findViewById(R.id.btn_sign_in).performClick();
		return login;
	}

	private static void confirm(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the handlers the click posted, so the dialog's new state is visible to the
		// next assert.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void unknownUserAndWrongPasswordMarkTheirFieldAndCloseTheSpinner() {
		LoginActivity login = signIn(null, "nobody", "x");
		TestSupport.waitFor(() -> login.usernameField.getError() != null);
		assertEquals(login.getString(R.string.error_invalid_username), login.usernameField.getError().toString());
		assertFalse(login.loginProgressDialog.isShowing());

		// The retry reuses the same activity, so the following asserts also show that the earlier
		// user-name error is cleared when only the password is refused.
		signIn(login, TestSupport.USER, "wrong");
		TestSupport.waitFor(() -> login.passwordField.getError() != null);
		assertEquals(login.getString(R.string.error_incorrect_password), login.passwordField.getError().toString());
		assertNull(login.usernameField.getError());
		assertFalse(login.loginProgressDialog.isShowing());
	}

	@Test
	public void emptyDeviceNameKeepsTheDialogWithTheRequiredError() {
		LoginActivity login = signIn(null, TestSupport.USER, TestSupport.PASSWORD);
		// The argument is null because no dialog has been seen yet; later calls pass the dialog
		// already seen.
		AlertDialog nameDialog = TestSupport.waitForDialog(null);
		confirm(nameDialog);
		EditText name = TestSupport.editText(nameDialog);
		assertEquals(login.getString(R.string.error_field_required), name.getError().toString());
		// An empty name keeps the dialog attached and registers no device, so a failed check must
		// not dismiss it.
		assertTrue(nameDialog.getWindow().getDecorView().isAttachedToWindow());
		assertNull(login.dataStore.getCurrentDevice());

		name.setText("吧台");
		confirm(nameDialog);
		AlertDialog passwordDialog = TestSupport.waitForDialog(nameDialog);
		assertEquals(login.getString(R.string.title_input_admin_passwd), shadowOf(passwordDialog).getTitle().toString());
		assertEquals("吧台", login.dataStore.getCurrentDevice().getName());
	}

	@Test
	public void signInAgainOnARegisteredDeviceAsksOnlyForTheAdminPassword() {
		signIn(null, TestSupport.USER, TestSupport.PASSWORD);
		AlertDialog nameDialog = TestSupport.waitForDialog(null);
		TestSupport.editText(nameDialog).setText("吧台");
		confirm(nameDialog);
		AlertDialog passwordDialog = TestSupport.waitForDialog(nameDialog);

		// A second activity signs in with the same account after the device was named. Its next
		// dialog is the admin-password one, and the stored name carries over.
		LoginActivity again = signIn(null, TestSupport.USER, TestSupport.PASSWORD);
		AlertDialog next = TestSupport.waitForDialog(passwordDialog);
		assertEquals(again.getString(R.string.title_input_admin_passwd), shadowOf(next).getTitle().toString());
		assertEquals("吧台", again.dataStore.getCurrentDevice().getName());
	}

	@Test
	public void downloadShowsItsProgressInPlaceOfTheFormAndCancelBringsTheFormBack() throws Exception {
		// restaurant data of several reads: the dialog shows from the first one that isn't the last
		File data = new File(TestSupport.cloudData, "restaurants/r1/data.json");
		// The fixture is rewritten with a Restaurant.Info of at least 20000 hex characters.
		// Random(1) makes the text the same on every run, and the size makes the download take
		// several reads.
		JsonObject json = JsonParser.parseString(Files.readString(data.toPath())).getAsJsonObject();
		StringBuilder info = new StringBuilder();
		for (Random random = new Random(1); info.length() < 20000;) {
			info.append(Integer.toHexString(random.nextInt()));
		}
		json.getAsJsonObject("Restaurant").addProperty("Info", info.toString());
		Files.write(data.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		LoginTask task;
		// Holding the dataStore monitor blocks the import of the downloaded data. This keeps the
		// task inside the download while its dialog is checked and cancelled.
		synchronized (login.dataStore) { // the downloaded data's import waits here
			signIn(login, TestSupport.USER, TestSupport.PASSWORD);
			// Progress equal to max means every byte was read, yet the import is still held by the
			// lock.
			TestSupport.waitFor(() -> login.downloadProgressDialog.isShowing()
					&& login.downloadProgressDialog.getProgress() == login.downloadProgressDialog.getMax());
			assertEquals(View.GONE, login.loginForm.getVisibility());
			assertFalse(login.loginProgressDialog != null && login.loginProgressDialog.isShowing());

			task = login.loginTask;
			login.downloadProgressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(login.downloadProgressDialog.isShowing());
			assertEquals(View.VISIBLE, login.loginForm.getVisibility());
		}
		// Leaving the block lets the cancelled task run to its end. No device-name dialog must
		// follow.
		TestSupport.waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
		assertNull(login.dialog); // no device name asked
	}

	@Test
	public void backTwiceWithinTwoSecondsClosesEveryScreen() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press only shows the toast. A second press within two seconds finishes
		// this screen and also the SettingsActivity built earlier.
		login.dispatchKeyEvent(back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());

		login.dispatchKeyEvent(back);
		assertTrue(login.isFinishing());
		assertTrue(settings.isFinishing());
	}
}
