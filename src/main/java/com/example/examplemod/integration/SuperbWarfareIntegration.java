/*
 * Forwards each Superb Warfare shot fired by a server-side player to ShootingTracker, keyed by the
 * player's UUID; register must be called once so the static handler below is on the NeoForge event
 * bus.
 */
package com.example.examplemod.integration;

import com.atsuishio.superbwarfare.api.event.ShootEvent;
import com.example.examplemod.glow.ShootingTracker;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Регистрирует обработчик ShootEvent из Superb Warfare.
 */
public class SuperbWarfareIntegration {

    public static void register() {
        // Registering the class object, not an instance, subscribes only static @SubscribeEvent
        // methods such as onGunShoot.
        NeoForge.EVENT_BUS.register(SuperbWarfareIntegration.class);
    }

    @SubscribeEvent
    public static void onGunShoot(ShootEvent.Post event) {
        // Shooters that are not a ServerPlayer are not recorded.
        if (event.getShooter() instanceof ServerPlayer player) {
            ShootingTracker.recordShot(player.getUUID());
        }
    }
}
