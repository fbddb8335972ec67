/*
 * Builds a server-to-client payload that snapshots every shop held by ShopManager as a nested tree
 * of shop, tab and item records, and defines the stream codecs that write and read that tree.
 * build() walks the manager's shops, their tabs and their items, copying each into immutable
 * records. The packet codec is a length-prefixed list of shop codecs, each wrapping a list of tab
 * codecs, which in turn wrap item codecs, so bytes follow that same nesting. Field order inside
 * each composite is the wire order, so both sides must use these same codecs.
 */
package com.example.examplemod.network.s2c;

import com.example.examplemod.shop.ShopManager;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public record S2CShopsPacket(List<ShopData> shops) implements CustomPacketPayload {

    /**
     * Channel id examplemod:s2c_shops, returned by type() so the network layer can match incoming
     * payloads to this codec.
     */
    public static final Type<S2CShopsPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("examplemod", "s2c_shops"));

    // ── Records sérialisables ────────────────────────────────────────────────

    public record ItemMeta(UUID id, String name, int price, String description) {
        /**
         * Wire order is id, name, price, description; VAR_INT keeps small prices short, while a
         * negative price costs five bytes.
         */
        public static final StreamCodec<ByteBuf, ItemMeta> STREAM_CODEC = StreamCodec.composite(
                UUIDUtil.STREAM_CODEC, ItemMeta::id,
                ByteBufCodecs.STRING_UTF8, ItemMeta::name,
                ByteBufCodecs.VAR_INT, ItemMeta::price,
                ByteBufCodecs.STRING_UTF8, ItemMeta::description,
                ItemMeta::new);
    }

    /**
     * The four scalar fields sit together in ItemMeta so this composite needs only five entries;
     * the accessors below let callers read them as if they were flat fields.
     */
    public record ShopItemData(
            ItemMeta meta, ItemStack item, int quantity,
            List<UUID> allowedKitIds, Optional<UUID> requiredFlagId) {

        public UUID id() { return meta.id(); }
        public String name() { return meta.name(); }
        public int price() { return meta.price(); }
        public String description() { return meta.description(); }

        /**
         * Needs RegistryFriendlyByteBuf because ItemStack encoding uses registry access;
         * OPTIONAL_STREAM_CODEC accepts an empty stack, and optional() writes a presence flag
         * before the UUID.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ShopItemData> STREAM_CODEC =
                StreamCodec.composite(
                        ItemMeta.STREAM_CODEC, ShopItemData::meta,
                        ItemStack.OPTIONAL_STREAM_CODEC, ShopItemData::item,
                        ByteBufCodecs.VAR_INT, ShopItemData::quantity,
                        UUIDUtil.STREAM_CODEC.apply(ByteBufCodecs.list()), ShopItemData::allowedKitIds,
                        ByteBufCodecs.optional(UUIDUtil.STREAM_CODEC), ShopItemData::requiredFlagId,
                        ShopItemData::new);
    }

    public record ShopTabData(UUID id, String name, List<ShopItemData> items) {
        /**
         * A tab is its id and name followed by a length-prefixed list of its items.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ShopTabData> STREAM_CODEC =
                StreamCodec.composite(
                        UUIDUtil.STREAM_CODEC, ShopTabData::id,
                        ByteBufCodecs.STRING_UTF8, ShopTabData::name,
                        ShopItemData.STREAM_CODEC.apply(ByteBufCodecs.list()), ShopTabData::items,
                        ShopTabData::new);
    }

    public record ShopData(UUID id, String name, List<ShopTabData> tabs) {
        public static final StreamCodec<RegistryFriendlyByteBuf, ShopData> STREAM_CODEC =
                StreamCodec.composite(
                        UUIDUtil.STREAM_CODEC, ShopData::id,
                        ByteBufCodecs.STRING_UTF8, ShopData::name,
                        ShopTabData.STREAM_CODEC.apply(ByteBufCodecs.list()), ShopData::tabs,
                        ShopData::new);
    }

    /**
     * The packet is nothing but the shop list, so map() converts between the list and the record
     * in both directions.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, S2CShopsPacket> STREAM_CODEC =
            ShopData.STREAM_CODEC.apply(ByteBufCodecs.list())
                    .map(S2CShopsPacket::new, S2CShopsPacket::shops);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static S2CShopsPacket build() {
        // An empty stack is sent as ItemStack.EMPTY, kit ids go into a fresh ArrayList, and a null
        // flag id becomes Optional.empty(). For example, one shop with two tabs of three items
        // each yields one ShopData holding two ShopTabData of three ShopItemData.
        List<ShopData> result = ShopManager.get().getShops().stream()
                .map(s -> new ShopData(s.getId(), s.getName(),
                        s.getTabs().stream()
                                .map(t -> new ShopTabData(t.getId(), t.getName(),
                                        t.getItems().stream()
                                                .map(i -> new ShopItemData(
                                                        new ItemMeta(i.getId(), i.getName(), i.getPrice(), i.getDescription()),
                                                        i.getItem().isEmpty() ? ItemStack.EMPTY : i.getItem(),
                                                        i.getQuantity(),
                                                        new ArrayList<>(i.getAllowedKitIds()),
                                                        Optional.ofNullable(i.getRequiredFlagId())
                                                ))
                                                .toList()
                                ))
                                .toList()))
                .toList();
        // The packet holds only the snapshot lists built above, not the manager's shop objects.
        return new S2CShopsPacket(result);
    }
}
