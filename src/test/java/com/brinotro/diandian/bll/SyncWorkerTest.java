package com.brinotro.diandian.bll;

import static com.brinotro.diandian.dao.Packs.bill;
import static com.brinotro.diandian.dao.Packs.billsPack;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import android.util.Pair;

import com.brinotro.diandian.dao.LocalStore;
import com.brinotro.diandian.dao.Packs;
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
		assertTrue(store.importBackup(Packs.zip("{" + Packs.RESTAURANT + "}")));
		assertTrue(store.importJson(billsPack("d1", 7, bill("b1", 0, 7, 1700000000000L, "i1"), "")));
		peer = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		peer.setSoTimeout(10000);
		worker = SyncWorker.start(store, store.context.getCacheDir());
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
		byte[] pack = Files.readAllBytes(billsPack("d1", 8, bill("b2", 0, 8, 1700000000000L, "i1"), "").toPath());
		byte[] md5 = MessageDigest.getInstance("MD5").digest(pack);
		reply(pack, new byte[16]);
		assertEquals(1, store.queryBills(null, null).size());
		reply(pack, md5);
		TestSupport.waitFor(() -> store.queryBills(null, null).size() == 2);
	}

	/** Answers the next sync request with the pack (1/8: size, MD5, then the bytes). */
	private void reply(byte[] pack, byte[] md5) throws Exception {
		try (Socket socket = peer.accept()) {
			Packet.read(socket.getInputStream());
			Packet answer = new Packet((byte) 1, (byte) 8);
			answer.writeInt(pack.length);
			answer.writeBytes(md5);
			answer.writeTo(socket.getOutputStream());
			socket.getOutputStream().write(pack);
			socket.shutdownOutput();
			socket.getInputStream().read();
		}
	}
}
