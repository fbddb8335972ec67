/*
 * Carries a server-to-client match timer update: the match phase as an enum ordinal, the seconds
 * remaining and the receiving team's score.
 */
package com.example.examplemod.network.s2c;

import com.example.examplemod.matchmaking.ActiveMatch;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record S2CMatchTimerPacket(
        int phaseOrdinal,
        int remainingSeconds,
        int myTeamScore
) implements CustomPacketPayload {

    public static final Type<S2CMatchTimerPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("examplemod", "match_timer")
    );
    /**
     * Fields are written and read as VarInts in record order, so both sides must keep this order.
     * Small non-negative values stay compact; for example, 90 seconds fits in one byte.
     */
    public static final StreamCodec<ByteBuf, S2CMatchTimerPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, S2CMatchTimerPacket::phaseOrdinal,
            ByteBufCodecs.VAR_INT, S2CMatchTimerPacket::remainingSeconds,
            ByteBufCodecs.VAR_INT, S2CMatchTimerPacket::myTeamScore,
            S2CMatchTimerPacket::new
    );

    public ActiveMatch.Phase phase() {
        // Looks the ordinal up by index in Phase.values(), so sender and receiver need the same
        // enum declaration order. An ordinal outside that range throws
        // ArrayIndexOutOfBoundsException.
        return ActiveMatch.Phase.values()[phaseOrdinal];
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
