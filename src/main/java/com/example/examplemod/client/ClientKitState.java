/*
 * Caches the kit groups from the latest kit groups packet and looks them up by id.
 */
package com.example.examplemod.client;

import com.example.examplemod.network.s2c.S2CKitGroupsPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ClientKitState {
    private static List<S2CKitGroupsPacket.GroupData> groups = new ArrayList<>();

    public static void update(S2CKitGroupsPacket pkt) {
        // Copies the packet's list into a new one owned by the cache.
        groups = new ArrayList<>(pkt.groups());
    }

    public static List<S2CKitGroupsPacket.GroupData> getGroups() { return groups; }

    public static S2CKitGroupsPacket.GroupData findGroup(UUID id) {
        // Uses a linear search and returns null when no group has the id, which handleLobbyKit
        // treats as nothing to open.
        return groups.stream().filter(g -> g.id().equals(id)).findFirst().orElse(null);
    }
}
