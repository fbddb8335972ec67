/*
 * Stores phase, remaining seconds and own score from each timer packet. Clear resets them and also
 * empties the flag and scoreboard caches, so no stale match data remains for the HUD.
 */
package com.example.examplemod.client;

import com.example.examplemod.matchmaking.ActiveMatch;
import com.example.examplemod.network.s2c.S2CMatchTimerPacket;

/**
 * Holds the most-recently received match timer state for the HUD overlay.
 * Updated by {@link com.example.examplemod.network.s2c.S2CMatchTimerPacket}.
 */
public class ClientMatchState {

    /**
     * A null phase means no timer packet has arrived since the start or the last clear.
     */
    private static ActiveMatch.Phase phase = null;
    private static int remainingSeconds = 0;
    private static int myTeamScore = 0;

    public static void update(S2CMatchTimerPacket pkt) {
        phase = pkt.phase();
        remainingSeconds = pkt.remainingSeconds();
        myTeamScore = pkt.myTeamScore();
    }

    public static void clear() {
        phase = null;
        remainingSeconds = 0;
        myTeamScore = 0;
        ClientFlagState.clear();
        ClientMatchScoreboardState.clear();
    }

    public static ActiveMatch.Phase getPhase() { return phase; }
    public static int getRemainingSeconds()    { return remainingSeconds; }
    public static int getMyTeamScore()         { return myTeamScore; }
    /**
     * Returns false both before any match data arrives and once the phase reaches ENDED.
     */
    public static boolean isActive()           { return phase != null && phase != ActiveMatch.Phase.ENDED; }
}
