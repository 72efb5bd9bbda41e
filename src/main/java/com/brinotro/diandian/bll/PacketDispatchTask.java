/*
 * Runnable that, when executed, hands its packet to ClientHandler.writeClientIds on whichever
 * thread runs it.
 */
package com.brinotro.diandian.bll;

import com.brinotro.net.Packet;

final class PacketDispatchTask implements Runnable
{
  final P2PService service;
  
  PacketDispatchTask(P2PService service, Packet packet) {
    this.service = service;
    this.packet = packet;
  }
  
  private final Packet packet;
  
  public final void run() {
    ClientHandler.writeClientIds(packet);
  }
}
