/*
 * Server-side event listeners that protect flag blocks and steer match participants through
 * damage, death, drops and respawn. Flag protection applies whatever the match state. The other
 * handlers look up the single active match from MatchManager and act only for players on a team,
 * mostly only in the ACTIVE phase. A death is passed to the match, and when the match reports it
 * ended, the manager is stopped and the cycle manager notified. On respawn, a pending inventory
 * restore wins; otherwise eliminated One Life players go to a team lobby, and the rest are
 * respawned with their kit in a later server task.
 */
package com.example.examplemod.server;

import com.example.examplemod.Config;
import com.example.examplemod.cycle.CycleManager;
import com.example.examplemod.flag.FlagBlock;
import com.example.examplemod.matchmaking.ActiveMatch;
import com.example.examplemod.matchmaking.MatchManager;
import com.example.examplemod.matchmaking.MatchPoint;
import com.example.examplemod.matchmaking.MatchTeamSlot;
import com.example.examplemod.matchmaking.PointManager;

import java.util.List;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;

/** Устанавливает жизненный цикл участников матча и события матча. */
@EventBusSubscriber(modid = "examplemod")
public class MatchEventHandler {

    /** Флаг нельзя взорвать каким угодно взрывом (TNT, крипер и т.п.). */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onExplosionDetonate(ExplosionEvent.Detonate event) {
        // Only flag positions are removed from the affected list, so other blocks still break.
        // HIGHEST priority means later listeners already see the reduced list.
        event.getAffectedBlocks().removeIf(pos ->
                event.getLevel().getBlockState(pos).getBlock() instanceof FlagBlock);
    }

    /** Сломать флаг может только игрок в творческом режиме. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (!(event.getState().getBlock() instanceof FlagBlock)) return;
        // Creative players break flags normally; every other break of a flag is cancelled.
        if (event.getPlayer().isCreative()) return;
        event.setCanceled(true);
    }

    /** Isolates teams during the match: teammates cannot damage each other. */
    @SubscribeEvent
    public static void onLivingDamage(LivingIncomingDamageEvent event) {
        // Respect the server toggle: if friendly fire is enabled in Config,
        // skip isolation altogether.
        if (Config.MATCH_FRIENDLY_FIRE.get()) return;

        ActiveMatch match = MatchManager.get().getActiveMatch();
        if (match == null || match.getPhase() != ActiveMatch.Phase.ACTIVE) return;
        if (!(event.getEntity() instanceof ServerPlayer victim)) return;

        DamageSource src = event.getSource();
        // The causing entity wins over the direct one, so an arrow's shooter counts as the
        // attacker rather than the arrow.
        ServerPlayer attacker = null;
        if (src.getEntity() instanceof ServerPlayer sp) attacker = sp;
        else if (src.getDirectEntity() instanceof ServerPlayer sp) attacker = sp;

        // Environmental damage and self-damage are never blocked.
        if (attacker == null || attacker == victim) return;

        UUID victimTeam   = match.getTeamOf(victim.getUUID());
        UUID attackerTeam = match.getTeamOf(attacker.getUUID());
        // A victim with no team is never protected; an attacker with no team yields a null team,
        // and equals then returns false.
        if (victimTeam != null && victimTeam.equals(attackerTeam)) {
            event.setCanceled(true);
        }
    }

    /** Cancels drops for players who are in a match team. */
    @SubscribeEvent
    public static void onLivingDrops(LivingDropsEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        ActiveMatch match = MatchManager.get().getActiveMatch();
        if (match == null) return;
        // There is no phase check here, so drops stay cancelled for team members in any phase of
        // the match.
        if (match.getTeamOf(player.getUUID()) != null) {
            event.setCanceled(true);
        }
    }

    /** Handles team player death inside the active match. */
    @SubscribeEvent
    public static void onPlayerDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer victim)) return;
        ActiveMatch match = MatchManager.get().getActiveMatch();
        if (match == null || match.getPhase() != ActiveMatch.Phase.ACTIVE) return;

        DamageSource src = event.getSource();
        ServerPlayer killer = null;
        // The killer may stay null (fall, lava, mobs), and handlePlayerDeath receives it as such.
        if (src.getEntity() instanceof ServerPlayer sp) killer = sp;
        else if (src.getDirectEntity() instanceof ServerPlayer sp) killer = sp;

        MinecraftServer server = victim.getServer();
        if (server == null) return;

        // True means this death finished the match.
        boolean ended = match.handlePlayerDeath(victim, killer, server);
        if (ended) {
            // endMatch уже вернул инвентари: только сбросить матч, разослать ENDED и продолжить цикл
            MatchManager.get().stopMatch();
            MatchManager.get().stopMatch(server);
            // Called only after the match has been stopped, so the cycle continues from a state
            // with no active match.
            CycleManager.get().onMatchEnded(server);
        }
    }

    /**
     * Handles respawn of match participants; eliminated players in One Life mode
     * are sent to their team lobby.
     */
    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        // 1. Apply any pending inventory restoration.
        List<ItemStack> pending = MatchManager.pendingRestores.remove(player.getUUID());
        // A restore takes precedence: the player skips all in-match handling on this respawn.
        if (pending != null) {
            ActiveMatch.applyInventory(player, pending);
            return;
        }

        // 2. In-match handling.
        ActiveMatch match = MatchManager.get().getActiveMatch();
        if (match == null || match.getPhase() != ActiveMatch.Phase.ACTIVE) return;
        if (match.getTeamOf(player.getUUID()) == null) return;

        MinecraftServer server = player.getServer();
        if (server == null) return;

        // Eliminated One Life players lose their inventory and are sent to their team lobby
        // instead of back into play.
        if (match.isOneLifeMode() && match.isEliminated(player.getUUID())) {
            player.getInventory().clearContent();
            teleportToTeamLobby(player, match, server);
            player.sendSystemMessage(Component.literal("§cВы выбыли из матча."));
            return;
        }

        // Respawn in the match and re-give kit items on the next tick
        server.execute(() -> {
            // The task runs later, so this identity check skips it if the match was stopped or
            // replaced in between.
            if (MatchManager.get().getActiveMatch() != match) return;
            match.respawnPlayer(player, server);
            match.regiveKitItems(player);
        });
    }

    /**
     * Finds the slot matching the player's team and picks one of its lobby points at random. If
     * the team is unknown, has no lobby points, the point is missing or the overworld is absent,
     * the player stays where they are. The teleport is queued as a server task and keeps the
     * current rotation.
     */
    private static void teleportToTeamLobby(ServerPlayer player, ActiveMatch match, MinecraftServer server) {
        UUID playerTeam = match.getTeamOf(player.getUUID());
        if (playerTeam == null) return;
        for (MatchTeamSlot slot : match.getDefinition().getTeams()) {
            if (!slot.getTeamId().equals(playerTeam)) continue;
            List<UUID> lobbyIds = slot.getLobbyPointIds();
            if (lobbyIds.isEmpty()) return;
            // The index is uniform over [0, size); with three lobby points, nextInt(3) yields 0, 1
            // or 2.
            UUID lobbyId = lobbyIds.get(new Random().nextInt(lobbyIds.size()));
            MatchPoint point = PointManager.get().getPoint(lobbyId);
            if (point == null) return;
            BlockPos pos = point.getPos();
            ServerLevel level = server.getLevel(Level.OVERWORLD);
            if (level == null) return;
            // Adding 0.5 centers the player on the block: point (10, 64, -3) becomes (10.5, 64,
            // -2.5).
            server.execute(() -> player.teleportTo(
                    level,
                    pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5,
                    player.getYRot(), player.getXRot()));
            return;
        }
    }
}
