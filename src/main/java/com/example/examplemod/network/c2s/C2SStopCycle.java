/*
 * A stop request with no fields. Its unit codec writes zero bytes, and decoding returns the same
 * shared instance every time.
 */
package com.example.examplemod.network.c2s;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record C2SStopCycle() implements CustomPacketPayload {

    /**
     * The payload id is the only thing that identifies this request, since the body is empty.
     */
    public static final Type<C2SStopCycle> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("examplemod", "c2s_stop_cycle"));

    // Codec is a singleton — all instances are equal.
    public static final StreamCodec<ByteBuf, C2SStopCycle> STREAM_CODEC =
            StreamCodec.unit(new C2SStopCycle());

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
