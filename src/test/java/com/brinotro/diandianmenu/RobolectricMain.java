package com.brinotro.diandianmenu;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Runs a class's main() inside Robolectric, with the app's manifest, MyApp and resources:
 * RobolectricMain DRIVER_CLASS [ARGS...]. The name keeps surefire from running it as a test.
 */
public class RobolectricMain {
	@Test
	public void run() throws Throwable {
		// this copy is loaded by the sandbox class loader, so the driver is too
		Class<?> driver = Class.forName(System.getProperty("robolectric.main.class"));
		String joined = System.getProperty("robolectric.main.args", "");
		String[] args = joined.isEmpty() ? new String[0] : joined.split("\u0001");
		try {
			driver.getMethod("main", String[].class).invoke(null, (Object) args);
		} catch (java.lang.reflect.InvocationTargetException e) {
			throw e.getCause();
		}
	}

	public static void main(String[] argv) throws Exception {
		System.setProperty("robolectric.main.class", argv[0]);
		System.setProperty("robolectric.main.args", String.join("\u0001", Arrays.asList(argv).subList(1, argv.length)));
		Result result = new JUnitCore().run(Request.runner(new AppTestRunner(RobolectricMain.class)));
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
