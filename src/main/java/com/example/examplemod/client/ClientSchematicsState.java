package com.example.examplemod.client;

import java.util.Collections;
import java.util.List;

/**
 * Client-side cache of the server's schematic file names, populated by
 * {@link com.example.examplemod.network.s2c.S2CSchematicsPacket}. The server
 * is authoritative; the client just caches the last-received snapshot.
 */
public final class ClientSchematicsState {

    private static List<String> names = Collections.emptyList();

    private ClientSchematicsState() {}

    public static void update(List<String> list) {
        names = list;
    }

    public static List<String> getNames() {
        return names;
    }
}
