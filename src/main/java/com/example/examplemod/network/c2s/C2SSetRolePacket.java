/*
 * Carries one role change request: a target player UUID and a boolean direction, written as 16
 * UUID bytes then one byte, so each packet body is 17 bytes.
 */
package com.example.examplemod.network.c2s;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

// Client -> Server: promote (true) or demote (false) the player with targetUUID.
public record C2SSetRolePacket(UUID targetUUID, boolean promote) implements CustomPacketPayload {

    public static final Type<C2SSetRolePacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("examplemod", "c2s_set_role"));

    /**
     * The order of the fields here fixes the wire order, so decoding reads the UUID before the
     * flag, exactly as it is written.
     */
    public static final StreamCodec<ByteBuf, C2SSetRolePacket> STREAM_CODEC =
            StreamCodec.composite(
                    UUIDUtil.STREAM_CODEC, C2SSetRolePacket::targetUUID,
                    ByteBufCodecs.BOOL,    C2SSetRolePacket::promote,
                    C2SSetRolePacket::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
