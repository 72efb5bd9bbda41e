/*
 * Robolectric tests of P2PService against a fake peer that the test plays on loopback port 13114.
 * startPeer opens TCP and UDP sockets there, and a daemon thread keeps each incoming connection
 * that starts with a 1/10 hello, along with its token. announce sends a 1/1 over UDP to port
 * 13115, where the service listens. command and assertCommand build and check 1/9 packets on both
 * sides. The tests cover learning a peer, relaying commands between the peer and tablets, ignoring
 * announcements while stopped, starting on boot, and serving the restaurant-data zip to another
 * tablet after sign-in. stop tears down the service and the sockets after each test.
 */
package com.brinotro.diandian.bll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.util.Pair;

import com.brinotro.diandianmenu.AppTestRunner;
import com.brinotro.diandianmenu.MyApp;
import com.brinotro.diandianmenu.TestSupport;
import com.brinotro.diandian.dao.LocalStore;
import com.brinotro.net.Packet;
import com.brinotro.net.SocketClient;
import com.brinotro.stubs.cloud.CloudServer;

@RunWith(AppTestRunner.class)
public class P2PServiceTest {
	private P2PService service;
	private ServerSocket peerServer;
	private DatagramSocket peerUdp;
	/** Connections to the fake peer that began with a 1/10 hello, and the hellos' tokens. */
	private final BlockingQueue<Socket> commandConnections = new LinkedBlockingQueue<>();
	/**
	 * Tokens are added in the same order as their sockets, so the nth token belongs to the nth
	 * connection.
	 */
	private final BlockingQueue<String> tokens = new LinkedBlockingQueue<>();

	@After
	public void stop() throws Exception {
		// onDestroy is called directly because these tests create the service through TestSupport,
		// and its sockets must be released before the next test binds the same ports.
		if (service != null) {
			service.onDestroy();
		}
		if (peerServer != null) {
			peerServer.close();
			peerUdp.close();
		}
	}

	/** A peer on loopback port 13114 (TCP and UDP) that keeps the command connections the app opens. */
	private void startPeer() throws Exception {
		InetAddress loopback = InetAddress.getLoopbackAddress();
		// Both sockets bind to port 13114 on loopback, the port the announcement leads the service
		// to connect to. A backlog of 50 leaves room for several connections while the acceptor is
		// busy reading a hello.
		peerServer = new ServerSocket(13114, 50, loopback);
		peerUdp = new DatagramSocket(new InetSocketAddress(loopback, 13114));
		Thread acceptor = new Thread(() -> {
			try {
				while (true) {
					Socket socket = peerServer.accept();
					Packet packet = Packet.read(socket.getInputStream());
					// The first two data bytes are the packet's tag and type; any other first
					// packet closes the connection, so only command connections are queued.
					if (packet != null && packet.data[0] == 1 && packet.data[1] == 10) {
						tokens.add(packet.readString());
						commandConnections.add(socket);
					} else {
						socket.close();
					}
				}
			} catch (Exception e) {
				// closed in @After
			}
		});
		// Being a daemon, the thread does not keep the test JVM alive; it ends when accept throws
		// after the socket is closed.
		acceptor.setDaemon(true);
		acceptor.start();
	}

	/** The peer's 1/1: name, label, version, priority, weight, region, then its (device, version) pairs. */
	private void announce(String name, int weight, String pairDevice, int pairVersion) throws Exception {
		Packet packet = announcement(name, weight, pairDevice, pairVersion);
		// Port 13115 is where the service hears announcements, which is one above the peer's own
		// port.
		peerUdp.send(new DatagramPacket(packet.getData(), packet.size(), InetAddress.getLoopbackAddress(), 13115));
	}

	private static Packet announcement(String name, int weight, String pairDevice, int pairVersion) {
		Packet packet = new Packet((byte) 1, (byte) 1);
		packet.writeString(name);
		packet.writeString("Cashier");
		packet.writeInt(1);
		packet.writeInt(100);
		packet.writeInt(weight);
		packet.writeString("");
		// The pair list is written as a count, then the entries, so null gives count 0 and no
		// entries.
		packet.writeInt(pairDevice == null ? 0 : 1);
		if (pairDevice != null) {
			packet.writeString(pairDevice);
			packet.writeInt(pairVersion);
		}
		return packet;
	}

	@Test
	public void serviceLearnsTheAnnouncedPeerAndCarriesCommandsBothWaysAlsoForTabletsConnectedToIt() throws Exception {
		MyApp app = (MyApp) RuntimeEnvironment.getApplication();
		service = TestSupport.startP2PService();
		assertTrue(app.getP2PService().isRunning());
		startPeer();
		announce("CASHIER", 0, null, 0);
		// Polls until the UDP thread has stored the announced peer, since announcements are
		// handled asynchronously.
		TestSupport.waitFor(() -> service.peerTable.currentPeer != null);
		Peer peer = app.getP2PService().getPeer();
		assertEquals("CASHIER", peer.getName());
		assertEquals("127.0.0.1", peer.getHost());
		assertEquals(13114, peer.getPort());

		// The service connects back to the learned peer by itself. The ten-second poll bounds the
		// wait, and the token it sends must be this device's ID.
		Socket connection = commandConnections.poll(10, TimeUnit.SECONDS);
		assertNotNull(connection);
		assertEquals(app.getSession().getDeviceId(), tokens.take());
		// sendMessage runs on the caller's (UI) thread in the app, as the waiter call does
		assertTrue(app.getP2PService().sendMessage((byte) 3, "A1", "", "A1 calls"));
		assertCommand(connection, 3, "A1", "A1 calls");

		// another tablet says hello to this one as PeerConnection does (S token, I mode) and relays its call
		Socket tablet = new Socket(InetAddress.getLoopbackAddress(), service.packetSender.getPort());
		Packet hello = new Packet((byte) 1, (byte) 10);
		hello.writeString("TABLET2");
		// The token "TABLET2" and mode 0 follow the hello format the acceptor checks, with 1/10 as
		// the tag and type.
		hello.writeInt(0);
		hello.writeTo(tablet.getOutputStream());
		command((byte) 3, "A2", "A2 calls").writeTo(tablet.getOutputStream());
		// The tablet's command arrives unchanged on the peer connection, which shows the service
		// relays what connected tablets send it.
		assertCommand(connection, 3, "A2", "A2 calls");

		// A type-0 command from the peer has to turn into a broadcast whose type and Message
		// extras hold the command's type and data.
		command((byte) 0, "t1", "宫保鸡丁").writeTo(connection.getOutputStream());
		// Waits for the broadcast because the peer's packet is read on a background thread.
		TestSupport.waitFor(() -> shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(i -> i.getAction().equals("com.brinotro.diandian.notification")));
		Intent broadcast = shadowOf(app).getBroadcastIntents().stream()
				.filter(i -> i.getAction().equals("com.brinotro.diandian.notification")).findFirst().get();
		assertEquals(0, broadcast.getByteExtra("type", (byte) -1));
		assertEquals("宫保鸡丁", broadcast.getStringExtra("Message"));
		assertCommand(tablet, 0, "t1", "宫保鸡丁"); // passed on to the tablets said hello
	}

	private static Packet command(byte type, String clientID, String data) {
		// Layout of a 1/9: type byte, client ID, an empty string, then the data; assertCommand
		// reads the fields back in this same order.
		Packet packet = new Packet((byte) 1, (byte) 9);
		packet.writeByte(type);
		packet.writeString(clientID);
		packet.writeString("");
		packet.writeString(data);
		return packet;
	}

	/** The next 1/9 on the connection, past heartbeats. */
	private static void assertCommand(Socket connection, int type, String clientID, String data) throws Exception {
		Packet command = Packet.read(connection.getInputStream());
		// Packets with type 11 are heartbeats and may come before the command at any time, so they
		// are skipped. This blocks until a non-heartbeat packet arrives.
		while (command.data[1] == 11) {
			command = Packet.read(connection.getInputStream());
		}
		assertEquals(1, command.data[0]);
		assertEquals(9, command.data[1]);
		assertEquals(type, command.readByte());
		assertEquals(clientID, command.readString());
		assertEquals("", command.readString());
		assertEquals(data, command.readString());
	}

	@Test
	public void announcementHeardWhileTheServiceIsStoppedIsIgnored() throws Exception {
		service = TestSupport.startP2PService();
		((MyApp) RuntimeEnvironment.getApplication()).getP2PService().stop(); // as a new device list does
		Packet heard = announcement("CASHIER", 0, "CASHIER", 1);
		// read as BroadcastPeer's UDP thread reads it; a throw here would end that thread
		service.handlePeerPacket(new Packet(heard.getData(), heard.size()), "127.0.0.1", 13114);
		assertFalse(service.peerTable.peers.containsKey("CASHIER"));
	}

	@Test
	public void bootCompletedStartsTheService() {
		MyApp app = (MyApp) RuntimeEnvironment.getApplication();
		// Idling the main looper runs MyApp's queued start first; reading it off leaves the next
		// started service as the one the boot broadcast causes.
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(app).getNextStartedService(); // MyApp's own start
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(P2PService.class.getName(), start.getComponent().getClassName());
	}

	@Test
	public void afterSignInTheServiceRunsAgainAndGivesAnotherTabletTheRestaurantData() throws Exception {
		CloudServer cloud = TestSupport.startCloud();
		try {
			service = TestSupport.startP2PService();
			// Clears the start recorded by startP2PService, so the later peek can only see the
			// start that follows sign-in.
			shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
			TestSupport.signIn("前台平板", "1234");
			assertFalse(service.isRunning()); // the new device list stopped it ...
			assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService()); // ... MyApp starts it again
			// The restart is only recorded by Robolectric, so it is carried out by hand before
			// isRunning is checked.
			TestSupport.startP2PService();
			assertTrue(service.isRunning());
		} finally {
			cloud.stop();
		}
		SocketClient client = new SocketClient();
		assertTrue(client.connect("127.0.0.1", service.packetSender.getPort()));
		// A 1/5 request for restaurant r1 with version 0; the 1/6 reply gives the zip size and a
		// 16-byte checksum, and downloadFile then reads that many bytes.
		Packet request = new Packet((byte) 1, (byte) 5);
		request.writeString("r1");
		request.writeInt(0);
		assertTrue(client.send(request));
		Packet reply = client.receive();
		assertEquals(6, reply.data[1]);
		int size = reply.readInt();
		File zip = File.createTempFile("shared", ".zip");
		assertTrue(client.downloadFile(zip, reply.readBytes(16), size));
		client.close();

		File db = File.createTempFile("other", ".db");
		// The temp file is deleted so that the second LocalStore creates a new, empty database at
		// that path instead of opening an empty file.
		db.delete();
		LocalStore other = new LocalStore(new ContextWrapper(RuntimeEnvironment.getApplication()) {
			@Override
			public File getDatabasePath(String name) {
				return db;
			}
		});
		assertNull(other.getRestaurant());
		assertTrue(other.importBackup(zip));
		assertEquals("r1", other.getRestaurant().getId());
		assertEquals("8888", other.getRestaurant().getAuthPassword());
		// The imported zip must carry the tables, dish pictures and misc rows too, not only the
		// restaurant row.
		assertEquals(2, other.getDinningTables().size());
		assertTrue(other.getMenu("m2").getIconFile().length() > 0);
		assertTrue(other.getMenu("m2").getPhotoFile().length() > 0);
		assertEquals("s1", other.getMiscByReferer("m2").getId());
	}
}
