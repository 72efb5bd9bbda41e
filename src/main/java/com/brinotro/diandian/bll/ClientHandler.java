/*
 * Serves one accepted peer socket on its own thread. It reads packets in a loop and dispatches on
 * the second header byte: type 10 registers the client in a static map, types 5 and 7 export
 * restaurant data to a temporary zip and stream it back, type 9 forwards a message to the service,
 * and type 1 is relayed to the service's peer handling. A failed handler or an unknown type ends
 * the loop, and the finally block then closes the socket and unregisters the client. Because the
 * map is shared by every handler, writeClientIds can push one packet to all registered
 * connections.
 */
package com.brinotro.diandian.bll;

import android.database.sqlite.SQLiteDatabase;

import com.brinotro.diandian.dao.DataExporter;
import com.brinotro.diandian.dao.LocalStore;
import com.brinotro.diandian.model.Restaurant;
import com.brinotro.diandian.model.local.CacheEntry;
import com.brinotro.diandianmenu.MyApp;
import com.brinotro.net.EndOfDataException;
import com.brinotro.net.Packet;
import com.brinotro.net.PeerSession;
import com.brinotro.net.ReadModeException;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ClientHandler extends PeerSession implements Runnable {
	/**
	 * Set only by a successful hello and null until then, so a handler without one is never put in
	 * or removed from clients.
	 */
	private String clientId;
	private int protocolVersion;
	/**
	 * Shared by all handlers and keyed by clientId; a second hello with the same id replaces the
	 * earlier handler in the map.
	 */
	private static ConcurrentHashMap clients;
	private final P2PService service;

	static {
		ClientHandler.clients = new ConcurrentHashMap();
	}

	private ClientHandler(P2PService service, Socket socket) throws IOException {
		super(socket);
		clientId = null;
		this.service = service;
	}
	
	/**
	 * The read loop is already running on its own thread when the handler is returned.
	 */
	public static ClientHandler start(P2PService p2pservice,
			Socket socket) throws IOException {
		ClientHandler handler = new ClientHandler(p2pservice, socket);
		(new Thread(handler)).start();
		return handler;
	}

	/**
	 * Returns the names of requested bills that are absent locally but whose version is no newer
	 * than the last version recorded for their key in the local device map. Entries whose key is
	 * unknown are dropped. For example, request version 3 against a recorded version 5 is kept,
	 * and version 6 is not.
	 */
	private static List filterMissing(LocalStore store, List list) {
		ArrayList arraylist = new ArrayList();
		Iterator iterator = list.iterator();
		Map map = store.getLocalDeviceMap();
		do {
			if (!iterator.hasNext()) {
				break;
			}
			FileEntry file = (FileEntry) iterator.next();
			if (!store.hasLocalBill(file.name)) {
				CacheEntry entry = (CacheEntry) map.get(file.key);
				if (entry != null && file.version <= entry.getLastVersion().intValue()) {
					arraylist.add(file.name);
				}
			}
		} while (true);
		return arraylist;
	}

	/**
	 * Writes the same packet to the output of every registered handler; connections that never
	 * sent a hello are not reached.
	 */
	public static void writeClientIds(Packet packet) {
		for (Iterator iterator = clients.values().iterator(); iterator
				.hasNext();)
			packet.writeTo(((ClientHandler) iterator.next()).output);
	}

	/**
	 * Reads the client id and then the protocol version. Any read failure leaves the handler
	 * unregistered and returns false, which makes run end the session.
	 */
	private boolean handleHello(Packet packet) {
		boolean flag = false;
		try {
			clientId = packet.readString();
			protocolVersion = packet.readByte();
			clients.put(clientId, this);
			flag = true;
		} catch (UnsupportedEncodingException ex) {
		} catch (ReadModeException ex) {
		} catch (EndOfDataException ex) {
		}
		return flag;
	}

	/**
	 * Exports the data selected by resourceFlag for the loaded restaurant into a temp zip and
	 * sends it as a 1/6 packet. A request for another restaurant, or one made while none is
	 * loaded, sends nothing and returns false, which ends the session.
	 */
	private boolean handleFileRequest(Packet packet) {
		boolean flag = false;
		File file = null;
		try {
			String restaurantId = packet.readString();
			int resourceFlag = packet.readInt();
			LocalStore store = ((MyApp) service.getApplication()).getSession();
			Restaurant restaurant = store.getRestaurant();
			if (restaurant != null && restaurant.getId().equals(restaurantId)) {
				file = File.createTempFile("RES", ".zip", service.getCacheDir());
				SQLiteDatabase db = store.dbHelper.getReadableDatabase();
				DataExporter export = new DataExporter(store);
				export.exportData(db, resourceFlag, file);
				Packet packet1 = new Packet((byte) 1, (byte) 6);
				flag = sendFile(packet1, file);
				// The temp file is removed whatever the send result; on an IOException the catch
				// below removes it instead.
				file.delete();
			}
		} catch (ReadModeException ex) {
			return false;
		} catch (EndOfDataException ex) {
			return false;
		} catch (IOException ex) {
			if (file != null)
				file.delete();
			return false;
		}
		return flag;
	}

	/**
	 * Reads a count followed by that many key/version pairs describing what the client already
	 * holds, and lets exportJson build the zip against them.
	 */
	private boolean handleResourceSync(Packet packet) {
		boolean flag = false;
		File file = null;
		try {
			String restaurantId = packet.readString();
			int i = packet.readInt();
			LocalStore localStore = ((MyApp) service.getApplication()).getSession();
			Restaurant restaurant = localStore.getRestaurant();
			if (restaurant != null && restaurantId.equals(restaurant.getId())) {
				Map<String, Integer> map = new HashMap<String, Integer>();
				while (i-- > 0) {
					map.put(packet.readString(), packet.readInt());
				}
				file = File.createTempFile("RES", ".zip", service.getCacheDir());
				int status = localStore.exportJson(map, file, null);
				// Status 1 counts as success with nothing sent, and status 0 sends the zip as a
				// 1/8 packet. Any other status leaves flag false and ends the session.
				if (1 == status) {
					flag = true;
				}
				if (status == 0) {
					Packet packet1 = new Packet((byte) 1, (byte) 8);
					flag = sendFile(packet1, file);
				}
				file.delete();
			}
		} catch (ReadModeException ex) {
			return false;
		} catch (EndOfDataException ex) {
			return false;
		} catch (IOException ex) {
			if (file != null)
				file.delete();
			return false;
		}
		return flag;
	}

	/**
	 * For each of the counted entries it reads name, key and version in exactly that order; a
	 * short packet raises EndOfDataException to the caller.
	 */
	private List readRequests(Packet packet) throws EndOfDataException,
			ReadModeException, UnsupportedEncodingException {
		ArrayList requests = new ArrayList();
		for (int i = packet.readInt(); i-- > 0;) {
			String name = packet.readString();
			String key = packet.readString();
			int version = packet.readInt();
			
			FileEntry entry = new FileEntry(this, name, key,
					version);
			requests.add(entry);
		}

		return requests;
	}

	/**
	 * Same exchange as handleResourceSync, but the request also carries the client's bills. The
	 * 2/8 reply lists the names chosen by filterMissing ahead of the file, and
	 * SyncWorker.receiveFileList deletes those bills before importing.
	 */
	private boolean handleResourceRequest(Packet packet) {
		boolean flag = false;
		File file = null;
		try {
			String restaurantId = packet.readString();
			int i = packet.readInt();
			LocalStore localStore = ((MyApp) service.getApplication()).getSession();
			Restaurant restaurant = localStore.getRestaurant();
			if (restaurant != null && restaurantId.equals(restaurant.getId())) {
				Map<String, Integer> map = new HashMap<String, Integer>();
				while (i-- > 0) {
					String key = packet.readString();
					Integer version = packet.readInt();
					map.put(key, version);
				}
				// The bill list follows the key/version pairs in the packet, so it can only be
				// read after them.
				List list = readRequests(packet);
				list = filterMissing(localStore, list);

				file = File.createTempFile("RES", ".zip", service.getCacheDir());
				int status = localStore.exportJson(map, file, null);
				if (1 == status) {
					flag = true;
				}
				if (status == 0) {
					Packet packet1 = new Packet((byte) 2, (byte) 8);

					packet1.writeInt(list.size());
					List<String> listval = new ArrayList<String>();
					listval.addAll(list);
					for (String val : listval) {
						packet1.writeString(val);
					}
					flag = sendFile(packet1, file);
				}
				file.delete();
			}
		} catch (ReadModeException ex) {
			return false;
		} catch (EndOfDataException ex) {
			return false;
		} catch (IOException ex) {
			if (file != null)
				file.delete();
			return false;
		}
		return flag;
	}

	@Override
	public final void run() {
		try {
			while (service.isRunning()) {
				// 处理客户端请求
				Packet packet = Packet.read(input);
				if (packet == null)
					return;
				// Dispatch is on data[1]; for type 7, data[0] also chooses between sync (1) and
				// request (2).
				switch (packet.data[1]) {
				case 1:
					InetAddress inetAddress = socket.getInetAddress();
					if (inetAddress != null)
						service.handlePeerPacket(packet, inetAddress.getHostAddress(),
								13115);
					break;

				// Type 11 is the keep-alive that PeerConnection sends after each receive, and it
				// needs no answer.
				case 11:
					break;

				case 5:
					if (!handleFileRequest(packet))
						return;
					break;

				case 7:
					switch (packet.data[0]) {
					case 1:
						if (!handleResourceSync(packet))
							return;
						break;

					case 2:
						if (!handleResourceRequest(packet))
							return;
						break;

					default:
						break;
					}
					break;

				case 10:
					if (!handleHello(packet))
						return;
					break;

				// Malformed message packets are ignored instead of ending the session.
				case 9:
					try {
						byte type = packet.readByte();
						String clientID = packet.readString();
						String groupID = packet.readString();
						String data = packet.readString();
						
						service.sendMessage(type, clientID, groupID, data);
					} catch (ReadModeException ex) {
					} catch (EndOfDataException ex) {
					} catch (UnsupportedEncodingException ex) {
					}
					break;

				// Any unknown type ends the session.
				default:
					return;
				}
			}

		} finally {
			// Runs on every exit, including a null read at end of stream and a failed handler.
			close();
			if (clientId != null)
				clients.remove(clientId);
		}
	}
}
