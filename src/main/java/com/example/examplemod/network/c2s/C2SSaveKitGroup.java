/*
 * Client-to-server request to save or create a kit group, carrying an optional group id and a
 * name.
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

/** 客户端请求：保存/创建套装组 */
public record C2SSaveKitGroup(Optional<UUID> groupId, String name) implements CustomPacketPayload {
    public static final Type<C2SSaveKitGroup> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("examplemod", "c2s_save_kit_group"));
    /**
     * Encodes groupId as a presence byte plus 16 bytes when set, then name as a VarInt length and
     * UTF-8 bytes; for example, a new group named "Red" takes 1 + 4 = 5 bytes.
     */
    public static final StreamCodec<ByteBuf, C2SSaveKitGroup> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.optional(UUIDUtil.STREAM_CODEC), C2SSaveKitGroup::groupId,
            ByteBufCodecs.STRING_UTF8, C2SSaveKitGroup::name,
            C2SSaveKitGroup::new
    );
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
