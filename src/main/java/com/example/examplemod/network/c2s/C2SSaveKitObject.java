/*
 * Describes a client-to-server request to save an object under a group, kit and cell. It has an
 * optional object id plus a name and description.
 */
package com.example.examplemod.network.c2s;

import io.netty.buffer.ByteBuf;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client → Server: 保存套装对象 */
public record C2SSaveKitObject(UUID groupId, UUID kitId, UUID cellId, Optional<UUID> objId, String name, String description) implements CustomPacketPayload {
    public static final Type<C2SSaveKitObject> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("examplemod", "c2s_save_kit_object"));
    /**
     * The three parent ids are always written as full UUIDs, while objId is preceded by a presence
     * flag. Both strings are written as length-prefixed UTF-8, name first and then description.
     */
    public static final StreamCodec<ByteBuf, C2SSaveKitObject> STREAM_CODEC =
            StreamCodec.composite(
                    UUIDUtil.STREAM_CODEC, C2SSaveKitObject::groupId,
                    UUIDUtil.STREAM_CODEC, C2SSaveKitObject::kitId,
                    UUIDUtil.STREAM_CODEC, C2SSaveKitObject::cellId,
                    ByteBufCodecs.optional(UUIDUtil.STREAM_CODEC), C2SSaveKitObject::objId,
                    ByteBufCodecs.STRING_UTF8, C2SSaveKitObject::name,
                    ByteBufCodecs.STRING_UTF8, C2SSaveKitObject::description,
                    C2SSaveKitObject::new
            );
    /**
     * Returns TYPE, whose path c2s_save_kit_object tells this payload apart from the other save
     * requests.
     */
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
