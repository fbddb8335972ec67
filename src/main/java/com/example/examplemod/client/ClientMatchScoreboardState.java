/*
 * The cached scoreboard is replaced on each packet and emptied by clear, which
 * ClientMatchState.clear calls. Team lookups compare against the stored local team id.
 */
package com.example.examplemod.client;

import com.example.examplemod.network.s2c.S2CMatchScoreboardPacket;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Holds team scores and the local player's team id sent by S2CMatchScoreboardPacket.
 */
public class ClientMatchScoreboardState {

    private static UUID myTeamId = null;
    private static List<S2CMatchScoreboardPacket.TeamEntry> teams = Collections.emptyList();

    public static void update(S2CMatchScoreboardPacket pkt) {
        myTeamId = pkt.myTeamId();
        // Copies the teams so that the cache keeps its own list.
        teams = new ArrayList<>(pkt.teams());
    }

    public static void clear() {
        myTeamId = null;
        teams = Collections.emptyList();
    }

    public static UUID getMyTeamId() { return myTeamId; }
    public static List<S2CMatchScoreboardPacket.TeamEntry> getTeams() { return teams; }

    public static S2CMatchScoreboardPacket.TeamEntry getMyTeam() {
        // Both team lookups return null until a team id has been received, and again after clear.
        if (myTeamId == null) return null;
        return teams.stream().filter(t -> t.teamId().equals(myTeamId)).findFirst().orElse(null);
    }

    public static S2CMatchScoreboardPacket.TeamEntry getEnemyTeam() {
        if (myTeamId == null) return null;
        // Returns the first team whose id differs from the local one. With three or more teams,
        // only the earliest listed other team is returned; with a single team, null.
        return teams.stream().filter(t -> !t.teamId().equals(myTeamId)).findFirst().orElse(null);
    }
}
