/*
 * Client-to-server request to create a match, optionally carrying the id of an existing match to
 * edit instead.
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

public record C2SRequestCreateMatch(Optional<UUID> editMatchId) implements CustomPacketPayload {
    public static final Type<C2SRequestCreateMatch> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("examplemod", "c2s_req_create_match"));

    /**
     * optional() writes a presence boolean and then the UUID only if present, so the body is 1
     * byte when empty and 17 bytes when an id is set.
     */
    public static final StreamCodec<ByteBuf, C2SRequestCreateMatch> STREAM_CODEC =
            ByteBufCodecs.optional(UUIDUtil.STREAM_CODEC)
                    .map(C2SRequestCreateMatch::new, C2SRequestCreateMatch::editMatchId);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
