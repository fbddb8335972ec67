/*
 * Client-to-server payload that carries a shop id, a tab id, an optional item id, the item's
 * editable fields, a hand-capture flag and a list of allowed kit UUIDs. STREAM_CODEC writes these
 * in record order, with ItemFields encoded inline between the item id and the boolean.
 */
package com.example.examplemod.network.c2s;

import io.netty.buffer.ByteBuf;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record C2SSaveShopItem(
        UUID shopId,
        UUID tabId,
        Optional<UUID> itemId,              // empty = create
        ItemFields fields,
        boolean captureFromHand,
        List<UUID> allowedKitIds
) implements CustomPacketPayload {

    /**
     * Price and quantity are encoded as VAR_INT, so small non-negative values take few bytes,
     * while any negative value takes five.
     */
    public record ItemFields(String name, int price, String description, int quantity, Optional<UUID> requiredFlagId) {
        public static final StreamCodec<ByteBuf, ItemFields> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.STRING_UTF8, ItemFields::name,
                        ByteBufCodecs.VAR_INT, ItemFields::price,
                        ByteBufCodecs.STRING_UTF8, ItemFields::description,
                        ByteBufCodecs.VAR_INT, ItemFields::quantity,
                        ByteBufCodecs.optional(UUIDUtil.STREAM_CODEC), ItemFields::requiredFlagId,
                        ItemFields::new
                );
    }

    public static final Type<C2SSaveShopItem> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("examplemod", "c2s_save_shop_item"));

    /**
     * Encoding and decoding both follow this entry order, so reordering or inserting an entry
     * changes the byte layout that both sides must share.
     */
    public static final StreamCodec<FriendlyByteBuf, C2SSaveShopItem> STREAM_CODEC =
            StreamCodec.composite(
                    UUIDUtil.STREAM_CODEC, C2SSaveShopItem::shopId,
                    UUIDUtil.STREAM_CODEC, C2SSaveShopItem::tabId,
                    ByteBufCodecs.optional(UUIDUtil.STREAM_CODEC), C2SSaveShopItem::itemId,
                    ItemFields.STREAM_CODEC, C2SSaveShopItem::fields,
                    ByteBufCodecs.BOOL, C2SSaveShopItem::captureFromHand,
                    UUIDUtil.STREAM_CODEC.apply(ByteBufCodecs.list()), C2SSaveShopItem::allowedKitIds,
                    C2SSaveShopItem::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
