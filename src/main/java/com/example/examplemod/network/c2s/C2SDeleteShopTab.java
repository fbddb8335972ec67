/*
 * Names a shop tab to delete by its shop UUID and its own UUID, sent from client to server.
 */
package com.example.examplemod.network.c2s;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client → Server: удалить вкладку магазина */
public record C2SDeleteShopTab(UUID shopId, UUID tabId) implements CustomPacketPayload {
    public static final Type<C2SDeleteShopTab> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("examplemod", "c2s_delete_shop_tab"));
    /**
     * Writes shopId, then tabId, and reads them in that order into the constructor. Since both are
     * UUIDs, their position is the only thing that tells them apart.
     */
    public static final StreamCodec<ByteBuf, C2SDeleteShopTab> STREAM_CODEC =
            StreamCodec.composite(
                    UUIDUtil.STREAM_CODEC, C2SDeleteShopTab::shopId,
                    UUIDUtil.STREAM_CODEC, C2SDeleteShopTab::tabId,
                    C2SDeleteShopTab::new
            );
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
