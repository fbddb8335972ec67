/*
 * Per-team settings inside a match definition: the team id, a display copy of its name, ordered
 * lists of lobby and spawn point ids, a score goal defaulting to 100, and kit group and shop ids
 * that stay null until set.
 */
package com.example.examplemod.matchmaking;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** Слот команды в определении матча: хранит назначения точек сбора/спавна. */
public class MatchTeamSlot {

    private final UUID       teamId;
    private       String     teamName;           // денормализовано для отображения
    private final List<UUID> lobbyPointIds  = new ArrayList<>();
    private final List<UUID> spawnPointIds  = new ArrayList<>();
    private       int        scoreGoal      = 100;
    private       UUID       kitGroupId     = null;

    public MatchTeamSlot(UUID teamId, String teamName) {
        this.teamId     = teamId;
        this.teamName   = teamName;
    }

    public UUID       getTeamId()         { return teamId; }
    public String     getTeamName()       { return teamName; }
    /**
     * Both lists are returned directly, so adding through them skips the duplicate check in
     * addLobbyPoint and addSpawnPoint.
     */
    public List<UUID> getLobbyPointIds()  { return lobbyPointIds; }
    public List<UUID> getSpawnPointIds()  { return spawnPointIds; }
    public int        getScoreGoal()      { return scoreGoal; }
    public void       setScoreGoal(int v) { this.scoreGoal = v; }

    public void setTeamName(String n)   { this.teamName = n; }

    public UUID getKitGroupId()             { return kitGroupId; }
    public void setKitGroupId(UUID id)       { this.kitGroupId = id; }

    private UUID shopId = null;
    public UUID getShopId()           { return shopId; }
    public void setShopId(UUID id)    { this.shopId = id; }

    public void addLobbyPoint(UUID id) {
        // contains is a linear scan, so each add costs time in proportion to the list length; an
        // id already present is ignored.
        if (!lobbyPointIds.contains(id)) lobbyPointIds.add(id);
    }

    public void addSpawnPoint(UUID id) {
        if (!spawnPointIds.contains(id)) spawnPointIds.add(id);
    }

    /**
     * List.remove(Object) drops only the first equal entry; an absent id changes nothing.
     */
    public void removeLobbyPoint(UUID id)  { lobbyPointIds.remove(id); }
    public void removeSpawnPoint(UUID id)  { spawnPointIds.remove(id); }
}
