/*
 * Wraps a list of schematic name strings as a custom network payload identified by the
 * examplemod:s2c_schematics type.
 */
package com.example.examplemod.network.s2c;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record S2CSchematicsPacket(List<String> names) implements CustomPacketPayload {

    public static final Type<S2CSchematicsPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("examplemod", "s2c_schematics"));

    /**
     * The list is written as a VarInt count followed by each name as a UTF-8 string, and map
     * converts between that list and the record in both directions.
     */
    public static final StreamCodec<ByteBuf, S2CSchematicsPacket> STREAM_CODEC =
            ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list())
                    .map(S2CSchematicsPacket::new, S2CSchematicsPacket::names);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
