/*
 * Rebuilds a Peer from a Parcel by reading its fields in one fixed order: host, endpoint name,
 * port, device info, version, priority, weight, guid, then a count-prefixed list of file and
 * version-code pairs. That order must match the order the Peer was written in, or every later
 * field is misread.
 */
package com.brinotro.diandian.bll;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

final class PeerCreator implements Parcelable.Creator
{
  public final Peer createFromParcel(Parcel source) {
        String host = source.readString();
        String endpointName = source.readString();
        int port = source.readInt();
        String deviceInfo = source.readString();
        int version = source.readInt();
        int priority = source.readInt();
        int weight = source.readInt();
        String guid = source.readString();
        int size = source.readInt();
        List<Pair<String, Integer>> omnis = new ArrayList<Pair<String, Integer>>();
        // A count of 0 or less yields an empty list. A count of 2 reads two string-int pairs, such
        // as ("a", 3) and ("b", 5).
        while (size-- > 0) {
          String file = source.readString();
          int vercode = source.readInt();
          omnis.add(new Pair<String, Integer>(file, vercode));
        }
        Peer destination = new Peer(host, endpointName, port, deviceInfo, version, priority, weight, guid, omnis);
        return destination;
    }

    public final Peer[] newArray(int size) {
        return new Peer[size];
    }
}
