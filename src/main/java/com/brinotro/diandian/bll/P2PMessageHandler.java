/*
 * Routes incoming peer packets by their second byte to the matching P2PService handler. Each
 * accepted socket is handed to ClientHandler, and codes other than 1, 2 and 9 are ignored.
 */
package com.brinotro.diandian.bll;

import com.brinotro.net.Listener;
import com.brinotro.net.Packet;

import java.io.IOException;
import java.net.Socket;

final class P2PMessageHandler implements Listener {
  final P2PService service;
  
  P2PMessageHandler(P2PService service) {
    this.service = service;
  }
  
  @Override
  public final void onPacket(Packet packet, String host, int port) {
    switch (packet.data[1]) {
      case 2:
        service.refreshPeers();
        break;
      
      case 1:
        service.handlePeerPacket(packet, host, port);
        break;
      
      case 9:
        service.handlePacket(packet);
        break;
    }
  }
  
  @Override
  public final void onConnection(Socket s) {
    try {
      // If ClientHandler cannot start on the socket, the IOException is dropped and nothing is
      // reported.
      ClientHandler.start(service, s);
    }
    catch (IOException e) {
    }
  }
}
