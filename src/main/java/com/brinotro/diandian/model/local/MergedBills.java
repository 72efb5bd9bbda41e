/*
 * Parses a type-0 LocalMisc row's item-state JSON into a map of MergedField by walking one flat
 * object with a streaming reader.
 */
package com.brinotro.diandian.model.local;

import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Item states of one bill from a type-0 LocalMisc row, whose DataJson is a JSON object of bill
 * item id to state flags, e.g. {"i1":2,"i2":65539}. Every field takes the row's Version.
 */
public final class MergedBills {

    /** item id -> MergedField */
    public Map fields = new HashMap();

    public MergedBills(LocalMisc misc) throws IOException {
        // A null dataJson fails here. A null misc.version fails on unboxing at the first entry.
        JsonReader reader = new JsonReader(new StringReader(misc.dataJson));
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                // Values must be JSON integers. A repeated item id keeps the last value, e.g.
                // {"i1":2,"i1":5} stores 5. An empty object leaves the map empty.
                fields.put(reader.nextName(), new MergedField(reader.nextInt(), misc.version));
            }
            reader.endObject();
        } finally {
            // Closes the reader even when parsing throws.
            reader.close();
        }
    }
}
