/*
 * Client-to-server request to open the GUI for the point at a given block position.
 */
package com.example.examplemod.network.c2s;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client → Server: 请求打开点位 GUI */
public record C2SRequestPointGui(BlockPos pos) implements CustomPacketPayload {
    public static final Type<C2SRequestPointGui> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("examplemod", "c2s_req_point_gui"));
    /**
     * The position travels as one packed long of 8 bytes, and map() wraps it into the record on
     * decode and unwraps pos() on encode.
     */
    public static final StreamCodec<ByteBuf, C2SRequestPointGui> STREAM_CODEC =
            BlockPos.STREAM_CODEC.map(C2SRequestPointGui::new, C2SRequestPointGui::pos);
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
