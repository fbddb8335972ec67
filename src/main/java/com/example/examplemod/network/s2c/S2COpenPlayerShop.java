/*
 * Carries the data for a player shop screen: the shop name, tabs of priced item offers, every kit
 * reference, the player's current kit if any, and the flag ids the player owns. Each offer holds a
 * full ItemStack together with the kit ids and the optional flag id tied to it. The codecs nest
 * from ItemData into TabData and then into the payload codec, and both ends must read the fields
 * in the same order.
 */
package com.example.examplemod.network.s2c;

import io.netty.buffer.ByteBuf;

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

/**
 * Packet that opens a player shop screen on the client.
 *
 * <p>Wire format uses {@link RegistryFriendlyByteBuf} because items are
 * serialized as full {@link ItemStack}s.
 */
public record S2COpenPlayerShop(
        String                   shopName,
        List<TabData>            tabs,
        List<KitRef>             allKits,
        Optional<UUID>           playerKitId,
        List<UUID>               ownedFlagIds
) implements CustomPacketPayload {

    // ── Supporting records ────────────────────────────────────────────────────

    public record KitRef(UUID id, String name) {
        /**
         * A plain ByteBuf codec, which still fits inside the registry-aware payload codec because
         * RegistryFriendlyByteBuf is a ByteBuf.
         */
        public static final StreamCodec<ByteBuf, KitRef> STREAM_CODEC = StreamCodec.composite(
                UUIDUtil.STREAM_CODEC,   KitRef::id,
                ByteBufCodecs.STRING_UTF8, KitRef::name,
                KitRef::new
        );
    }

    /**
     * price and quantity travel as VarInts. An empty requiredFlagId means the offer names no flag.
     */
    public record ItemData(
            UUID         id,
            String       name,
            int          price,
            String       description,
            ItemStack    item,
            int          quantity,
            List<UUID>   allowedKitIds,
            Optional<UUID> requiredFlagId
    ) {
        /**
         * Bundles the last five ItemData fields so that ItemData's composite takes four parts. The
         * bundle exists only for encoding and decoding.
         */
        private record ItemExtra(String description, ItemStack item, int quantity,
                                 List<UUID> allowedKitIds, Optional<UUID> requiredFlagId) {
            /**
             * ItemStack.OPTIONAL_STREAM_CODEC accepts an empty stack, so an offer with no item
             * still encodes. Because it needs registry access, this codec and every codec
             * containing it are typed on RegistryFriendlyByteBuf.
             */
            static final StreamCodec<RegistryFriendlyByteBuf, ItemExtra> STREAM_CODEC =
                    StreamCodec.composite(
                            ByteBufCodecs.STRING_UTF8, ItemExtra::description,
                            ItemStack.OPTIONAL_STREAM_CODEC,                             ItemExtra::item,
                            ByteBufCodecs.VAR_INT,       ItemExtra::quantity,
                            UUIDUtil.STREAM_CODEC.apply(ByteBufCodecs.list()), ItemExtra::allowedKitIds,
                            ByteBufCodecs.optional(UUIDUtil.STREAM_CODEC), ItemExtra::requiredFlagId,
                            ItemExtra::new
                    );
        }

        /**
         * Wire order equals component order: id, name, price, then description, item, quantity,
         * allowedKitIds and requiredFlagId. The two lambdas pack and unpack ItemExtra, and both
         * must change when a field is added.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ItemData> STREAM_CODEC =
                StreamCodec.composite(
                        UUIDUtil.STREAM_CODEC,  ItemData::id,
                        ByteBufCodecs.STRING_UTF8, ItemData::name,
                        ByteBufCodecs.VAR_INT,     ItemData::price,
                        ItemExtra.STREAM_CODEC, d -> new ItemExtra(d.description(), d.item(),
                                d.quantity(), d.allowedKitIds(), d.requiredFlagId()),
                        (id, name, price, extra) -> new ItemData(
                                id, name, price, extra.description(), extra.item(),
                                extra.quantity(), extra.allowedKitIds(), extra.requiredFlagId())
                );
    }

    /**
     * Items are written as a size-prefixed list, so an empty tab costs only its id, its name and a
     * zero count.
     */
    public record TabData(UUID id, String name, List<ItemData> items) {
        public static final StreamCodec<RegistryFriendlyByteBuf, TabData> STREAM_CODEC =
                StreamCodec.composite(
                        UUIDUtil.STREAM_CODEC,    TabData::id,
                        ByteBufCodecs.STRING_UTF8, TabData::name,
                        ItemData.STREAM_CODEC.apply(ByteBufCodecs.list()),          TabData::items,
                        TabData::new
                );
    }

    // ── Codec ─────────────────────────────────────────────────────────────────

    public static final Type<S2COpenPlayerShop> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("examplemod", "s2c_open_player_shop"));

    /**
     * Writes shopName, tabs, allKits, the optional playerKitId (a presence boolean, then the UUID)
     * and ownedFlagIds, in that order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, S2COpenPlayerShop> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8,  S2COpenPlayerShop::shopName,
                    TabData.STREAM_CODEC.apply(ByteBufCodecs.list()),             S2COpenPlayerShop::tabs,
                    KitRef.STREAM_CODEC.apply(ByteBufCodecs.list()), S2COpenPlayerShop::allKits,
                    ByteBufCodecs.optional(UUIDUtil.STREAM_CODEC), S2COpenPlayerShop::playerKitId,
                    UUIDUtil.STREAM_CODEC.apply(ByteBufCodecs.list()), S2COpenPlayerShop::ownedFlagIds,
                    S2COpenPlayerShop::new
            );

    /**
     * Returns the shared TYPE constant, keyed to examplemod:s2c_open_player_shop.
     */
    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
