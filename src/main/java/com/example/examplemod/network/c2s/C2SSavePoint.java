/*
 * Carries a block position, a name and a type number from client to server, written in that order:
 * the position packed into one long, the name as a length-prefixed UTF-8 string, and the number as
 * a VarInt.
 */
package com.example.examplemod.network.c2s;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record C2SSavePoint(BlockPos pos, String name, int typeOrdinal) implements CustomPacketPayload {

    public static final Type<C2SSavePoint> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("examplemod", "c2s_save_point"));

    /**
     * A negative typeOrdinal still round-trips, but it costs five VarInt bytes.
     */
    public static final StreamCodec<ByteBuf, C2SSavePoint> STREAM_CODEC =
            StreamCodec.composite(
                    BlockPos.STREAM_CODEC, C2SSavePoint::pos,
                    ByteBufCodecs.STRING_UTF8, C2SSavePoint::name,
                    ByteBufCodecs.VAR_INT, C2SSavePoint::typeOrdinal,
                    C2SSavePoint::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
