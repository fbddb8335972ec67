/*
 * Defines an empty server-to-client payload whose arrival is the whole message; it has no fields,
 * so the receiver only has to recognise its type id.
 */
package com.example.examplemod.network.s2c;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Тонкий пакет — сервер → клиент: закрыть меню команд. */
public record S2CCloseTeamPanelPacket() implements CustomPacketPayload {
    public static final Type<S2CCloseTeamPanelPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("examplemod", "close_team_panel"));
    /**
     * unit encodes no bytes and decodes every packet to this one instance.
     */
    public static final StreamCodec<ByteBuf, S2CCloseTeamPanelPacket> STREAM_CODEC =
            StreamCodec.unit(new S2CCloseTeamPanelPacket());
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
