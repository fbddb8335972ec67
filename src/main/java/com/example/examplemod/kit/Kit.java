/*
 * Holds a kit's id, its changeable name and the ordered list of its cells. getCells() returns that
 * list itself, so changes made through it change the kit. findCell and removeCell match cells by
 * id.
 */
package com.example.examplemod.kit;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** Класс (кит) внутри группы: набор ячеек (слотов) с вариантами снаряжения. */
public class Kit {
    private final UUID id;
    private String name;
    private final List<KitCell> cells = new ArrayList<>();

    public Kit(UUID id, String name) { this.id = id; this.name = name; }

    public UUID getId() { return id; }
    public String getName() { return name; }
    public List<KitCell> getCells() { return cells; }

    public void setName(String n) { name = n; }

    /**
     * Scans the cells in list order and returns the first whose id equals cellId, or null when
     * none matches.
     */
    public KitCell findCell(UUID cellId) {
        return cells.stream().filter(c -> c.getId().equals(cellId)).findFirst().orElse(null);
    }

    public void removeCell(UUID cellId) {
        cells.removeIf(c -> c.getId().equals(cellId));
    }
}
