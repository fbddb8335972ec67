/*
 * Handles server and player lifecycle events. When the server starts it loads mod data through
 * ModDataManager. When a player logs in it restores any inventory queued in
 * MatchManager.pendingRestores, passes the join to CycleManager and sends the cycle state, plus
 * the team panel if the player has a team. When a player logs out during an ACTIVE match it puts
 * back the inventory the match saved, or empties it. When the server stops it saves, then resets
 * every manager singleton.
 */
package com.example.examplemod.server;

import com.example.examplemod.ModDataManager;
import com.example.examplemod.cycle.CycleManager;
import com.example.examplemod.flag.FlagManager;
import com.example.examplemod.glow.ShootingTracker;
import com.example.examplemod.kit.KitGroupManager;
import com.example.examplemod.matchmaking.ActiveMatch;
import com.example.examplemod.matchmaking.MatchDefinitionManager;
import com.example.examplemod.matchmaking.MatchManager;
import com.example.examplemod.matchmaking.PointManager;
import com.example.examplemod.network.PacketHandler;
import com.example.examplemod.network.s2c.S2CTeamPanelPacket;
import com.example.examplemod.shop.ShopManager;
import com.example.examplemod.team.Team;
import com.example.examplemod.team.TeamManager;

import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "examplemod")
public class ServerEventHandler {

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        // The stop handler writes the same data back through ModDataManager.saveAll.
        ModDataManager.loadAll(event.getServer());
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Only server-side players pass; the pattern variable gives access to player.server and
        // the ServerPlayer overloads used below.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        // Apply any pending inventory restoration
        List<ItemStack> pending = MatchManager.pendingRestores.remove(player.getUUID());
        // remove() both reads and drops the entry, so a queued restore is applied at most once;
        // null means nothing was queued.
        if (pending != null) {
            ActiveMatch.applyInventory(player, pending);
        }

        CycleManager.get().onPlayerJoin(player, player.server);

        // The packet is built after onPlayerJoin, so it reflects whatever that call changed.
        PacketDistributor.sendToPlayer(player, CycleManager.get().buildStatePacket());
        TeamManager mgr = TeamManager.get();
        Team team = mgr.getPlayerTeam(player.getUUID());
        // A player without a team gets only the cycle state.
        if (team == null) return;
        PacketDistributor.sendToPlayer(player,
                S2CTeamPanelPacket.from(mgr.buildPanelData(team, player.server)));
        // Besides the joiner's own panel, the whole team is notified.
        PacketHandler.notifyAllTeamMembers(team, player.server);
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        ShootingTracker.removePlayer(player.getUUID());

        // Mid-match disconnect: restore the pre-match inventory, or clear it if none was saved
        ActiveMatch match = MatchManager.get().getActiveMatch();
        // Outside the ACTIVE phase, or with no match, the inventory is left untouched.
        if (match != null && match.getPhase() == ActiveMatch.Phase.ACTIVE) {
            List<ItemStack> preMatch = match.removeSavedInventory(player.getUUID());
            if (preMatch != null) {
                ActiveMatch.applyInventory(player, preMatch);
            } else {
                // With no saved inventory, items held in the match are wiped rather than kept.
                player.getInventory().clearContent();
            }
        }

        TeamManager mgr = TeamManager.get();
        Team team = mgr.getPlayerTeam(player.getUUID());
        if (team == null) return;
        PacketHandler.notifyAllTeamMembers(team, player.server);
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        MinecraftServer server = event.getServer();
        // Saving must come before the resets, which clear the in-memory state the save would
        // otherwise read.
        ModDataManager.saveAll(server);
        // The managers are static singletons that outlive one server instance in the same JVM, so
        // each is cleared here.
        TeamManager.get().reset();
        MatchManager.get().reset();
        MatchDefinitionManager.get().reset();
        PointManager.get().reset();
        KitGroupManager.get().reset();
        FlagManager.get().reset();
        ShopManager.get().reset();
        CycleManager.get().reset();
    }
}
