package com.example.examplemod.client;

import com.example.examplemod.network.s2c.S2CFlagStatesPacket;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.core.BlockPos;

/**
 * Client-side copy of flag states received from the server.
 */
public class ClientFlagState {

    private static final List<S2CFlagStatesPacket.FlagState> flags = new ArrayList<>();

    // ------------------------------------------------------------------
    // Per-flag smoothed progress
    //
    // A simple dead-reckoning (linear extrapolation) model: the rate of
    // progress change is derived from the last two server readings and
    // extrapolated forward from the most recent one:
    //
    //   smoothed = latestServerVal + ratePerSecond * secondsSinceLatest
    //
    // The extrapolated result is clamped to [0, 1].
    // On the first packet, or whenever the capturing team changes, we use a flat
    // snap (rate = 0) instead of extrapolating.
    // ------------------------------------------------------------------

    private static final class Anim {
        /** Server-authoritative progress at the last update (0..1). */
        float  baseVal;
        /** Rate of change measured from the two most recent updates (units/sec). */
        float  ratePerSec;
        /** System.nanoTime() when baseVal was received. */
        long   updateNs;
        /** True when baseVal is shown as is, without extrapolation. */
        boolean snap;

        Anim(float baseVal, float ratePerSec, long updateNs, boolean snap) {
            this.baseVal    = baseVal;
            this.ratePerSec = ratePerSec;
            this.updateNs   = updateNs;
            this.snap       = snap;
        }
    }

    private static final Map<UUID, Anim>  progressAnim      = new HashMap<>();
    private static final Map<UUID, UUID>  lastCapturingTeam = new HashMap<>();

    public static void update(S2CFlagStatesPacket pkt) {
        flags.clear();
        flags.addAll(pkt.flags());

        long now = System.nanoTime();
        for (var f : pkt.flags()) {
            UUID  id          = f.flagId();
            UUID  prevTeam    = lastCapturingTeam.get(id);
            UUID  curTeam     = f.capturingTeam().orElse(null);
            boolean teamChanged = !Objects.equals(prevTeam, curTeam);
            lastCapturingTeam.put(id, curTeam);

            // Owned and not contested → snap to full immediately.
            boolean isCaptured = f.owningTeam().isPresent() && f.capturingTeam().isEmpty();
            if (isCaptured) {
                progressAnim.put(id, new Anim(1f, 0f, now, true));
                continue;
            }

            // No capturing team → progress counts as 0.
            float serverVal = f.capturingTeam().isPresent() ? f.progress() / 100f : 0f;

            Anim prev = progressAnim.get(id);
            if (teamChanged || prev == null) {
                // No reliable rate — snap so there's no wrong extrapolation.
                progressAnim.put(id, new Anim(serverVal, 0f, now, true));
            } else {
                // Measure actual rate from the two most recent server readings.
                float dt            = (now - prev.updateNs) / 1_000_000_000f;
                float measuredRate  = dt > 0f ? (serverVal - prev.baseVal) / dt : 0f;
                progressAnim.put(id, new Anim(serverVal, measuredRate, now, false));
            }
        }
    }

    public static void clear() {
        flags.clear();
        progressAnim.clear();
        lastCapturingTeam.clear();
    }

    /**
     * Returns the smoothed capture progress for a flag (0.0–1.0).
     * Extrapolates from the last known server reading using the measured rate of change,
     * clamping the extrapolated value to [0, 1].
     */
    public static float getSmoothedProgress(UUID flagId) {
        Anim a = progressAnim.get(flagId);
        if (a == null) return 0f;
        return computeSmoothed(a, System.nanoTime());
    }

    private static float computeSmoothed(Anim a, long nowNs) {
        if (a.snap) return a.baseVal;
        float elapsed = (nowNs - a.updateNs) / 1_000_000_000f;
        return Math.max(0f, Math.min(1f, a.baseVal + a.ratePerSec * elapsed));
    }

    public static S2CFlagStatesPacket.FlagState getFlagAt(BlockPos pos) {
        for (var f : flags) if (f.pos().equals(pos)) return f;
        return null;
    }

    public static List<S2CFlagStatesPacket.FlagState> getFlagsInRange(BlockPos playerPos) {
        List<S2CFlagStatesPacket.FlagState> result = new ArrayList<>();
        for (var f : flags) {
            double dx = (f.pos().getX() + 0.5) - playerPos.getX();
            double dz = (f.pos().getZ() + 0.5) - playerPos.getZ();
            if (Math.sqrt(dx * dx + dz * dz) <= f.radius()) {
                result.add(f);
            }
        }
        return result;
    }

    public static List<S2CFlagStatesPacket.FlagState> getFlags() {
        return Collections.unmodifiableList(flags);
    }
}
