/*
 * Tests of SyncWorker against a peer played by a plain ServerSocket on an ephemeral loopback port.
 * Before each test the store holds restaurant r1 and bill b1 of device d1 at version 7, and the
 * worker is given a peer whose list names d1 at version 8, so the worker connects to fetch newer
 * bills. Each test accepts the worker's connection, and reply answers it with a pack holding bill
 * b2 at version 8, with a wrong or right MD5 and optional deletes. reply blocks until the worker
 * closes the connection, so the store can be checked right after it returns.
 */
package com.brinotro.diandian.bll;

import static com.brinotro.diandian.dao.Packs.bill;
import static com.brinotro.diandian.dao.Packs.billsPack;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import android.util.Pair;

import com.brinotro.diandian.dao.LocalStore;
import com.brinotro.diandian.dao.Packs;
import com.brinotro.diandian.model.OrderRecord;
import com.brinotro.diandianmenu.AppTestRunner;
import com.brinotro.diandianmenu.MyApp;
import com.brinotro.diandianmenu.TestSupport;
import com.brinotro.net.Packet;

/** SyncWorker against a peer on loopback that holds newer bills of device d1 (the test plays the peer). */
@RunWith(AppTestRunner.class)
public class SyncWorkerTest {
	private final LocalStore store = ((MyApp) RuntimeEnvironment.getApplication()).getSession();
	private ServerSocket peer;
	private SyncWorker worker;

	@Before
	public void startWorker() throws Exception {
		// The restaurant row has to be imported first so that the sync request can name restaurant
		// r1.
		assertTrue(store.importBackup(Packs.zip("{" + Packs.RESTAURANT + "}")));
		assertTrue(store.importJson(billsPack("d1", 7, bill("b1", 0, 7, 1700000000000L, "i1"), "")));
		peer = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		// A ten-second accept timeout makes a worker that never connects fail the test instead of
		// hanging it.
		peer.setSoTimeout(10000);
		worker = SyncWorker.start(store, store.context.getCacheDir());
		// The peer names d1 at version 8, one above the stored 7, which is what makes the worker
		// ask it for bills.
		worker.enqueue(new Peer("cashier", "", 1, "127.0.0.1", peer.getLocalPort(), 0, 3, "r1",
				Collections.singletonList(new Pair<String, Integer>("d1", 8))));
	}

	@After
	public void stopWorker() throws Exception {
		worker.stop();
		peer.close();
	}

	@Test
	public void syncRequestNamesEachOldOpenBillWithItsDeviceAndVersion() throws Exception {
		try (Socket socket = peer.accept()) {
			Packet request = Packet.read(socket.getInputStream());
			// Tag 2 and type 7, then the restaurant, one (device, version) pair with the stored
			// version 7, then one open bill, b1, with its device and version.
			assertEquals(2, request.data[0]);
			assertEquals(7, request.data[1]);
			assertEquals("r1", request.readString());
			assertEquals(1, request.readInt());
			assertEquals("d1", request.readString());
			assertEquals(7, request.readInt());
			assertEquals(1, request.readInt());
			assertEquals("b1", request.readString());
			assertEquals("d1", request.readString());
			assertEquals(7, request.readInt());
		}
	}

	@Test
	public void aPackFailingItsMd5CheckIsFetchedAgain() throws Exception {
		// Sixteen zero bytes cannot match the pack's digest, so b1 stays the only bill; the worker
		// must then reconnect, and the correct answer adds b2.
		reply((byte) 1, new byte[16], null);
		assertEquals(1, store.queryBills(null, null).size());
		reply((byte) 1, null, null);
		TestSupport.waitFor(() -> store.queryBills(null, null).size() == 2);
	}

	@Test
	public void aPackFailingItsMd5CheckAfterTheDeletesIsFetchedAgain() throws Exception {
		// The deletes are applied even though the pack that follows fails its check, so b1 is
		// already gone; the retry then brings b2 in, giving one bill.
		reply((byte) 2, new byte[16], null, "b1");
		assertEquals(0, store.queryBills(null, null).size());
		reply((byte) 2, null, null);
		TestSupport.waitFor(() -> store.queryBills(null, null).size() == 1);
	}

	@Test
	public void aPackFollowedAtOnceByTheNextPacketIsImported() throws Exception {
		// The next packet goes in the same write as the pack, so the worker has to stop reading
		// the pack at its stated size instead of consuming the packet's bytes.
		reply((byte) 1, null, new Packet((byte) 1, (byte) 11));
		TestSupport.waitFor(() -> store.queryBills(null, null).size() == 2);
	}

	@Test
	public void billsTheAnswerListsAsGoneAreDeleted() throws Exception {
		reply((byte) 2, null, null, "b1");
		List bills = store.queryBills(null, null);
		assertEquals(1, bills.size());
		// b1 was listed for deletion and b2 came in the pack, so b2 is the only bill left.
		assertEquals("b2", ((OrderRecord) bills.get(0)).getId());
	}

	@Test
	public void aPeerThatDoesNotAnswerIsAskedAgainAfterAPause() throws Exception {
		long start = System.currentTimeMillis();
		for (int i = 0; i < 2; i++) {
			// Two connections that get no answer must be at least 900 ms apart; this bounds the
			// worker's pause before it asks again.
			peer.accept().close(); // a request, and no answer
		}
		assertTrue(System.currentTimeMillis() - start >= 900);
	}

	/**
	 * Answers the next sync request (1/8, or 2/8 with the bills to delete) with a pack holding bill b2: size,
	 * MD5 (the right one when md5 is null), then the bytes, then the next packet if there is one, all in one write.
	 */
	private void reply(byte tag, byte[] md5, Packet next, String... deletes) throws Exception {
		// The pack is built once per reply; its length and MD5 go into the answer ahead of the raw
		// bytes.
		byte[] pack = Files.readAllBytes(billsPack("d1", 8, bill("b2", 0, 8, 1700000000000L, "i1"), "").toPath());
		try (Socket socket = peer.accept()) {
			// Keeps the final read from blocking forever if the worker never closes its end.
			socket.setSoTimeout(10000);
			// The request is read off the stream and its contents are not checked.
			Packet.read(socket.getInputStream());
			Packet answer = new Packet(tag, (byte) 8);
			if (tag == 2) {
				answer.writeInt(deletes.length);
				for (String id : deletes) {
					answer.writeString(id);
				}
			}
			answer.writeInt(pack.length);
			answer.writeBytes(md5 != null ? md5 : MessageDigest.getInstance("MD5").digest(pack));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			answer.writeTo(out);
			out.write(pack);
			if (next != null) {
				next.writeTo(out);
			}
			socket.getOutputStream().write(out.toByteArray());
			// Shutting down output after a single write means the worker meets end of stream after
			// the bytes, instead of a socket that stays open.
			socket.shutdownOutput();
			// the worker closes the connection once it has imported (or refused) the pack
			socket.getInputStream().read();
		}
	}
}
