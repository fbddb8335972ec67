/*
 * Keeps a single, process-wide map from flag ID to an immutable FlagInfo snapshot of a
 * FlagBlockEntity's settings and position. Entries are replaced by register and removed by
 * unregister or reset. Changes to an entity show up here only after it registers again.
 * buildAllFlagStates turns the current snapshots into packet records with blank capture data.
 */
package com.example.examplemod.flag;

import com.example.examplemod.network.s2c.S2CFlagStatesPacket;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;

/**
 * FlagManager — единый реестр всех меток на сервере (CTF-флаги, спавн, ресурсы).
 */
public class FlagManager {

    private static final FlagManager INSTANCE = new FlagManager();
    private FlagManager() {}
    public static FlagManager get() { return INSTANCE; }

    /**
     * Keyed by flagId, so registering the same flag twice replaces its entry instead of
     * duplicating it.
     */
    private final Map<UUID, FlagInfo> flags = new HashMap<>();

    /** Полная информация о флаге (без состояния захвата). */
    public record FlagInfo(
            UUID    id,
            String  name,
            int     radius,
            FlagType type,
            BlockPos pos,
            int     captureTimeTicks,
            UUID    spawnTeamId,          // может быть null
            int     resourceBonus,
            int     resourcePassiveRate
    ) {}

    // ──────────────── Реестр ────────────────

    public void register(FlagBlockEntity be) {
        // Copies every field now, block position included, so the record does not track the entity
        // afterwards.
        flags.put(be.getFlagId(), new FlagInfo(
                be.getFlagId(), be.getName(), be.getRadius(),
                be.getFlagType(), be.getBlockPos(),
                be.getCaptureTimeTicks(),
                be.getSpawnTeamId(),
                be.getResourceBonus(),
                be.getResourcePassiveRate()
        ));
    }

    public void unregister(UUID flagId) {
        flags.remove(flagId);
    }

    /**
     * Returns null for an unknown or unregistered ID.
     */
    public FlagInfo getFlag(UUID flagId) { return flags.get(flagId); }

    public Collection<FlagInfo> getAllFlags() {
        // A read-only view: callers cannot modify it, but it reflects later register, unregister
        // and reset calls.
        return Collections.unmodifiableCollection(flags.values());
    }

    // ──────────────── Синхронизация ────────────────

    /**
     * Собирает снимок всех флагов для клиентов; состояние захвата в нём пустое.
     */
    public List<S2CFlagStatesPacket.FlagState> buildAllFlagStates() {
        List<S2CFlagStatesPacket.FlagState> result = new ArrayList<>();
        // Order follows HashMap iteration and is unspecified; an empty registry yields an empty
        // list.
        for (FlagInfo info : flags.values()) {
            var emptyCapture = new S2CFlagStatesPacket.CaptureInfo(
                    Optional.empty(), Optional.empty(), 0);
            result.add(new S2CFlagStatesPacket.FlagState(
                    info.id(), info.pos(), info.name(),
                    info.radius(), info.type().ordinal(),
                    emptyCapture
            ));
        }
        return result;
    }

    /**
     * Drops every entry; flags reappear only when their entities register again through onLoad or
     * setup.
     */
    public void reset() {
        flags.clear();
    }
}
