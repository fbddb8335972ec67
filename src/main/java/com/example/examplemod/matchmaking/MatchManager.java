/*
 * Keeps at most one running match and drives it from the server post-tick event. startMatch builds
 * an ActiveMatch from a definition at the overworld game time, teleports players and sends timer
 * and kit data. Each tick the match cycle advances first; then either flag states go to everyone
 * every 200 ticks, or the active match ticks and is cleared when it reports completion. While a
 * match runs, timer updates go out every 20 ticks, plus flag states and scoreboard during the
 * ACTIVE phase. Phases travel as enum ordinals, so client and server must share the Phase order.
 */
package com.example.examplemod.matchmaking;

import com.example.examplemod.Config;
import com.example.examplemod.cycle.CycleManager;
import com.example.examplemod.flag.FlagManager;
import com.example.examplemod.network.s2c.S2CFlagStatesPacket;
import com.example.examplemod.network.s2c.S2CKitGroupsPacket;
import com.example.examplemod.network.s2c.S2CLobbyKitPacket;
import com.example.examplemod.network.s2c.S2CMatchScoreboardPacket;
import com.example.examplemod.network.s2c.S2CMatchTimerPacket;
import com.example.examplemod.team.Team;
import com.example.examplemod.team.TeamManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Singleton — управляет одним активным матчем.
 * Подписан на ServerTickEvent для авто-тика фаз.
 */
@EventBusSubscriber(modid = "examplemod")
public class MatchManager {

    private static final MatchManager INSTANCE = new MatchManager();
    /**
     * A null value means no match; every tick branch and the timer broadcast key off this field.
     */
    private ActiveMatch activeMatch = null;

    private MatchManager() {}
    public static MatchManager get() { return INSTANCE; }

    // ── Состояние ─────────────────────────────────────────────────────────────

    public boolean hasActiveMatch()          { return activeMatch != null; }
    public ActiveMatch getActiveMatch()      { return activeMatch; }

    /** Запустить матч из преднастроенного определения. */
    public void startMatch(MatchDefinition def, MinecraftServer server) {
        ServerLevel level = server.getLevel(Level.OVERWORLD);
        if (level == null) return;
        // The overworld game time is the clock for every match timing decision.
        long tick = level.getGameTime();
        // Any reference held here before is overwritten without restoring inventories.
        activeMatch = new ActiveMatch(def, tick);
        activeMatch.teleportToLobbies(server, level);
        // activeMatch is already set, so this timer packet goes per team with each team's score
        // rather than to all players.
        broadcastTimer(server, ActiveMatch.Phase.LOBBY.ordinal(), Config.LOBBY_WAIT_SECONDS.getAsInt());

        // Отправляем клиентам актуальные данные привязки китов
        S2CKitGroupsPacket kitPkt = S2CKitGroupsPacket.build();
        for (MatchTeamSlot slot : def.getTeams()) {
            UUID groupId = slot.getKitGroupId();
            // A slot with no kit group yields an empty Optional instead of a null id.
            S2CLobbyKitPacket lobbyPkt = new S2CLobbyKitPacket(Optional.ofNullable(groupId));
            Team team = TeamManager.get().getTeam(slot.getTeamId());
            // Slots whose team is unknown to TeamManager are skipped, and offline members are
            // skipped below.
            if (team == null) continue;
            for (UUID uuid : team.getMembers().keySet()) {
                ServerPlayer p = server.getPlayerList().getPlayer(uuid);
                if (p != null) {
                    PacketDistributor.sendToPlayer(p, kitPkt);
                    PacketDistributor.sendToPlayer(p, lobbyPkt);
                }
            }
        }
    }

    /** Остановить матч вручную, восстановить инвентари. */
    public void stopMatch(MinecraftServer server) {
        if (activeMatch != null) {
            // Inventories are restored before teleporting, and the reference is cleared only after
            // both.
            activeMatch.restoreAllInventories(server);
            ServerLevel level = server.getLevel(Level.OVERWORLD);
            if (level != null) activeMatch.teleportToLobbies(server, level);
            activeMatch = null;
        }
        // Runs even with no active match; since the field is already null, all online players get
        // ENDED with score 0.
        broadcastTimer(server, ActiveMatch.Phase.ENDED.ordinal(), 0);
    }

    /** Только сбросить ссылку на матч. */
    public void stopMatch() {
        // Unlike the server overload, nothing is restored, teleported or sent, so clients receive
        // no ENDED timer from this call.
        activeMatch = null;
    }

    /** Принудительно завершить матч без телепортации и восстановления инвентарей. */
    public void forceStop() {
        activeMatch = null;
    }

    /** Полный сброс состояния матчей, точек и определений. */
    public void reset() {
        activeMatch = null;
        // Also empties pending inventory restores and resets the point and definition managers.
        pendingRestores.clear();
        PointManager.get().reset();
        MatchDefinitionManager.get().reset();
    }

    // ── Авто-тик ──────────────────────────────────────────────────────────────

    /**
     * Цикл матчей тикает всегда; активный матч тикает внутри.
     * Без матча состояния флагов рассылаются всем раз в 200 тиков.
     */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MatchManager mgr = get();
        MinecraftServer server = event.getServer();
        ServerLevel level = server.getLevel(Level.OVERWORLD);
        // Without an overworld nothing runs this tick, including the match cycle.
        if (level == null) return;

        // The cycle advances on every tick, active match or not, before the match's own tick.
        CycleManager.get().tick(server);

        if (mgr.activeMatch == null) {
            // At the standard 20 ticks per second this is every 10 seconds, to all online players,
            // and nothing is sent if there are no flags.
            if (level.getGameTime() % 200L == 0L) {
                List<S2CFlagStatesPacket.FlagState> allFlags = FlagManager.get().buildAllFlagStates();
                if (!allFlags.isEmpty()) {
                    S2CFlagStatesPacket flagPkt = new S2CFlagStatesPacket(allFlags);
                    for (ServerPlayer p : server.getPlayerList().getPlayers())
                        PacketDistributor.sendToPlayer(p, flagPkt);
                }
            }
            return;
        }
        // The match's tick returns true once the match has finished.
        boolean ended = mgr.activeMatch.tick(server, level.getGameTime());
        if (ended) {
            // Sent while activeMatch is still set, so each team gets ENDED with its final score;
            // the reference is cleared afterwards and only then is the cycle notified.
            broadcastTimer(server, ActiveMatch.Phase.ENDED.ordinal(), 0);
            mgr.activeMatch = null;
            CycleManager.get().onMatchEnded(server);
        } else if (level.getGameTime() % 20L == 0L) {
            long tick = level.getGameTime();
            broadcastTimer(server, mgr.activeMatch.getPhase().ordinal(),
                    mgr.activeMatch.getDisplaySeconds(tick));
            // Flag state sync during ACTIVE
            if (mgr.activeMatch.getPhase() == ActiveMatch.Phase.ACTIVE) {
                // Flag states go only to members of the match's teams, and only when the
                // definition lists flags.
                if (!mgr.activeMatch.getDefinition().getFlagIds().isEmpty()) {
                    S2CFlagStatesPacket flagPkt = new S2CFlagStatesPacket(mgr.activeMatch.buildFlagStates());
                    for (MatchTeamSlot slot : mgr.activeMatch.getDefinition().getTeams()) {
                        Team team = TeamManager.get().getTeam(slot.getTeamId());
                        if (team == null) continue;
                        for (UUID uuid : team.getMembers().keySet()) {
                            ServerPlayer p = server.getPlayerList().getPlayer(uuid);
                            if (p != null) PacketDistributor.sendToPlayer(p, flagPkt);
                        }
                    }
                }
                // The scoreboard is sent only in the ACTIVE phase, at the same one-second cadence.
                broadcastScoreboard(server, mgr.activeMatch);
            }
        }
    }

    private static void broadcastScoreboard(MinecraftServer server, ActiveMatch match) {
        // One shared entry list covers all teams; a team missing from TeamManager still gets an
        // entry, with no members.
        List<S2CMatchScoreboardPacket.TeamEntry> entries = new ArrayList<>();
        for (MatchTeamSlot slot : match.getDefinition().getTeams()) {
            Team team = TeamManager.get().getTeam(slot.getTeamId());
            List<UUID> members = team != null
                    ? new ArrayList<>(team.getMembers().keySet())
                    : Collections.emptyList();
            // Teams absent from the score or resource maps show 0.
            int score     = match.getScores().getOrDefault(slot.getTeamId(), 0);
            int resources = match.getTeamResources().getOrDefault(slot.getTeamId(), 0);
            entries.add(new S2CMatchScoreboardPacket.TeamEntry(
                    slot.getTeamId(), slot.getTeamName(), score, slot.getScoreGoal(), resources, members));
        }
        for (MatchTeamSlot slot : match.getDefinition().getTeams()) {
            Team team = TeamManager.get().getTeam(slot.getTeamId());
            if (team == null) continue;
            // Each team's packet carries its own team id with the shared entries, which tells the
            // receiving client which entry is its own team.
            S2CMatchScoreboardPacket pkt = new S2CMatchScoreboardPacket(slot.getTeamId(), entries);
            for (UUID uuid : team.getMembers().keySet()) {
                ServerPlayer p = server.getPlayerList().getPlayer(uuid);
                if (p != null) PacketDistributor.sendToPlayer(p, pkt);
            }
        }
    }

    /**
     * Без активного матча пакет таймера уходит всем игрокам со счётом 0;
     * иначе — каждой команде отдельно, со своим счётом.
     */
    private static void broadcastTimer(MinecraftServer server, int phaseOrdinal, int remainingSeconds) {
        ActiveMatch match = INSTANCE.activeMatch;
        if (match == null) {
            // No match means no scores, so every player receives score 0.
            S2CMatchTimerPacket ended = new S2CMatchTimerPacket(phaseOrdinal, remainingSeconds, 0);
            for (ServerPlayer p : server.getPlayerList().getPlayers())
                PacketDistributor.sendToPlayer(p, ended);
            return;
        }
        for (MatchTeamSlot slot : match.getDefinition().getTeams()) {
            Team team = TeamManager.get().getTeam(slot.getTeamId());
            if (team == null) continue;
            // A team with 3 points, for example, gets a packet holding the phase, the remaining
            // seconds and 3.
            int score = match.getScores().getOrDefault(slot.getTeamId(), 0);
            S2CMatchTimerPacket pkt = new S2CMatchTimerPacket(phaseOrdinal, remainingSeconds, score);
            for (UUID uuid : team.getMembers().keySet()) {
                ServerPlayer p = server.getPlayerList().getPlayer(uuid);
                if (p != null) PacketDistributor.sendToPlayer(p, pkt);
            }
        }
    }

    // ── Default inventory persistence ─────────────────────────────────────────

    /** Инвентари игроков, ожидающие восстановления. */
    public static final Map<UUID, List<ItemStack>> pendingRestores = new HashMap<>();
}
