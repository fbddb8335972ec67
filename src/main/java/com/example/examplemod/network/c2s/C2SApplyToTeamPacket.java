/*
 * Carries the UUID of the team a player applies to, from client to server, as its only field.
 */
package com.example.examplemod.network.c2s;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client → Server: заявка на вступление в команду */
public record C2SApplyToTeamPacket(UUID teamId) implements CustomPacketPayload {
    public static final Type<C2SApplyToTeamPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("examplemod", "c2s_apply_to_team"));
    /**
     * The codec writes just the UUID. Decoding builds a new record from it, and encoding reads
     * teamId back.
     */
    public static final StreamCodec<ByteBuf, C2SApplyToTeamPacket> STREAM_CODEC =
            UUIDUtil.STREAM_CODEC.map(C2SApplyToTeamPacket::new, C2SApplyToTeamPacket::teamId);
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
