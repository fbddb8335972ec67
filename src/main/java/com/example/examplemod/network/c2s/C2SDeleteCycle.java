/*
 * Carries the UUID of the cycle to delete, from client to server, as its only field.
 */
package com.example.examplemod.network.c2s;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client → Server: удалить цикл матчей */
public record C2SDeleteCycle(UUID cycleId) implements CustomPacketPayload {
    public static final Type<C2SDeleteCycle> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("examplemod", "c2s_delete_cycle"));
    /**
     * The codec is just the UUID codec, mapped to and from the record.
     */
    public static final StreamCodec<ByteBuf, C2SDeleteCycle> STREAM_CODEC =
            UUIDUtil.STREAM_CODEC.map(C2SDeleteCycle::new, C2SDeleteCycle::cycleId);
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
