/*
 * Keeps a named, ordered list of cycle cells and a minimum player count. Cells get random ids when
 * added, and find, remove and reorder all look them up by id. getCells returns the live list, so
 * changes made through it apply directly to the cycle.
 */
package com.example.examplemod.cycle;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Именованный цикл матчей — упорядоченный список ячеек (шагов).
 * Несколько циклов могут сосуществовать; активен только один одновременно.
 */
public class MatchCycle {

    private final UUID id;
    private String name;
    /** Минимальное количество игроков для запуска матча (0 = не ждать). */
    private int minPlayerCount = 0;
    /**
     * List order is step order; removing or moving cells changes the positions that 0-based step
     * indexes point to.
     */
    private final List<CycleCell> cells = new ArrayList<>();

    public MatchCycle(UUID id, String name) {
        this.id   = id;
        this.name = name;
    }

    public UUID getId() { return id; }
    public String getName() { return name; }
    public int getMinPlayerCount() { return minPlayerCount; }
    public List<CycleCell> getCells() { return cells; }

    public void setName(String n) { this.name = n; }
    /**
     * Negative counts are stored as 0.
     */
    public void setMinPlayerCount(int n) { this.minPlayerCount = Math.max(0, n); }

    /**
     * Returns null when no cell has that id.
     */
    public CycleCell findCell(UUID cellId) {
        return cells.stream().filter(c -> c.getId().equals(cellId)).findFirst().orElse(null);
    }

    public CycleCell addCell(CycleCellType type) {
        CycleCell cell = new CycleCell(UUID.randomUUID(), type);
        cells.add(cell);
        return cell;
    }

    public void removeCell(UUID cellId) {
        // An unknown id leaves the list unchanged.
        cells.removeIf(c -> c.getId().equals(cellId));
    }

    public void moveCellUp(UUID cellId) {
        // Starting at 1 makes the first cell and unknown ids no-ops; otherwise it swaps with the
        // previous cell, e.g. moving C in [A, B, C] gives [A, C, B].
        for (int i = 1; i < cells.size(); i++) {
            if (cells.get(i).getId().equals(cellId)) {
                CycleCell tmp = cells.get(i - 1);
                cells.set(i - 1, cells.get(i));
                cells.set(i, tmp);
                return;
            }
        }
    }

    public void moveCellDown(UUID cellId) {
        // Stopping before the last index makes the last cell a no-op.
        for (int i = 0; i < cells.size() - 1; i++) {
            if (cells.get(i).getId().equals(cellId)) {
                CycleCell tmp = cells.get(i + 1);
                cells.set(i + 1, cells.get(i));
                cells.set(i, tmp);
                return;
            }
        }
    }
}
