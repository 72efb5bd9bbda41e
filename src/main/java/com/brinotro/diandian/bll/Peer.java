/*
 * Parcelable description of a discovered peer. It holds the peer's identity, address, priority and
 * weight, plus a list of resource key/version pairs. SyncWorker compares these pairs with local
 * versions to decide whether syncing with the peer is worthwhile. Peers compare equal by name,
 * host and port.
 */
package com.brinotro.diandian.bll;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import java.util.Iterator;
import java.util.List;

public class Peer implements Parcelable {
	public static final Parcelable.Creator CREATOR = new PeerCreator();
	private String name;
	private String label;
	private int version;
	private String host;
	private int port;
	private int priority;
	private int weight;
	private String region;
	/**
	 * Each element is a Pair of a String key and an Integer version, as writeToParcel casts them.
	 */
	private List resources;

	public Peer(String name, String label, int version, String host, int port,
			int priority, int weight, String region, List resources) {
		this.name = name;
		this.label = label;
		this.version = version;
		this.host = host;
		this.port = port;
		this.priority = priority;
		this.weight = weight;
		this.region = region;
		this.resources = resources;
	}

	public final String getName() {
		return name;
	}

	public final String getLabel() {
		return label;
	}

	public final int getVersion() {
		return version;
	}

	public final String getHost() {
		return host;
	}

	public final int getPort() {
		return port;
	}

	public final int getPriority() {
		return priority;
	}

	public final int getWeight() {
		return weight;
	}

	public final String getRegion() {
		return region;
	}

	public final List getResources() {
		return resources;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj != null) {
			if (obj == this) {
				return true;
			}
			if (obj instanceof Peer) {
				Peer peer = (Peer) obj;
				if ((this.name.equals(peer.name))
						&& (this.host.equals(peer.host))
						&& (this.port == peer.port))
					return true;
			}
			return super.equals(obj);
		}
		return false;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(this.name);
		parcel.writeString(this.label);
		parcel.writeInt(version);
		parcel.writeString(host);
		parcel.writeInt(port);
		parcel.writeInt(priority);
		parcel.writeInt(weight);
		parcel.writeString(region);
		parcel.writeInt(resources.size());
		for (Iterator it = resources.iterator(); it.hasNext();) {
			Pair pair = (Pair) it.next();
			parcel.writeString((String) pair.first);
			parcel.writeInt(((Integer) pair.second).intValue());
		}
	}
}
