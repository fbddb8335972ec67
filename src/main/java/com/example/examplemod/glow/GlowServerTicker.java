/*
 * Every tenth server tick, computes a glow colour for each online member of each team and sends
 * each team a packet mapping its members' UUIDs to colours. The colour is chosen from low health
 * first, then recent shooting as reported by ShootingTracker, then a plain alive state, and Config
 * switches can turn each check off. Teams with no online members send nothing that round.
 */
package com.example.examplemod.glow;

import com.example.examplemod.Config;
import com.example.examplemod.network.PacketHandler;
import com.example.examplemod.network.s2c.S2CGlowUpdatePacket;
import com.example.examplemod.team.Team;
import com.example.examplemod.team.TeamManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * GlowServerTicker — рассылает S2CGlowUpdatePacket каждые 10 тиков.
 *
 * Порог HP читается из Config.GLOW_LOW_HP_THRESHOLD.
 */
@EventBusSubscriber(modid = "examplemod")
public class GlowServerTicker {

    private static final int TICK_INTERVAL = 10;
    /**
     * A static counter shared by every tick event that counts post-ticks since the last broadcast.
     */
    private static int tickCounter = 0;

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // Pre-increment makes the body run on every tenth call: counts 1 to 9 return early, and 10
        // resets the counter to 0 and proceeds.
        if (++tickCounter < TICK_INTERVAL) return;
        tickCounter = 0;

        MinecraftServer server = event.getServer();
        TeamManager mgr = TeamManager.get();

        for (Team team : mgr.getAllTeams()) {
            Map<UUID, GlowColor> colorMap = new HashMap<>();
            for (UUID memberUUID : team.getMembers().keySet()) {
                ServerPlayer member = server.getPlayerList().getPlayer(memberUUID);
                // Offline members are skipped and left out of the map.
                if (member == null) continue;

                GlowColor color = computeColor(member);
                colorMap.put(memberUUID, color);
            }
            if (colorMap.isEmpty()) continue;

            S2CGlowUpdatePacket pkt = S2CGlowUpdatePacket.from(colorMap);
            // Each team gets only its own members' colours, handed to
            // PacketHandler.broadcastToTeam with the team and server.
            PacketHandler.broadcastToTeam(team, pkt, server);
        }
    }

    /**
     * Вычисляет цвет участника.
     * Приоритет: RED (низкое HP) > ORANGE (стреляет) > GREEN (здоров) > NONE.
     * Каждый канал проверяется через Config — можно отключить в конфиге.
     */
    private static GlowColor computeColor(ServerPlayer player) {
        // RED: критически низкое HP (порог из Config)
        if (Config.GLOW_RED_ENABLED.getAsBoolean()
                && player.getHealth() < Config.GLOW_LOW_HP_THRESHOLD.getAsInt()) {
            // Float health is compared with an integer threshold. With a threshold of 6, a player
            // at 5.5 HP glows red even while shooting, and one at 6.0 does not.
            return GlowColor.RED;
        }

        // ORANGE: недавно стрелял
        if (Config.GLOW_ORANGE_ENABLED.getAsBoolean()
                && ShootingTracker.isShooting(player.getUUID())) {
            return GlowColor.ORANGE;
        }

        // GREEN: базовый статус "живой"
        if (Config.GLOW_GREEN_ENABLED.getAsBoolean()) {
            return GlowColor.GREEN;
        }

        // Reached when every enabled check fails, for example a healthy player who is not shooting
        // while the GREEN switch is off.
        return GlowColor.NONE;
    }
}
