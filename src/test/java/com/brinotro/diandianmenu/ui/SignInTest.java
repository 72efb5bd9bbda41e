/*
 * Signs in end to end through TestSupport.signIn with a device name and admin password. It then
 * reads the menu's dataStore to check that the restaurant was stored, the device was registered
 * under that name, the password was kept and the fixture's two tables were loaded.
 */
package com.brinotro.diandianmenu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.brinotro.diandian.dao.AppDatabaseHelper;
import com.brinotro.diandianmenu.AppTestRunner;
import com.brinotro.diandianmenu.TestSupport;

@RunWith(AppTestRunner.class)
public class SignInTest {
	@Rule
	public final TestSupport.Cloud cloud = new TestSupport.Cloud();

	@Test
	public void signInDownloadsTheRestaurantRegistersTheDeviceAndOpensTheMenu() {
		FoodMenuActivity menu = TestSupport.signIn("前台平板", "1234");
		AppDatabaseHelper store = menu.dataStore;
		assertNotNull(store.getRestaurant());
		assertEquals("前台平板", store.getCurrentDevice().getName());
		assertEquals("1234", store.getDeviceInfo("adminPassword"));
		assertEquals(2, store.getDinningTables().size());
	}
}
