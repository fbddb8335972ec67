package com.example.examplemod.glow;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ArrowLooseEvent;

/**
 * WeaponEventHandler — отслеживает события выстрела.
 *
 * Покрывает:
 *  - ArrowLooseEvent: выстрел из лука
 */
@EventBusSubscriber(modid = "examplemod")
public class WeaponEventHandler {

    /**
     * Игрок выпускает стрелу (charge достаточен для выстрела).
     */
    @SubscribeEvent
    public static void onArrowLoose(ArrowLooseEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // выстрелы без натяжения не учитываются
        if (event.getCharge() <= 0) return;

        ShootingTracker.recordShot(player.getUUID());
    }
}
