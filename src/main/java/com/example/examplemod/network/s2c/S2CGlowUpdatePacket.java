/*
 * Sends the client a player UUID to glow colour map, flattened into a list of entries because the
 * codec works on lists. On the server, from builds the packet from a map and drops NONE colours.
 * On the receiving side, toMap turns the list back into a map.
 */
package com.example.examplemod.network.s2c;

import com.example.examplemod.glow.GlowColor;

import io.netty.buffer.ByteBuf;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Сервер → клиент: UUID игрока → цвет свечения. NONE не передаётся. */
public record S2CGlowUpdatePacket(List<Entry> entries) implements CustomPacketPayload {
    public record Entry(UUID uuid, GlowColor color) {}

    public static final Type<S2CGlowUpdatePacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("examplemod", "glow_update"));

    private static final StreamCodec<ByteBuf, Entry> ENTRY_CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC,      Entry::uuid,
            GlowColor.STREAM_CODEC,     Entry::color,
            Entry::new
    );
    /**
     * map wraps the list codec so the packet encodes as nothing but the entry list: a count, then
     * each UUID followed by its colour.
     */
    public static final StreamCodec<ByteBuf, S2CGlowUpdatePacket> STREAM_CODEC = ENTRY_CODEC
            .apply(ByteBufCodecs.list())
            .map(S2CGlowUpdatePacket::new, S2CGlowUpdatePacket::entries);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    /**
     * NONE entries are filtered out, so an empty map or one holding only NONE yields a packet with
     * an empty list.
     */
    public static S2CGlowUpdatePacket from(Map<UUID, GlowColor> map) {
        List<Entry> list = map.entrySet().stream()
                .filter(e -> e.getValue() != GlowColor.NONE)
                .map(e -> new Entry(e.getKey(), e.getValue()))
                .collect(Collectors.toList());
        return new S2CGlowUpdatePacket(list);
    }

    /**
     * Collectors.toMap throws IllegalStateException on a repeated UUID. Lists built by from cannot
     * repeat a key because they come from a map, but a list passed straight to the constructor
     * could.
     */
    public Map<UUID, GlowColor> toMap() {
        return entries.stream().collect(Collectors.toMap(Entry::uuid, Entry::color));
    }
}
