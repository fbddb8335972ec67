/*
 * Packs what a client needs to show a flag GUI for the block at pos: the flag's name, radius, type
 * ordinal, nested tuning parameters and the teams on offer. The top-level codec writes the
 * position, name and VarInts in record order. It then hands off to FlagParams' codec and a
 * length-prefixed list of TeamRef entries, so each nested record's codec defines its own slice of
 * the byte stream.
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

public record S2COpenFlagGui(
        BlockPos         pos,
        String           name,
        int              radius,
        int              typeOrdinal,
        FlagParams       params,
        List<TeamRef>    availableTeams
) implements CustomPacketPayload {

    public static final Type<S2COpenFlagGui> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("examplemod", "s2c_open_flag_gui"));

    public record FlagParams(
            int              captureTimeTicks,
            Optional<UUID>   spawnTeamId,
            int              resourceBonus,
            int              resourcePassiveRate
    ) {
        /**
         * spawnTeamId is written as a presence boolean followed by the UUID only when present, so
         * an empty Optional adds one byte.
         */
        public static final StreamCodec<ByteBuf, FlagParams> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT,                                  FlagParams::captureTimeTicks,
                ByteBufCodecs.optional(UUIDUtil.STREAM_CODEC), FlagParams::spawnTeamId,
                ByteBufCodecs.VAR_INT,                                  FlagParams::resourceBonus,
                ByteBufCodecs.VAR_INT,                                  FlagParams::resourcePassiveRate,
                FlagParams::new
        );
    }

    public record TeamRef(UUID id, String name) {
        /**
         * Each team is encoded as its UUID followed by a length-prefixed UTF-8 name, in that
         * order.
         */
        public static final StreamCodec<ByteBuf, TeamRef> STREAM_CODEC = StreamCodec.composite(
                UUIDUtil.STREAM_CODEC,   TeamRef::id,
                ByteBufCodecs.STRING_UTF8, TeamRef::name,
                TeamRef::new
        );
    }

    public static final StreamCodec<ByteBuf, S2COpenFlagGui> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC,              S2COpenFlagGui::pos,
            ByteBufCodecs.STRING_UTF8,          S2COpenFlagGui::name,
            ByteBufCodecs.VAR_INT,              S2COpenFlagGui::radius,
            ByteBufCodecs.VAR_INT,              S2COpenFlagGui::typeOrdinal,
            FlagParams.STREAM_CODEC,            S2COpenFlagGui::params,
            TeamRef.STREAM_CODEC.apply(ByteBufCodecs.list()), S2COpenFlagGui::availableTeams,
            S2COpenFlagGui::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
