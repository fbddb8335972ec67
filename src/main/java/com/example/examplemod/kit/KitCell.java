/*
 * Holds a cell's id, its changeable name and the ordered list of its objects. getObjects() returns
 * that list itself, so edits made through it change the cell.
 */
package com.example.examplemod.kit;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** Ячейка (слот) кита: игрок выбирает в ней один из объектов. */
public class KitCell {
    private final UUID id;
    private String name;
    private final List<KitObject> objects = new ArrayList<>();

    public KitCell(UUID id, String name) { this.id = id; this.name = name; }

    public UUID getId() { return id; }
    public String getName() { return name; }
    public List<KitObject> getObjects() { return objects; }

    public void setName(String n) { name = n; }

    public KitObject findObject(UUID objId) {
        return objects.stream().filter(o -> o.getId().equals(objId)).findFirst().orElse(null);
    }

    /**
     * Removes every object with this id, not only the first. An id that is not present leaves the
     * list unchanged.
     */
    public void removeObject(UUID objId) {
        objects.removeIf(o -> o.getId().equals(objId));
    }
}
