/*
 * Client-to-server request with no fields asking for the match menu.
 */
package com.example.examplemod.network.c2s;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record C2SRequestMatchMenu() implements CustomPacketPayload {
    public static final Type<C2SRequestMatchMenu> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("examplemod", "c2s_req_match_menu"));

    /**
     * An empty record has only one value, so unit() encodes nothing and decodes to this same
     * instance.
     */
    public static final StreamCodec<ByteBuf, C2SRequestMatchMenu> STREAM_CODEC =
            StreamCodec.unit(new C2SRequestMatchMenu());

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
