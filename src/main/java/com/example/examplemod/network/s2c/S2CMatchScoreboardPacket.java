/*
 * Sends a client the active match scoreboard. It holds every team's id, name, score, score goal,
 * resource count and member UUIDs, plus a myTeamId the receiver can match against those teamId
 * values.
 */
package com.example.examplemod.network.s2c;

import io.netty.buffer.ByteBuf;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Сервер → клиент: скорборд активного матча. */
public record S2CMatchScoreboardPacket(
        UUID myTeamId,
        List<TeamEntry> teams
) implements CustomPacketPayload {

    public static final Type<S2CMatchScoreboardPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("examplemod", "s2c_match_scoreboard"));

    public record TeamEntry(
            UUID teamId,
            String name,
            int score,
            int scoreGoal,
            int resources,
            List<UUID> memberUUIDs
    ) {
        /**
         * score, scoreGoal and resources are VAR_INTs, so each value up to 127 fits in one byte.
         * memberUUIDs is a counted list at 16 bytes per member, so a four-player team adds 1 + 64
         * bytes.
         */
        public static final StreamCodec<ByteBuf, TeamEntry> STREAM_CODEC = StreamCodec.composite(
                UUIDUtil.STREAM_CODEC,           TeamEntry::teamId,
                ByteBufCodecs.STRING_UTF8,       TeamEntry::name,
                ByteBufCodecs.VAR_INT,           TeamEntry::score,
                ByteBufCodecs.VAR_INT,           TeamEntry::scoreGoal,
                ByteBufCodecs.VAR_INT,           TeamEntry::resources,
                UUIDUtil.STREAM_CODEC.apply(ByteBufCodecs.list()), TeamEntry::memberUUIDs,
                TeamEntry::new
        );
    }

    /**
     * myTeamId is a plain UUID, not an Optional, so the sender must always supply one; a null
     * would throw while encoding. The teams list follows as a counted list of TeamEntry.
     */
    public static final StreamCodec<ByteBuf, S2CMatchScoreboardPacket> STREAM_CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC,                  S2CMatchScoreboardPacket::myTeamId,
            TeamEntry.STREAM_CODEC.apply(ByteBufCodecs.list()), S2CMatchScoreboardPacket::teams,
            S2CMatchScoreboardPacket::new
    );

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
