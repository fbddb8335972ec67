/*
 * Carries the UUID of the shop to delete, from client to server, as its only field.
 */
package com.example.examplemod.network.c2s;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client → Server: удалить магазин */
public record C2SDeleteShop(UUID shopId) implements CustomPacketPayload {
    public static final Type<C2SDeleteShop> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("examplemod", "c2s_delete_shop"));
    /**
     * Decoding wraps the UUID it reads in a new record, and encoding writes shopId.
     */
    public static final StreamCodec<ByteBuf, C2SDeleteShop> STREAM_CODEC =
            UUIDUtil.STREAM_CODEC.map(C2SDeleteShop::new, C2SDeleteShop::shopId);
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
