/*
 * Binder implementation that forwards each interface call to the owning P2PService. sendMessage
 * goes through the static sendMessageInternal while the service is in the background and through
 * the instance method otherwise.
 */
package com.brinotro.diandian.bll;

final class ServiceBinder extends P2PServiceStub {
	final P2PService service;

	ServiceBinder(P2PService p2pservice) {
		this.service = p2pservice;
	}

	/**
	 * check server status
	 */
	@Override
	public final boolean isRunning() {
		return service.running;
	}

	/**
	 * send command to server
	 */
	@Override
	public final boolean sendMessage(byte type, String clientID, String groupID, String data) {
		if (service.inBackground) {
			return P2PService.sendMessageInternal(service, type, clientID, groupID, data);
		}
		
		return service.sendMessage(type, clientID, groupID, data);
	}

	@Override
	public final Peer getPeer() {
		return service.peerTable.currentPeer;
	}

	@Override
	public final void stop() {
		service.stop();
	}
}
