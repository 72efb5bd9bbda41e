/*
 * Brings the app up as it would launch, against a local CloudServer and CashierPeer, and reports
 * what the first screen shows. main copies the cloud data into target, starts both servers and
 * hands the P2P service its start. It then builds LoginActivity and drives the main looper for a
 * while so the start-up work can finish. Afterwards it renders the decor view to a bitmap, saves
 * it as a PNG and walks the view tree with printText. The finally block stops the service and both
 * servers whatever happened.
 */
package com.brinotro.diandianmenu;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.robolectric.Robolectric;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinotro.diandian.bll.P2PService;
import com.brinotro.diandian.bll.P2PServiceInterface;
import com.brinotro.diandianmenu.ui.LoginActivity;
import com.brinotro.stubs.cashier.CashierPeer;
import com.brinotro.stubs.cloud.CloudServer;

/**
 * Start driver, run by RobolectricMain: starts the cloud API and cashier stand-ins on this machine, opens the
 * launcher activity as the app does, then writes a PNG of its screen (args[0]) and prints its visible text.
 */
public class StartApp {
	public static void main(String[] args) throws Exception {
		File data = new File("target/cloud-data");
		// Each run copies over the same folder, which refreshes the shipped files but keeps files
		// that only an earlier run created.
		copy(new File("stubs/cloud").toPath(), data.toPath());
		CloudServer cloud = CloudServer.start(300, data);
		CashierPeer cashier = CashierPeer.start(13114);
		P2PService p2p = TestSupport.startP2PService(); // MyApp's start of its service, as Android delivers it
		try {
			Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
			P2PServiceInterface service = ((MyApp) activity.getApplication()).getP2PService();
			// Runs at least 20 and at most 80 rounds of 100 ms. The first 2 s always run, then up
			// to 6 s more while no cashier peer is known.
			for (int i = 0; i < 20 || i < 80 && service.getPeer() == null; i++) { // the update check, the cashier
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idle();
			}
			View root = activity.getWindow().getDecorView();
			// The decor view must have been laid out by setup(); a zero width or height would make
			// createBitmap throw.
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File png = new File(args.length > 0 ? args[0] : "target/start.png");
			try (FileOutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println(activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"");
			printText(root);
			System.out.println("wrote " + png.getAbsolutePath());
			System.out.println("P2P service running: " + service.isRunning() + ", cashier found: " + (service.getPeer() != null));
		} finally {
			p2p.onDestroy();
			cashier.stop();
			cloud.stop();
		}
	}

	/**
	 * Depth-first walk that skips a view that is not VISIBLE together with all its children. A
	 * TextView is printed only if it has text or a hint.
	 */
	private static void printText(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			if (text.getText().length() > 0 || text.getHint() != null) {
				System.out.println("  " + text.getClass().getSimpleName() + ": " + text.getText()
						+ (text.getHint() != null ? " [" + text.getHint() + "]" : ""));
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printText(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	/**
	 * Files.walk yields the start folder first and parents before children, so each directory
	 * exists before files are copied into it. Existing files are overwritten.
	 */
	static void copy(Path from, Path to) throws Exception {
		try (Stream<Path> files = Files.walk(from)) {
			for (Path file : (Iterable<Path>) files::iterator) {
				Path target = to.resolve(from.relativize(file).toString());
				if (Files.isDirectory(file)) {
					Files.createDirectories(target);
				} else {
					Files.copy(file, target, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}
}
