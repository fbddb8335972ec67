/*
 * Holds the glow color for each player UUID, as last sent by the server, in a concurrent map.
 * Update swaps in the full set and clear empties it.
 */
package com.example.examplemod.client;

import com.example.examplemod.glow.GlowColor;

import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ClientGlowState {

    private static final Map<UUID, GlowColor> glowMap = new ConcurrentHashMap<>();

    public static void update(Map<UUID, GlowColor> newMap) {
        // Clearing before copying drops players absent from newMap, so getColor returns NONE for
        // them.
        glowMap.clear();
        glowMap.putAll(newMap);
    }

    /** Returns the desired glow color for this player, or NONE if not shown. */
    public static GlowColor getColor(UUID uuid) {
        return glowMap.getOrDefault(uuid, GlowColor.NONE);
    }

    public static void clear() {
        glowMap.clear();
    }

    public static Map<UUID, GlowColor> getAll() {
        // Returns a read-only view of the live map, so callers see later updates but cannot change
        // them.
        return Collections.unmodifiableMap(glowMap);
    }
}
