/*
 * Client-to-server query with no fields asking for the list of kit groups that have been created.
 */
package com.example.examplemod.network.c2s;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** 客户端请求：查询已创建的套装组列表 */
public record C2SRequestKitGroups() implements CustomPacketPayload {
    /**
     * Wire id examplemod:c2s_request_kit_groups; the body written by the unit codec below is
     * empty.
     */
    public static final Type<C2SRequestKitGroups> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("examplemod", "c2s_request_kit_groups"));
    public static final StreamCodec<ByteBuf, C2SRequestKitGroups> STREAM_CODEC = StreamCodec.unit(new C2SRequestKitGroups());
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
