package com.example.examplemod.glow;

import com.example.examplemod.Config;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * ShootingTracker — отслеживает, когда игрок последний раз стрелял.
 *
 * Длительность свечения читается из Config.GLOW_SHOOT_DURATION_MS.
 * GlowServerTicker вызывает isShooting(uuid) каждые 10 тиков.
 */
public class ShootingTracker {

    private static long shootGlowMs() {
        return Config.GLOW_SHOOT_DURATION_MS.getAsInt();
    }

    private static final Map<UUID, Long> lastShotTime = new ConcurrentHashMap<>();

    private ShootingTracker() {}

    /**
     * Регистрирует момент выстрела (вызывается из WeaponEventHandler).
     */
    public static void recordShot(UUID playerUUID) {
        lastShotTime.put(playerUUID, System.currentTimeMillis());
    }

    /**
     * Возвращает true, если игрок стрелял в течение последних GLOW_SHOOT_DURATION_MS мс.
     */
    public static boolean isShooting(UUID playerUUID) {
        Long last = lastShotTime.get(playerUUID);
        return last != null && (System.currentTimeMillis() - last) < shootGlowMs();
    }

    /** Удаляет запись игрока — чтобы не накапливать мёртвые записи. */
    public static void removePlayer(UUID playerUUID) {
        lastShotTime.remove(playerUUID);
    }

    /** Сбрасывает всё. */
    public static void clear() {
        lastShotTime.clear();
    }
}
