/*
 * Names a kit to delete by its group UUID and its own UUID, sent from client to server.
 */
package com.example.examplemod.network.c2s;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client → Server: удалить кит (класс) из группы */
public record C2SDeleteKit(UUID groupId, UUID kitId) implements CustomPacketPayload {
    public static final Type<C2SDeleteKit> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("examplemod", "c2s_delete_kit"));
    /**
     * Writes groupId, then kitId, and reads them back in the same order. Because both are UUIDs,
     * an order mistake would pass decoding unnoticed.
     */
    public static final StreamCodec<ByteBuf, C2SDeleteKit> STREAM_CODEC =
            StreamCodec.composite(
                    UUIDUtil.STREAM_CODEC, C2SDeleteKit::groupId,
                    UUIDUtil.STREAM_CODEC, C2SDeleteKit::kitId,
                    C2SDeleteKit::new
            );
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
