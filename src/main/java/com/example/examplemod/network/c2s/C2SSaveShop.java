/*
 * Carries an optional shop id and a shop name from client to server. The codec is typed on
 * FriendlyByteBuf, so it can only be used with that buffer type, even though each of its parts
 * works on a plain ByteBuf.
 */
package com.example.examplemod.network.c2s;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record C2SSaveShop(Optional<UUID> shopId, String name) implements CustomPacketPayload {

    public static final Type<C2SSaveShop> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("examplemod", "c2s_save_shop"));

    /**
     * An absent shopId costs one false byte; a present one costs that byte plus 16 UUID bytes,
     * followed by the name.
     */
    public static final StreamCodec<FriendlyByteBuf, C2SSaveShop> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.optional(UUIDUtil.STREAM_CODEC), C2SSaveShop::shopId,
                    ByteBufCodecs.STRING_UTF8, C2SSaveShop::name,
                    C2SSaveShop::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
