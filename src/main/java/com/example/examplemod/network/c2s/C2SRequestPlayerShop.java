/*
 * Client-to-server request with no fields asking for the player shop; sending the typed packet is
 * the whole message.
 */
package com.example.examplemod.network.c2s;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client → Server: 请求玩家商店 */
public record C2SRequestPlayerShop() implements CustomPacketPayload {
    public static final Type<C2SRequestPlayerShop> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("examplemod", "c2s_request_player_shop"));
    /**
     * Encodes to zero bytes; decoding returns this single instance rather than building a new
     * record.
     */
    public static final StreamCodec<ByteBuf, C2SRequestPlayerShop> STREAM_CODEC = StreamCodec.unit(new C2SRequestPlayerShop());
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
