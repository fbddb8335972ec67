/*
 * Carries one player UUID from client to server. TYPE's id names the payload, and STREAM_CODEC
 * writes and reads that UUID as the only field.
 */
package com.example.examplemod.network.c2s;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client → Server: принять заявку игрока в команду */
public record C2SAcceptRequestPacket(UUID playerUUID) implements CustomPacketPayload {
    public static final Type<C2SAcceptRequestPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("examplemod", "c2s_accept_request"));
    /**
     * map turns the UUID codec into a codec for the record: decoding wraps the UUID in a new
     * record, and encoding reads playerUUID back out.
     */
    public static final StreamCodec<ByteBuf, C2SAcceptRequestPacket> STREAM_CODEC =
            UUIDUtil.STREAM_CODEC.map(C2SAcceptRequestPacket::new, C2SAcceptRequestPacket::playerUUID);
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
