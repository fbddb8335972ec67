/*
 * Carries a tab save for one shop: the owning shop id is always sent, the tab id only when
 * present, and the tab name comes last.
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

public record C2SSaveShopTab(UUID shopId, Optional<UUID> tabId, String name) implements CustomPacketPayload {

    public static final Type<C2SSaveShopTab> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("examplemod", "c2s_save_shop_tab"));

    /**
     * With a tab id, the layout is 16 bytes of shop UUID, one true byte, 16 bytes of tab UUID,
     * then the name. Without a tab id, the middle shrinks to a single false byte.
     */
    public static final StreamCodec<FriendlyByteBuf, C2SSaveShopTab> STREAM_CODEC =
            StreamCodec.composite(
                    UUIDUtil.STREAM_CODEC, C2SSaveShopTab::shopId,
                    ByteBufCodecs.optional(UUIDUtil.STREAM_CODEC), C2SSaveShopTab::tabId,
                    ByteBufCodecs.STRING_UTF8, C2SSaveShopTab::name,
                    C2SSaveShopTab::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
