/*
 * Named container with a fixed UUID and an ordered, mutable list of kits; callers add kits through
 * getKits, and lookup and removal both match by kit id.
 */
package com.example.examplemod.kit;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class KitGroup {
    private final UUID id;
    private String name;
    private final List<Kit> kits = new ArrayList<>();

    public KitGroup(UUID id, String name) { this.id = id; this.name = name; }

    public UUID getId() { return id; }
    public String getName() { return name; }
    public List<Kit> getKits() { return kits; }

    public void setName(String n) { name = n; }

    /**
     * Linear scan that returns the first kit with a matching id, or null when none matches.
     */
    public Kit findKit(UUID kitId) {
        return kits.stream().filter(k -> k.getId().equals(kitId)).findFirst().orElse(null);
    }

    public void removeKit(UUID kitId) {
        kits.removeIf(k -> k.getId().equals(kitId));
    }
}
