/*
 * Tells the client which kit group the lobby uses, or that none is set, as a single optional UUID.
 */
package com.example.examplemod.network.s2c;

import io.netty.buffer.ByteBuf;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Сервер → клиент: ID группы китов лобби (может отсутствовать). */
public record S2CLobbyKitPacket(Optional<UUID> groupId) implements CustomPacketPayload {
    public static final Type<S2CLobbyKitPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("examplemod", "s2c_lobby_kit"));

    /**
     * Encodes as a presence boolean followed by the 16-byte UUID only when present, so an empty
     * Optional costs one byte.
     */
    public static final StreamCodec<ByteBuf, S2CLobbyKitPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.optional(UUIDUtil.STREAM_CODEC), S2CLobbyKitPacket::groupId,
            S2CLobbyKitPacket::new
    );

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
