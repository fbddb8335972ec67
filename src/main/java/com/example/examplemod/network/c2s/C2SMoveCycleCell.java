/*
 * Client-to-server request to move one cell inside a point group, naming the group by cycleId and
 * the cell by cellId, with the up flag choosing the direction of the move.
 */
package com.example.examplemod.network.c2s;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** 客户端请求：移动点位组内的某个格子（上移/下移） */
public record C2SMoveCycleCell(UUID cycleId, UUID cellId, boolean up) implements CustomPacketPayload {
    public static final Type<C2SMoveCycleCell> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("examplemod", "c2s_move_cycle_cell"));
    /**
     * Writes cycleId, cellId, then up in that order and decodes in the same order: 16 + 16 + 1 =
     * 33 bytes per packet.
     */
    public static final StreamCodec<ByteBuf, C2SMoveCycleCell> STREAM_CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, C2SMoveCycleCell::cycleId,
            UUIDUtil.STREAM_CODEC, C2SMoveCycleCell::cellId,
            ByteBufCodecs.BOOL, C2SMoveCycleCell::up,
            C2SMoveCycleCell::new
    );
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
