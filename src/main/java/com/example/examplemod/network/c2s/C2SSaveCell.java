/*
 * Describes a client-to-server request to save a cell within a given group and kit. The cell id is
 * optional and the name is free text.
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

/** Client → Server: 保存套装格子 */
public record C2SSaveCell(UUID groupId, UUID kitId, Optional<UUID> cellId, String name) implements CustomPacketPayload {
    public static final Type<C2SSaveCell> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("examplemod", "c2s_save_cell"));
    /**
     * Fields are written and read in constructor order. The optional id is prefixed by a presence
     * flag, so an empty cellId writes only that flag.
     */
    public static final StreamCodec<ByteBuf, C2SSaveCell> STREAM_CODEC =
            StreamCodec.composite(
                    UUIDUtil.STREAM_CODEC, C2SSaveCell::groupId,
                    UUIDUtil.STREAM_CODEC, C2SSaveCell::kitId,
                    ByteBufCodecs.optional(UUIDUtil.STREAM_CODEC), C2SSaveCell::cellId,
                    ByteBufCodecs.STRING_UTF8, C2SSaveCell::name,
                    C2SSaveCell::new
            );
    /**
     * Returns the shared TYPE so the network layer can route this payload to its handler.
     */
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
