/*
 * Holds one step of a match cycle: a type tag plus parameter fields for every kind of action, of
 * which only those matching the current type are meaningful. Setters normalise some inputs: null
 * strings become empty, the goto index cannot go below zero and the wait cannot go below one
 * second. summary switches on the type to build a one-line label, resolving point and match names
 * through the managers passed in.
 */
package com.example.examplemod.cycle;

import com.example.examplemod.matchmaking.MatchDefinitionManager;
import com.example.examplemod.matchmaking.PointManager;

import java.util.UUID;

/**
 * Одна ячейка цикла — действие.
 */
public class CycleCell {

    private final UUID id;
    /**
     * Type is mutable, and changing it keeps the other fields' old values.
     */
    private CycleCellType type;

    // TELEPORT
    private UUID pointId;
    // LAUNCH_MATCH
    private UUID matchId;
    // RUN_COMMAND
    private String command = "";
    // GOTO_STEP
    private int gotoStepIndex = 0; // 0-based index of target cell
    /**
     * summary treats any negative value, not just -1, as unlimited.
     */
    private int gotoMaxTimes  = 1; // -1 = бесконечно
    // RESTORE_SCHEMATIC
    private String schematicName = "";
    /**
     * Default paste position is 0, 64, 0 until a setter changes it.
     */
    private int pasteX = 0, pasteY = 64, pasteZ = 0;
    // WAIT_SECONDS
    private int waitSeconds = 5;

    public CycleCell(UUID id, CycleCellType type) {
        this.id   = id;
        this.type = type;
    }

    public UUID getId() { return id; }
    public CycleCellType getType() { return type; }
    public UUID getPointId() { return pointId; }
    public UUID getMatchId() { return matchId; }
    public String getCommand() { return command; }
    public int getGotoStepIndex() { return gotoStepIndex; }
    public int getGotoMaxTimes() { return gotoMaxTimes; }
    public String getSchematicName() { return schematicName; }
    public int getPasteX() { return pasteX; }
    public int getPasteY() { return pasteY; }
    public int getPasteZ() { return pasteZ; }
    public int getWaitSeconds() { return waitSeconds; }

    public void setType(CycleCellType t) { this.type = t; }
    public void setPointId(UUID id) { this.pointId = id; }
    public void setMatchId(UUID id) { this.matchId = id; }
    /**
     * Null becomes empty so summary can call length and isEmpty without a null check.
     */
    public void setCommand(String cmd) { this.command = cmd == null ? "" : cmd; }
    /**
     * Negative indexes are raised to 0, but nothing checks the index against the number of cells
     * in the cycle.
     */
    public void setGotoStepIndex(int i) { this.gotoStepIndex = Math.max(0, i); }
    /**
     * Unlike the other numeric setters this one is not clamped, so zero and negative values are
     * stored as given.
     */
    public void setGotoMaxTimes(int n) { this.gotoMaxTimes = n; }
    public void setSchematicName(String s) { this.schematicName = s == null ? "" : s; }
    public void setPasteX(int x) { this.pasteX = x; }
    public void setPasteY(int y) { this.pasteY = y; }
    public void setPasteZ(int z) { this.pasteZ = z; }
    /**
     * Values below one are raised to one, e.g. 0 or -5 both store 1.
     */
    public void setWaitSeconds(int s) { this.waitSeconds = Math.max(1, s); }

    /** Краткое описание ячейки. */
    public String summary(MatchDefinitionManager mdm, PointManager pm) {
        // This switch expression has no default, so it must name every CycleCellType constant and
        // will not compile if a new constant is added without a case.
        return switch (type) {
            case TELEPORT -> {
                // A set id that the manager cannot resolve is shown as the first 8 characters of
                // its UUID string; pm must not be null once pointId is set.
                String name = pointId == null ? "—"
                        : pm.getPoint(pointId) != null ? pm.getPoint(pointId).getName() : pointId.toString().substring(0, 8);
                yield "ТП: " + name;
            }
            case LAUNCH_MATCH -> {
                String name = matchId == null ? "—"
                        : mdm.get(matchId) != null ? mdm.get(matchId).getName() : matchId.toString().substring(0, 8);
                yield "Матч: " + name;
            }
            case RUN_COMMAND -> {
                // Commands longer than 30 characters keep the first 30 plus an ellipsis, e.g. a
                // 45-character command shows 30 characters followed by "…".
                String preview = command.length() > 30 ? command.substring(0, 30) + "…" : command;
                yield "Команда: " + preview;
            }
            case WAIT_ADMIN -> "Ожидание администратора";
            // The stored index is 0-based but shown 1-based, e.g. index 2 with max 3 gives
            // "Перейти к шагу 3 × 3".
            case GOTO_STEP -> "Перейти к шагу " + (gotoStepIndex + 1) + " × "
                    + (gotoMaxTimes < 0 ? "∞" : gotoMaxTimes);
            case SHUFFLE_TEAMS -> "Перемешать команды";
            case RESTORE_SCHEMATIC -> "Схема: " + (schematicName.isEmpty() ? "—" : schematicName)
                    + " @ " + pasteX + " " + pasteY + " " + pasteZ;
            case WAIT_SECONDS -> "Ожидание: " + waitSeconds + " сек.";
        };
    }
}
