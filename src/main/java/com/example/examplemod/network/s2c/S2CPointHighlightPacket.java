package com.example.examplemod.network.s2c;

import com.example.examplemod.matchmaking.MatchDefinitionManager;
import com.example.examplemod.matchmaking.MatchPoint;
import com.example.examplemod.matchmaking.MatchTeamSlot;
import com.example.examplemod.matchmaking.PointManager;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

public record S2CPointHighlightPacket(List<Entry> entries) implements CustomPacketPayload {

    /**
     * color is written as a fixed four-byte INT. ARGB values with alpha 0xFF, such as 0xFFAA44FF,
     * are negative as Java ints, and a VAR_INT would take five bytes for them.
     */
    public record Entry(BlockPos pos, int color) {
        public static final StreamCodec<ByteBuf, Entry> STREAM_CODEC =
                StreamCodec.composite(
                        BlockPos.STREAM_CODEC, Entry::pos,
                        ByteBufCodecs.INT,     Entry::color,
                        Entry::new
                );
    }

    public static final Type<S2CPointHighlightPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("examplemod", "point_highlight"));

    /**
     * The payload is only the entry list, so the codec is the list codec wrapped and unwrapped by
     * map.
     */
    public static final StreamCodec<ByteBuf, S2CPointHighlightPacket> STREAM_CODEC =
            Entry.STREAM_CODEC.apply(ByteBufCodecs.list())
                    .map(S2CPointHighlightPacket::new, S2CPointHighlightPacket::entries);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    // ── Color helpers ─────────────────────────────────────────────────────────

    /** Purple — lobby point */
    public static final int LOBBY_COLOR = 0xFFAA44FF;
    // Note: we store ARGB. 0xFF alpha + RGB.

    /** Distinct team colors (ARGB). Cycles if > 6 teams. */
    public static final int[] TEAM_COLORS = {
            0xFF22CC44, // green
            0xFF2266FF, // blue
            0xFFFFDD00, // yellow
            0xFFFF4400, // vivid orange
            0xFFFF00FF, // magenta
            0xFF00FFFF, // cyan
    };

    // ── Factory ───────────────────────────────────────────────────────────────

    /**
     * Sends the lobby and spawn points of the given match to the player,
     * lobby points in the lobby color and spawn points in their team's color.
     * An unknown or null match sends an empty list.
     */
    public static void sendForMatch(ServerPlayer player, UUID matchId) {
        if (matchId == null) {
            // No match — no highlights.
            PacketDistributor.sendToPlayer(player,new S2CPointHighlightPacket(List.of()));
            return;
        }

        var def = MatchDefinitionManager.get().get(matchId);
        // An unknown match id sends an empty list, the same as a null id.
        if (def == null) {
            PacketDistributor.sendToPlayer(player,new S2CPointHighlightPacket(List.of()));
            return;
        }

        List<Entry> entries = new ArrayList<>();
        var slots = def.getTeams();

        for (int teamIdx = 0; teamIdx < slots.size(); teamIdx++) {
            MatchTeamSlot slot = slots.get(teamIdx);
            // Colors cycle by slot index. For example, the seventh team (index 6) gets 6 % 6 = 0
            // and reuses green.
            int spawnColor = TEAM_COLORS[teamIdx % TEAM_COLORS.length];

            // Lobby points
            for (UUID lobbyId : slot.getLobbyPointIds()) {
                // Ids whose point no longer exists are skipped without any entry.
                MatchPoint pt = PointManager.get().getPoint(lobbyId);
                // Lobby points use LOBBY_COLOR for every team. A point listed twice yields two
                // entries.
                if (pt != null) entries.add(new Entry(pt.getPos(), LOBBY_COLOR));
            }

            // Spawn points
            for (UUID spawnId : slot.getSpawnPointIds()) {
                MatchPoint pt = PointManager.get().getPoint(spawnId);
                if (pt != null) entries.add(new Entry(pt.getPos(), spawnColor));
            }
        }

        // Entries are ordered by slot, with each slot's lobby points before its spawn points.
        PacketDistributor.sendToPlayer(player,new S2CPointHighlightPacket(entries));
    }
}
