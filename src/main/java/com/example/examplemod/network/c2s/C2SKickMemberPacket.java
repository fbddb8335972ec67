/*
 * Carries the UUID of the player to remove from a team, from client to server. No team id is part
 * of the payload.
 */
package com.example.examplemod.network.c2s;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client → Server: исключить участника из команды */
public record C2SKickMemberPacket(UUID playerUUID) implements CustomPacketPayload {
    public static final Type<C2SKickMemberPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("examplemod", "c2s_kick_member"));
    /**
     * This is the mapped UUID codec, so the player UUID is the whole wire form.
     */
    public static final StreamCodec<ByteBuf, C2SKickMemberPacket> STREAM_CODEC =
            UUIDUtil.STREAM_CODEC.map(C2SKickMemberPacket::new, C2SKickMemberPacket::playerUUID);
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
