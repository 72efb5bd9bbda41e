/*
 * Carries one P2PService reference, fixed at construction.
 */
package com.brinotro.diandian.bll;

final class ServiceHolder {
	final P2PService service;

	ServiceHolder(P2PService service) {
		this.service = service;
	}
}
