/*
 * Names one shop item to delete by its shop, tab and item UUIDs, sent from client to server.
 */
package com.example.examplemod.network.c2s;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client → Server: удалить предмет из вкладки магазина */
public record C2SDeleteShopItem(UUID shopId, UUID tabId, UUID itemId) implements CustomPacketPayload {
    public static final Type<C2SDeleteShopItem> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("examplemod", "c2s_delete_shop_item"));
    /**
     * The three UUIDs are written and read in field order: shop, tab, item. Changing that order
     * would give the server mismatched ids without any decode error.
     */
    public static final StreamCodec<ByteBuf, C2SDeleteShopItem> STREAM_CODEC =
            StreamCodec.composite(
                    UUIDUtil.STREAM_CODEC, C2SDeleteShopItem::shopId,
                    UUIDUtil.STREAM_CODEC, C2SDeleteShopItem::tabId,
                    UUIDUtil.STREAM_CODEC, C2SDeleteShopItem::itemId,
                    C2SDeleteShopItem::new
            );
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
