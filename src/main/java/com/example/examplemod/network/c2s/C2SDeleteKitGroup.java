/*
 * Carries the UUID of the kit group to delete, from client to server, as its only field.
 */
package com.example.examplemod.network.c2s;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client → Server: удалить группу китов */
public record C2SDeleteKitGroup(UUID groupId) implements CustomPacketPayload {
    public static final Type<C2SDeleteKitGroup> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("examplemod", "c2s_delete_kit_group"));
    /**
     * Mapping the UUID codec makes the wire form exactly the UUID, with nothing added for the
     * record.
     */
    public static final StreamCodec<ByteBuf, C2SDeleteKitGroup> STREAM_CODEC =
            UUIDUtil.STREAM_CODEC.map(C2SDeleteKitGroup::new, C2SDeleteKitGroup::groupId);
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
