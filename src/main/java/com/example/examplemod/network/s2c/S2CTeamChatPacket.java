/*
 * Defines a team chat payload that carries the sender's name, the sender's team role and the
 * message text, identified by the examplemod:team_chat_msg type.
 */
package com.example.examplemod.network.s2c;

import com.example.examplemod.team.TeamRole;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record S2CTeamChatPacket(String senderName, TeamRole senderRole, String message)
        implements CustomPacketPayload {

    public static final Type<S2CTeamChatPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("examplemod", "team_chat_msg"));

    /**
     * Fields go on the wire in the order listed here, and the role uses TeamRole's own codec;
     * reordering these lines changes the byte layout, which both ends must share.
     */
    public static final StreamCodec<ByteBuf, S2CTeamChatPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8,      S2CTeamChatPacket::senderName,
            TeamRole.STREAM_CODEC,          S2CTeamChatPacket::senderRole,
            ByteBufCodecs.STRING_UTF8,      S2CTeamChatPacket::message,
            S2CTeamChatPacket::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
