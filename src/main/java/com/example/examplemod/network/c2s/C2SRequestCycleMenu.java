/*
 * Client-to-server request, with no payload, to open the point group menu; the packet's type alone
 * carries the meaning.
 */
package com.example.examplemod.network.c2s;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client → Server: 请求打开点位组菜单 */
public record C2SRequestCycleMenu() implements CustomPacketPayload {
    public static final Type<C2SRequestCycleMenu> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("examplemod", "c2s_request_cycle_menu"));
    /**
     * unit() writes zero bytes, and decoding hands back this one shared instance.
     */
    public static final StreamCodec<ByteBuf, C2SRequestCycleMenu> STREAM_CODEC = StreamCodec.unit(new C2SRequestCycleMenu());
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
