/*
 * Carries a snapshot of a step-based cycle from server to client: whether it is running, its name,
 * the current step out of a total, and whether it is held waiting for an admin.
 */
package com.example.examplemod.network.s2c;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Сервер → клиент: текущее состояние цикла (запущен/остановлен, шаг, ожидание). */
public record S2CCycleStatePacket(
        boolean running,
        String  cycleName,
        int     currentStep,
        int     totalSteps,
        boolean waitingForAdmin
) implements CustomPacketPayload {

    public static final Type<S2CCycleStatePacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("examplemod", "s2c_cycle_state"));

    /**
     * Fields are written and read in exactly this order, so swapping any two breaks decoding on
     * the other side. A VAR_INT takes one byte for 0–127, so step 3 of 10 costs two bytes for both
     * step numbers together.
     */
    public static final StreamCodec<ByteBuf, S2CCycleStatePacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL,        S2CCycleStatePacket::running,
            ByteBufCodecs.STRING_UTF8, S2CCycleStatePacket::cycleName,
            ByteBufCodecs.VAR_INT,     S2CCycleStatePacket::currentStep,
            ByteBufCodecs.VAR_INT,     S2CCycleStatePacket::totalSteps,
            ByteBufCodecs.BOOL,        S2CCycleStatePacket::waitingForAdmin,
            S2CCycleStatePacket::new
    );

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
