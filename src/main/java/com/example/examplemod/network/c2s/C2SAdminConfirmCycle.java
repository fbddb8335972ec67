/*
 * A payload with no fields that tells the server to confirm a cycle step. Only its type id sets it
 * apart from other payloads.
 */
package com.example.examplemod.network.c2s;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client → Server: администратор подтверждает шаг цикла (WAIT_ADMIN) */
public record C2SAdminConfirmCycle() implements CustomPacketPayload {
    public static final Type<C2SAdminConfirmCycle> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("examplemod", "c2s_admin_confirm_cycle"));
    /**
     * unit writes no bytes and decodes to this one shared instance. That works because the record
     * has no state.
     */
    public static final StreamCodec<ByteBuf, C2SAdminConfirmCycle> STREAM_CODEC = StreamCodec.unit(new C2SAdminConfirmCycle());
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
