/*
 * Runnable that, when executed, broadcasts its packet through the service's packetSender on the
 * executing thread.
 */
package com.brinotro.diandian.bll;

import com.brinotro.net.Packet;

final class PacketSendTask implements Runnable
{
  final P2PService service;
  
  PacketSendTask(P2PService service, Packet packet) {
    this.service = service;
    this.packet = packet;
  }
  
  private final Packet packet;
  
  public final void run() {
    service.packetSender.broadcast(packet);
  }
}
