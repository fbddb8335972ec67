/*
 * Carries a new team's name and description from client to server as two UTF-8 strings.
 */
package com.example.examplemod.network.c2s;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client → Server: создать новую команду */
public record C2SCreateTeamPacket(String name, String description) implements CustomPacketPayload {

    public static final Type<C2SCreateTeamPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("examplemod", "c2s_create_team"));

    /**
     * Writes name, then description, and reads them back in that order into the constructor, so
     * reordering these lines changes the wire format. Each string is bounded by STRING_UTF8's
     * default maximum length, and a longer one fails to encode.
     */
    public static final StreamCodec<ByteBuf, C2SCreateTeamPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8, C2SCreateTeamPacket::name,
                    ByteBufCodecs.STRING_UTF8, C2SCreateTeamPacket::description,
                    C2SCreateTeamPacket::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
