/*
 * Client-to-server request with no fields asking for the list of schematics.
 */
package com.example.examplemod.network.c2s;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client → Server: 请求 schematics 列表 */
public record C2SRequestSchematics() implements CustomPacketPayload {
    /**
     * Wire id examplemod:c2s_request_schematics, distinct from every other payload id in this
     * package.
     */
    public static final Type<C2SRequestSchematics> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("examplemod", "c2s_request_schematics"));
    /**
     * Zero-byte body: unit() writes nothing and reads back this one instance.
     */
    public static final StreamCodec<ByteBuf, C2SRequestSchematics> STREAM_CODEC = StreamCodec.unit(new C2SRequestSchematics());
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
