/*
 * Checks what BillClient writes to the cashier, using a ServerSocket bound to the cashier peer's
 * port 13114 on loopback. request runs the accept and read on another thread while the call runs
 * on the test thread, and the server never answers. The single test traces a 19.99 amount through
 * reportTransaction to the integer 1999 on the wire.
 */
package com.brinotro.diandian.bll.bills;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import com.brinotro.diandian.bll.Peer;
import com.brinotro.diandian.bll.error.HighVersionException;
import com.brinotro.diandian.dao.LocalStore;
import com.brinotro.diandianmenu.AppTestRunner;
import com.brinotro.diandianmenu.MyApp;
import com.brinotro.net.Packet;

/** What BillClient puts on the wire, read by a plain socket on the cashier's port. */
@RunWith(AppTestRunner.class)
public class BillClientTest {
	private final LocalStore store = ((MyApp) RuntimeEnvironment.getApplication()).getSession();
	/**
	 * Host and port match the ServerSocket bound in listen, so BillClient connects to the test.
	 */
	private final Peer cashier = new Peer("cashier", "", 1, "127.0.0.1", 13114, 0, 0, "r1", Collections.emptyList());
	private ServerSocket socket;

	@Before
	public void listen() throws Exception {
		// Port 13114 is fixed by the cashier peer above, so only one test can bind it at a time,
		// and close releases it.
		socket = new ServerSocket(13114, 5, InetAddress.getLoopbackAddress());
	}

	@After
	public void close() throws Exception {
		socket.close();
	}

	/** Makes one call on a new connection and returns the request the cashier got (it answers nothing). */
	private Packet request(Callable<?> call) throws Exception {
		// The accept must be waiting before the call connects; the future gives back null if the
		// read fails.
		CompletableFuture<Packet> received = CompletableFuture.supplyAsync(() -> {
			try (Socket s = socket.accept()) {
				return Packet.read(s.getInputStream());
			} catch (Exception e) {
				return null;
			}
		});
		try {
			call.call();
		} catch (HighVersionException noAnswer) {
		}
		return received.get();
	}

	@Test
	public void moneyIsSentInCents() throws Exception {
		Packet cancel = request(() -> {
			BillClient client = new BillClient(store, cashier);
			assertTrue(client.connect());
			return client.reportTransaction(false, "b1", "guest", 19.99, null, null);
		});
		// Type 102, then a byte and two strings that the test skips, then the amount as an int:
		// 19.99 is sent as 1999.
		assertEquals(102, cancel.data[1]);
		cancel.readByte();
		cancel.readString();
		cancel.readString();
		assertEquals(1999, cancel.readInt());
	}
}
