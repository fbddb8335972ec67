/*
 * Names one cell to delete by its full id path: group, kit and cell. It goes from client to server
 * as three UUIDs.
 */
package com.example.examplemod.network.c2s;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client → Server: удалить ячейку кита */
public record C2SDeleteCell(UUID groupId, UUID kitId, UUID cellId) implements CustomPacketPayload {
    public static final Type<C2SDeleteCell> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("examplemod", "c2s_delete_cell"));
    /**
     * composite writes the three UUIDs in field order and reads them back into the constructor in
     * the same order. groupId, kitId and cellId must keep their positions, because all three have
     * the same type and a swap would still decode.
     */
    public static final StreamCodec<ByteBuf, C2SDeleteCell> STREAM_CODEC =
            StreamCodec.composite(
                    UUIDUtil.STREAM_CODEC, C2SDeleteCell::groupId,
                    UUIDUtil.STREAM_CODEC, C2SDeleteCell::kitId,
                    UUIDUtil.STREAM_CODEC, C2SDeleteCell::cellId,
                    C2SDeleteCell::new
            );
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
