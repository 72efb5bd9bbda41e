/*
 * Parses a type-1 LocalMisc row's dish JSON into a map of StatEntry. It reads one flat object with
 * a streaming reader and tags each entry with the row's version.
 */
package com.brinotro.diandian.model.local;

import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Dish stats from a type-1 LocalMisc row, whose DataJson is a JSON object of dish id to mode
 * (0 in stock, 1 sold out), e.g. {"m1":1}. Every entry takes the row's Version.
 */
public final class MergedStats {

    /** dish id -> StatEntry */
    public Map entries = new HashMap();

    public MergedStats(LocalMisc misc) throws IOException {
        // Needs a non-null dataJson and version. A value that is not an integer, or is nested,
        // throws, and no object results.
        JsonReader reader = new JsonReader(new StringReader(misc.dataJson));
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                // A repeated dish id keeps its last mode. An empty object gives an empty map.
                entries.put(reader.nextName(), new StatEntry(reader.nextInt(), misc.version));
            }
            reader.endObject();
        } finally {
            reader.close();
        }
    }
}
