/*
 * Keeps kit groups in one shared in-memory list and reaches the nested levels group, kit, cell and
 * object through a chain of UUIDs. Each create, save or delete call walks that chain down from
 * findGroup and stops quietly at the first missing level, returning null or doing nothing. New
 * entries get random UUIDs and are appended in creation order. Nothing is persisted, and reset
 * empties everything.
 */
package com.example.examplemod.kit;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.world.item.ItemStack;

/** In-memory store for all kit groups. Singleton. */
public class KitGroupManager {

    private static final KitGroupManager INSTANCE = new KitGroupManager();
    /**
     * Returned directly by getGroups, so callers can change it; register adds without checking for
     * an existing id, and findGroup then returns whichever match comes first.
     */
    private final List<KitGroup> groups = new ArrayList<>();

    private KitGroupManager() {}

    public static KitGroupManager get() { return INSTANCE; }

    public List<KitGroup> getGroups() { return groups; }

    public void register(KitGroup group) { groups.add(group); }

    public KitGroup findGroup(UUID id) {
        return groups.stream().filter(g -> g.getId().equals(id)).findFirst().orElse(null);
    }

    public KitGroup createGroup(String name) {
        KitGroup g = new KitGroup(UUID.randomUUID(), name);
        groups.add(g);
        return g;
    }

    /**
     * Removes every group with this id, including repeats added via register; an unknown id
     * changes nothing.
     */
    public void deleteGroup(UUID id) { groups.removeIf(g -> g.getId().equals(id)); }

    public Kit createKit(UUID groupId, String name) {
        KitGroup g = findGroup(groupId);
        if (g == null) return null;
        Kit kit = new Kit(UUID.randomUUID(), name);
        g.getKits().add(kit);
        return kit;
    }

    public void deleteKit(UUID groupId, UUID kitId) {
        KitGroup g = findGroup(groupId);
        if (g != null) g.removeKit(kitId);
    }

    // ── Кит-ячейки ───────────────────────────────────────────────────────────

    public KitCell createCell(UUID groupId, UUID kitId, String name) {
        KitGroup g = findGroup(groupId); if (g == null) return null;
        Kit k = g.findKit(kitId); if (k == null) return null;
        KitCell c = new KitCell(UUID.randomUUID(), name);
        k.getCells().add(c);
        return c;
    }

    public void deleteCell(UUID groupId, UUID kitId, UUID cellId) {
        KitGroup g = findGroup(groupId); if (g == null) return;
        Kit k = g.findKit(kitId); if (k != null) k.removeCell(cellId);
    }

    /**
     * Works as an upsert: when objId is present and found in the cell, that object is edited in
     * place and keeps its id; an absent or unknown objId adds a new object under a fresh random
     * UUID instead.
     */
    public KitObject saveObject(UUID groupId, UUID kitId, UUID cellId,
                                Optional<UUID> objId, String name, String description,
                                List<ItemStack> items) {
        KitGroup g = findGroup(groupId); if (g == null) return null;
        Kit k = g.findKit(kitId); if (k == null) return null;
        KitCell c = k.findCell(cellId); if (c == null) return null;
        if (objId.isPresent()) {
            KitObject existing = c.findObject(objId.get());
            if (existing != null) {
                existing.setName(name);
                existing.setDescription(description);
                existing.setItems(items);
                return existing;
            }
        }
        KitObject obj = new KitObject(UUID.randomUUID(), name, description, items);
        c.getObjects().add(obj);
        return obj;
    }

    public void deleteObject(UUID groupId, UUID kitId, UUID cellId, UUID objId) {
        KitGroup g = findGroup(groupId); if (g == null) return;
        Kit k = g.findKit(kitId); if (k == null) return;
        KitCell c = k.findCell(cellId); if (c != null) c.removeObject(objId);
    }

    public void reset() { groups.clear(); }
}
