/*
 * Describes a client-to-server request to save a kit in a group. A kitId that is absent is sent as
 * an empty optional, and the name is sent as a UTF-8 string.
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

/** Client → Server: 保存套装 */
public record C2SSaveKit(UUID groupId, Optional<UUID> kitId, String name) implements CustomPacketPayload {
    public static final Type<C2SSaveKit> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("examplemod", "c2s_save_kit"));
    /**
     * Decoding reads the group, then the optional kit, then the name, in exactly this order, so
     * reordering these pairs breaks compatibility with the receiving side.
     */
    public static final StreamCodec<ByteBuf, C2SSaveKit> STREAM_CODEC =
            StreamCodec.composite(
                    UUIDUtil.STREAM_CODEC, C2SSaveKit::groupId,
                    ByteBufCodecs.optional(UUIDUtil.STREAM_CODEC), C2SSaveKit::kitId,
                    ByteBufCodecs.STRING_UTF8, C2SSaveKit::name,
                    C2SSaveKit::new
            );
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
