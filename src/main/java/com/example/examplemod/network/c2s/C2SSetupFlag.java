/*
 * Carries a flag configuration at a block position from client to server. The name, radius, type
 * number and capture time are grouped in FlagSetup and encoded as one nested part. This keeps the
 * outer composite at five fields plus the constructor. The outer codec then adds the optional
 * spawn team and two resource numbers.
 */
package com.example.examplemod.network.c2s;

import io.netty.buffer.ByteBuf;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record C2SSetupFlag(
        BlockPos pos,
        FlagSetup setup,
        Optional<UUID> spawnTeamId,
        int resourceBonus,
        int resourcePassiveRate
) implements CustomPacketPayload {

    public static final Type<C2SSetupFlag> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("examplemod", "c2s_setup_flag"));

    /**
     * The numbers are VarInts carrying seven bits per byte: a radius of 10 fits in one byte, while
     * 300 needs two.
     */
    public record FlagSetup(String name, int radius, int typeOrdinal, int captureTimeTicks) {
        public static final StreamCodec<ByteBuf, FlagSetup> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.STRING_UTF8, FlagSetup::name,
                        ByteBufCodecs.VAR_INT, FlagSetup::radius,
                        ByteBufCodecs.VAR_INT, FlagSetup::typeOrdinal,
                        ByteBufCodecs.VAR_INT, FlagSetup::captureTimeTicks,
                        FlagSetup::new
                );
    }

    /**
     * Decode order is pos, the four FlagSetup fields, the spawn team presence byte and its UUID
     * when present, then resourceBonus and resourcePassiveRate.
     */
    public static final StreamCodec<ByteBuf, C2SSetupFlag> STREAM_CODEC =
            StreamCodec.composite(
                    BlockPos.STREAM_CODEC, C2SSetupFlag::pos,
                    FlagSetup.STREAM_CODEC, C2SSetupFlag::setup,
                    ByteBufCodecs.optional(UUIDUtil.STREAM_CODEC), C2SSetupFlag::spawnTeamId,
                    ByteBufCodecs.VAR_INT, C2SSetupFlag::resourceBonus,
                    ByteBufCodecs.VAR_INT, C2SSetupFlag::resourcePassiveRate,
                    C2SSetupFlag::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
