/*
 * Runs LoginActivity under Robolectric from two starting states. With nothing stored, the form
 * stays up and a blank user name stops sign-in before any login task exists. With the session's
 * isLogin flag set to "true", the activity finishes and starts FoodMenuActivity instead.
 */
package com.brinotro.diandianmenu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.widget.EditText;

import com.brinotro.diandianmenu.AppTestRunner;
import com.brinotro.diandianmenu.MyApp;
import com.brinotro.diandianmenu.R;

@RunWith(AppTestRunner.class)
public class LoginActivityTest {
	@Test
	public void freshInstallShowsTheFormAndRequiresTheUserName() {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText username = activity.findViewById(R.id.edt_username);
		EditText password = activity.findViewById(R.id.edt_password);
		assertEquals("", username.getText().toString());

		password.setText("secret");
		activity.findViewById(R.id.btn_sign_in).performClick();

		// Only the user name is blank, so only it gets the required error. A null loginTask shows
		// the check runs before any task is created.
		assertEquals(activity.getString(R.string.error_field_required), username.getError().toString());
		assertNull(password.getError());
		assertNull(activity.loginTask);
	}

	@Test
	public void storedSignInOpensTheMenuInsteadOfTheForm() {
		((MyApp) RuntimeEnvironment.getApplication()).getSession().putDeviceInfo("isLogin", "true");
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertTrue(activity.isFinishing());
		assertEquals(FoodMenuActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
