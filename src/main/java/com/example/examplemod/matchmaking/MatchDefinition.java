/*
 * Holds the editable settings of one match: name, description, timer length (300 seconds unless
 * changed), team slots, kill-scoring and one-life switches, and a list of flag ids. The team and
 * flag lists are handed out as the internal lists themselves, so code that edits them changes this
 * definition directly. Spawn and lobby lookups walk the team slots in insertion order, and the
 * lobby text resolves point ids through the PointManager singleton.
 */
package com.example.examplemod.matchmaking;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** Параметры матча — не данные активного матча, только конфигурация. */
public class MatchDefinition {

    /**
     * The id is the only field with no setter, so it stays fixed for the definition's lifetime.
     */
    private final UUID                     id;
    private       String                   name;
    private       String                   description;
    /**
     * Stored in seconds; the setter takes any int without a range check.
     */
    private       int                      timerSeconds     = 300;
    /** Командные слоты матча. */
    private final List<MatchTeamSlot>      teams            = new ArrayList<>();
    /** Начисление очков за убийства. */
    private       boolean                  killScoreEnabled  = false;
    /** Режим одной жизни. */
    private       boolean                  oneLifeMode       = false;

    public MatchDefinition(UUID id, String name, String description) {
        this.id          = id;
        this.name        = name;
        this.description = description;
    }

    // ── Геттеры ──────────────────────────────────────────────────────────────
    public UUID                 getId()            { return id; }
    public String               getName()          { return name; }
    public String               getDescription()   { return description; }
    public int                  getTimerSeconds()  { return timerSeconds; }

    public List<MatchTeamSlot>  getTeams()         { return teams; }
    public boolean              isKillScoreEnabled()  { return killScoreEnabled; }
    public boolean              isOneLifeMode()       { return oneLifeMode; }

    // ── Сеттеры ──────────────────────────────────────────────────────────────
    public void setName(String n)          { name = n; }
    public void setDescription(String d)   { description = d; }
    public void setTimerSeconds(int s)     { timerSeconds = s; }

    public void setKillScoreEnabled(boolean b) { killScoreEnabled = b; }
    public void setOneLifeMode(boolean b)      { oneLifeMode = b; }

    // ── Управление командными слотами ─────────────────────────────────────────
    public void addTeam(MatchTeamSlot slot) { teams.add(slot); }
    /**
     * Drops every slot whose team id equals the given one, so duplicate slots for one team all go
     * at once.
     */
    public void removeTeam(UUID teamId)     { teams.removeIf(s -> s.getTeamId().equals(teamId)); }

    private final List<UUID> flagIds = new ArrayList<>();

    public List<UUID> getFlagIds()        { return flagIds; }
    /**
     * The linear contains check keeps entries unique when they are added through this method.
     */
    public void addFlagId(UUID id)        { if (!flagIds.contains(id)) flagIds.add(id); }
    /**
     * With a UUID argument this resolves to List.remove(Object), not the index overload, and
     * removes the first equal entry.
     */
    public void removeFlagId(UUID id)     { flagIds.remove(id); }

    /** Возвращает все занятые точки спавна по всем командам. */
    public List<UUID> getAllUsedSpawnPoints() {
        // Entries are not deduplicated: a point id listed under two teams appears twice in the
        // result.
        List<UUID> used = new ArrayList<>();
        for (MatchTeamSlot slot : teams) used.addAll(slot.getSpawnPointIds());
        return used;
    }

    /** Координаты первой существующей лобби-точки среди всех команд. */
    public String lobbyDisplay() {
        PointManager pm = PointManager.get();
        for (MatchTeamSlot slot : teams) {
            for (UUID lid : slot.getLobbyPointIds()) {
                MatchPoint p = pm.getPoint(lid);
                if (p != null) {
                    // Formatted as space-separated block coordinates, for example "10 64 -3".
                    return p.getPos().getX() + " " + p.getPos().getY() + " " + p.getPos().getZ();
                }
            }
        }
        // Returned when there are no teams, no lobby ids, or none of them resolves to an existing
        // point.
        return "—";
    }
}
