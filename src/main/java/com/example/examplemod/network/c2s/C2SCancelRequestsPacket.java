/*
 * An empty payload from client to server. Its type id alone tells the server what the player is
 * asking for.
 */
package com.example.examplemod.network.c2s;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client → Server: игрок отменяет все свои заявки на вступление (без данных) */
public record C2SCancelRequestsPacket() implements CustomPacketPayload {
    public static final Type<C2SCancelRequestsPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("examplemod", "c2s_cancel_requests"));
    /**
     * unit writes no bytes, and each decode returns this same instance, which is fine because the
     * record has no fields.
     */
    public static final StreamCodec<ByteBuf, C2SCancelRequestsPacket> STREAM_CODEC = StreamCodec.unit(new C2SCancelRequestsPacket());
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
