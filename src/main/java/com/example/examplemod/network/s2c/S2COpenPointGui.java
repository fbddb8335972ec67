/*
 * Sends a single block position to the client. The codec maps BlockPos.STREAM_CODEC onto the
 * record, so the payload on the wire is exactly one encoded BlockPos with no other fields.
 */
package com.example.examplemod.network.s2c;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record S2COpenPointGui(BlockPos pos) implements CustomPacketPayload {
    public static final Type<S2COpenPointGui> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("examplemod", "s2c_open_point_gui"));

    public static final StreamCodec<ByteBuf, S2COpenPointGui> STREAM_CODEC =
            BlockPos.STREAM_CODEC.map(S2COpenPointGui::new, S2COpenPointGui::pos);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
