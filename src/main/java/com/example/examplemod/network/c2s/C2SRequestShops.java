/*
 * Client-to-server request with no fields asking for the shop list.
 */
package com.example.examplemod.network.c2s;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record C2SRequestShops() implements CustomPacketPayload {
    public static final Type<C2SRequestShops> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("examplemod", "c2s_request_shops"));
    /**
     * Typed on FriendlyByteBuf, unlike the raw ByteBuf codecs beside it, so it needs a
     * FriendlyByteBuf or subtype; the body is still empty.
     */
    public static final StreamCodec<FriendlyByteBuf, C2SRequestShops> STREAM_CODEC =
            StreamCodec.unit(new C2SRequestShops());

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
