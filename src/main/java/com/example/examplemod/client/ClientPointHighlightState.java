/*
 * Holds the point highlight entries from the latest packet as an unmodifiable list that clear
 * resets to empty.
 */
package com.example.examplemod.client;

import com.example.examplemod.network.s2c.S2CPointHighlightPacket;

import java.util.Collections;
import java.util.List;

public class ClientPointHighlightState {

    private static List<S2CPointHighlightPacket.Entry> entries = Collections.emptyList();

    public static void update(S2CPointHighlightPacket pkt) {
        // List.copyOf makes an unmodifiable copy and throws if the packet's list holds a null
        // entry.
        entries = List.copyOf(pkt.entries());
    }

    public static void clear() {
        entries = Collections.emptyList();
    }

    public static List<S2CPointHighlightPacket.Entry> getEntries() {
        return entries;
    }

    public static boolean isEmpty() {
        return entries.isEmpty();
    }
}
