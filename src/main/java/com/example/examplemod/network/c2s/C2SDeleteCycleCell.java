/*
 * Names one cell of a cycle to delete. It goes from client to server as the cycle UUID followed by
 * the cell UUID.
 */
package com.example.examplemod.network.c2s;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client → Server: удалить ячейку из цикла */
public record C2SDeleteCycleCell(UUID cycleId, UUID cellId) implements CustomPacketPayload {
    public static final Type<C2SDeleteCycleCell> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("examplemod", "c2s_delete_cycle_cell"));
    /**
     * Both fields are UUIDs, so a change in this order would still decode without error but hand
     * the server the ids in the wrong roles.
     */
    public static final StreamCodec<ByteBuf, C2SDeleteCycleCell> STREAM_CODEC =
            StreamCodec.composite(
                    UUIDUtil.STREAM_CODEC, C2SDeleteCycleCell::cycleId,
                    UUIDUtil.STREAM_CODEC, C2SDeleteCycleCell::cellId,
                    C2SDeleteCycleCell::new
            );
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
