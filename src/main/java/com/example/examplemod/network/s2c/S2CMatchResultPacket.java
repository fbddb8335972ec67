/*
 * Tells a client how a match ended (victory, defeat or draw), together with a winner name string.
 */
package com.example.examplemod.network.s2c;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Сервер → клиент: результат матча.
 */
public record S2CMatchResultPacket(Result result, String winnerName) implements CustomPacketPayload {

    public enum Result { VICTORY, DEFEAT, DRAW }

    public static final Type<S2CMatchResultPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("examplemod", "match_result"));

    /**
     * Result travels as its ordinal and is rebuilt with values()[i], so DRAW becomes 2 and back.
     * Reordering or inserting constants in Result changes what each number means on the wire, and
     * an index outside 0–2 throws ArrayIndexOutOfBoundsException on decode.
     */
    public static final StreamCodec<ByteBuf, S2CMatchResultPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT.map(i -> Result.values()[i], Result::ordinal), S2CMatchResultPacket::result,
            ByteBufCodecs.STRING_UTF8, S2CMatchResultPacket::winnerName,
            S2CMatchResultPacket::new
    );

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
