/*
 * Client-to-server request to save a cell in a point group, sending a flat set of settings:
 * optional cell, point and match ids, a command, goto step index and max times, a schematic name
 * with paste coordinates, and a wait in seconds.
 */
package com.example.examplemod.network.c2s;

import io.netty.buffer.ByteBuf;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** 客户端请求：保存点位组内格子 */
public record C2SSaveCycleCell(
        UUID cycleId,
        Optional<UUID> cellId,
        int typeOrdinal,
        Optional<UUID> pointId,
        Optional<UUID> matchId,
        String command,
        int gotoStepIndex,
        int gotoMaxTimes,
        String schematicName,
        int pasteX,
        int pasteY,
        int pasteZ,
        int waitSeconds
) implements CustomPacketPayload {
    public static final Type<C2SSaveCycleCell> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("examplemod", "c2s_save_cycle_cell"));

    /**
     * Written as one anonymous codec over thirteen fields; decode and encode must list them in the
     * same order, or every later field is read from the wrong bytes.
     */
    public static final StreamCodec<ByteBuf, C2SSaveCycleCell> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public C2SSaveCycleCell decode(ByteBuf buf) {
            // Smallest body: cycleId takes 16 bytes, then one byte each for the other twelve
            // fields when optionals are empty, strings are empty and ints are 0 to 127, giving 28
            // bytes.
            UUID cycleId = UUIDUtil.STREAM_CODEC.decode(buf);
            Optional<UUID> cellId = ByteBufCodecs.optional(UUIDUtil.STREAM_CODEC).decode(buf);
            int typeOrd = ByteBufCodecs.VAR_INT.decode(buf);
            Optional<UUID> pointId = ByteBufCodecs.optional(UUIDUtil.STREAM_CODEC).decode(buf);
            Optional<UUID> matchId = ByteBufCodecs.optional(UUIDUtil.STREAM_CODEC).decode(buf);
            // STRING_UTF8 strings are limited to 32767 characters; a longer command or schematic
            // name fails to encode.
            String command = ByteBufCodecs.STRING_UTF8.decode(buf);
            int gotoStep = ByteBufCodecs.VAR_INT.decode(buf);
            int gotoMax = ByteBufCodecs.VAR_INT.decode(buf);
            String schem = ByteBufCodecs.STRING_UTF8.decode(buf);
            // Paste coordinates use VAR_INT, so a negative value such as -60 always costs 5 bytes,
            // while values from 0 to 127 cost 1.
            int px = ByteBufCodecs.VAR_INT.decode(buf);
            int py = ByteBufCodecs.VAR_INT.decode(buf);
            int pz = ByteBufCodecs.VAR_INT.decode(buf);
            int waitSecs = ByteBufCodecs.VAR_INT.decode(buf);
            return new C2SSaveCycleCell(cycleId, cellId, typeOrd, pointId, matchId, command, gotoStep, gotoMax, schem, px, py, pz, waitSecs);
        }

        @Override
        public void encode(ByteBuf buf, C2SSaveCycleCell v) {
            // Write order mirrors decode above field for field; adding a field means inserting it
            // at the same position in both methods.
            UUIDUtil.STREAM_CODEC.encode(buf, v.cycleId());
            ByteBufCodecs.optional(UUIDUtil.STREAM_CODEC).encode(buf, v.cellId());
            ByteBufCodecs.VAR_INT.encode(buf, v.typeOrdinal());
            ByteBufCodecs.optional(UUIDUtil.STREAM_CODEC).encode(buf, v.pointId());
            ByteBufCodecs.optional(UUIDUtil.STREAM_CODEC).encode(buf, v.matchId());
            ByteBufCodecs.STRING_UTF8.encode(buf, v.command());
            ByteBufCodecs.VAR_INT.encode(buf, v.gotoStepIndex());
            ByteBufCodecs.VAR_INT.encode(buf, v.gotoMaxTimes());
            ByteBufCodecs.STRING_UTF8.encode(buf, v.schematicName());
            ByteBufCodecs.VAR_INT.encode(buf, v.pasteX());
            ByteBufCodecs.VAR_INT.encode(buf, v.pasteY());
            ByteBufCodecs.VAR_INT.encode(buf, v.pasteZ());
            ByteBufCodecs.VAR_INT.encode(buf, v.waitSeconds());
        }
    };

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
