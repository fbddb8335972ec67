/*
 * Client-to-server request to save or create a point group, carrying an optional group id, a name
 * and a minimum player count.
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

/** 客户端请求：保存/创建点位组 */
public record C2SSaveCycle(Optional<UUID> cycleId, String name, int minPlayerCount) implements CustomPacketPayload {
    public static final Type<C2SSaveCycle> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("examplemod", "c2s_save_cycle"));
    /**
     * Field order on the wire is cycleId, name, minPlayerCount; for example, no id, name "A" and
     * count 2 encode as 1 + 2 + 1 = 4 bytes, and name is capped at 32767 characters by
     * STRING_UTF8.
     */
    public static final StreamCodec<ByteBuf, C2SSaveCycle> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.optional(UUIDUtil.STREAM_CODEC), C2SSaveCycle::cycleId,
            ByteBufCodecs.STRING_UTF8, C2SSaveCycle::name,
            ByteBufCodecs.VAR_INT, C2SSaveCycle::minPlayerCount,
            C2SSaveCycle::new
    );
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
