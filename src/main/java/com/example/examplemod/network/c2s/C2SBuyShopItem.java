/*
 * Carries the UUID of the shop item a player wants to buy, from client to server. Price and
 * quantity are not part of the payload.
 */
package com.example.examplemod.network.c2s;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client → Server: игрок покупает предмет в магазине */
public record C2SBuyShopItem(UUID itemId) implements CustomPacketPayload {
    public static final Type<C2SBuyShopItem> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("examplemod", "c2s_buy_shop_item"));
    /**
     * Encodes only the UUID. Decoding wraps it in a new record through the constructor reference.
     */
    public static final StreamCodec<ByteBuf, C2SBuyShopItem> STREAM_CODEC =
            UUIDUtil.STREAM_CODEC.map(C2SBuyShopItem::new, C2SBuyShopItem::itemId);
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
