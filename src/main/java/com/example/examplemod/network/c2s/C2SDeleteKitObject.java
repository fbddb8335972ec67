/*
 * Names one object to delete by its full id path: group, kit, cell and object. It goes from client
 * to server as four UUIDs.
 */
package com.example.examplemod.network.c2s;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client → Server: удалить объект ячейки кита */
public record C2SDeleteKitObject(UUID groupId, UUID kitId, UUID cellId, UUID objId) implements CustomPacketPayload {
    public static final Type<C2SDeleteKitObject> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("examplemod", "c2s_delete_kit_object"));
    /**
     * Values go out and come back in the order listed, so the path arrives outermost first. All
     * four fields have the same type, so an order slip would decode silently into the wrong ids.
     */
    public static final StreamCodec<ByteBuf, C2SDeleteKitObject> STREAM_CODEC =
            StreamCodec.composite(
                    UUIDUtil.STREAM_CODEC, C2SDeleteKitObject::groupId,
                    UUIDUtil.STREAM_CODEC, C2SDeleteKitObject::kitId,
                    UUIDUtil.STREAM_CODEC, C2SDeleteKitObject::cellId,
                    UUIDUtil.STREAM_CODEC, C2SDeleteKitObject::objId,
                    C2SDeleteKitObject::new
            );
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
