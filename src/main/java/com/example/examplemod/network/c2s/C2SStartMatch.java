/*
 * Carries only a match UUID. The codec maps the plain UUID codec onto the record, so the packet
 * body is exactly 16 bytes with no extra framing.
 */
package com.example.examplemod.network.c2s;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record C2SStartMatch(UUID matchId) implements CustomPacketPayload {

    public static final Type<C2SStartMatch> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("examplemod", "c2s_start_match"));

    /**
     * map builds the record from the UUID on decode and extracts it through matchId on encode.
     */
    public static final StreamCodec<ByteBuf, C2SStartMatch> STREAM_CODEC =
            UUIDUtil.STREAM_CODEC.map(C2SStartMatch::new, C2SStartMatch::matchId);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
