/*
 * Carries one chat message from client to server, encoded as a single length-prefixed UTF-8 string
 * and nothing else.
 */
package com.example.examplemod.network.c2s;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record C2STeamChatPacket(String message) implements CustomPacketPayload {

    /**
     * The path is team_chat, without the c2s_ prefix the other payloads here use, so both sides
     * must register it under exactly this id.
     */
    public static final Type<C2STeamChatPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("examplemod", "team_chat"));

    public static final StreamCodec<ByteBuf, C2STeamChatPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8, C2STeamChatPacket::message,
                    C2STeamChatPacket::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
