/*
 * Sends the server's view of every capture flag to the client as one list. Each FlagState holds
 * where a flag is, its name and radius, and its type as a plain int. A nested CaptureInfo adds the
 * owning team, the team now capturing and a progress value. The codecs nest: the packet's list
 * codec calls FlagState's codec for each element, and that codec calls CaptureInfo's.
 */
package com.example.examplemod.network.s2c;

import io.netty.buffer.ByteBuf;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Сервер → клиент: состояния флагов.
 */
public record S2CFlagStatesPacket(List<FlagState> flags) implements CustomPacketPayload {

    public static final Type<S2CFlagStatesPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("examplemod", "s2c_flag_states"));

    /** Данные захвата — owningTeam / capturingTeam / progress. */
    public record CaptureInfo(Optional<UUID> owningTeam, Optional<UUID> capturingTeam, int progress) {
        /**
         * optional writes a presence boolean and then the UUID only when present. A flag with
         * neither an owner nor a capturer costs two bytes plus the progress varint.
         */
        public static final StreamCodec<ByteBuf, CaptureInfo> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.optional(UUIDUtil.STREAM_CODEC), CaptureInfo::owningTeam,
                ByteBufCodecs.optional(UUIDUtil.STREAM_CODEC), CaptureInfo::capturingTeam,
                ByteBufCodecs.VAR_INT,   CaptureInfo::progress,
                CaptureInfo::new
        );
    }

    /** Состояние одного флага. */
    public record FlagState(
            UUID    flagId,
            BlockPos pos,
            String  name,
            int     radius,
            int     typeOrdinal,
            CaptureInfo capture
    ) {
        /**
         * typeOrdinal is sent as a bare int that the receiver has to turn back into a type, so
         * both sides must use the same ordering. Field order here must match on both ends.
         */
        public static final StreamCodec<ByteBuf, FlagState> STREAM_CODEC = StreamCodec.composite(
                UUIDUtil.STREAM_CODEC,   FlagState::flagId,
                BlockPos.STREAM_CODEC,   FlagState::pos,
                ByteBufCodecs.STRING_UTF8, FlagState::name,
                ByteBufCodecs.VAR_INT,   FlagState::radius,
                ByteBufCodecs.VAR_INT,   FlagState::typeOrdinal,
                CaptureInfo.STREAM_CODEC, FlagState::capture,
                FlagState::new
        );

        /**
         * These accessors delegate to the nested capture record, so callers can read capture
         * fields straight off a FlagState.
         */
        public Optional<UUID> owningTeam()    { return capture.owningTeam(); }
        public Optional<UUID> capturingTeam() { return capture.capturingTeam(); }
        public int progress()                 { return capture.progress(); }
    }

    /**
     * list() writes the element count as a varint first, so an empty flag list encodes as a single
     * zero byte.
     */
    public static final StreamCodec<ByteBuf, S2CFlagStatesPacket> STREAM_CODEC = StreamCodec.composite(
            FlagState.STREAM_CODEC.apply(ByteBufCodecs.list()), S2CFlagStatesPacket::flags,
            S2CFlagStatesPacket::new
    );

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
