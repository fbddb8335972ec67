/*
 * Defines a payload that lists teams for a menu, plus a flag saying whether the player already
 * belongs to a team. The static from method turns TeamManager menu entries into wire-ready Entry
 * records and wraps them with that flag. The outer codec writes the list by applying Entry's codec
 * to each element.
 */
package com.example.examplemod.network.s2c;

import com.example.examplemod.team.TeamManager;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record S2CTeamMenuPacket(
        List<Entry> entries,
        boolean playerIsInTeam
) implements CustomPacketPayload {

    public record Entry(
            UUID teamId,
            UUID creatorUUID,
            String name,
            String description,
            int memberCount,
            boolean hasApplied
    ) {
        /**
         * memberCount is written as a VarInt, so small counts take one byte; a negative count
         * would still encode but take five bytes.
         */
        public static final StreamCodec<ByteBuf, Entry> STREAM_CODEC = StreamCodec.composite(
                UUIDUtil.STREAM_CODEC, Entry::teamId,
                UUIDUtil.STREAM_CODEC, Entry::creatorUUID,
                ByteBufCodecs.STRING_UTF8, Entry::name,
                ByteBufCodecs.STRING_UTF8, Entry::description,
                ByteBufCodecs.VAR_INT, Entry::memberCount,
                ByteBufCodecs.BOOL, Entry::hasApplied,
                Entry::new
        );
    }

    public static final CustomPacketPayload.Type<S2CTeamMenuPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("examplemod", "team_menu"));

    /**
     * The entry list is written as a VarInt count and then each entry; decoding always rebuilds it
     * as an ArrayList.
     */
    public static final StreamCodec<ByteBuf, S2CTeamMenuPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.collection(ArrayList::new, Entry.STREAM_CODEC), S2CTeamMenuPacket::entries,
            ByteBufCodecs.BOOL, S2CTeamMenuPacket::playerIsInTeam,
            S2CTeamMenuPacket::new
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }

    /**
     * A null creator UUID is replaced with this all-zero UUID before encoding, because the UUID
     * codec has no null case.
     */
    private static final UUID NIL_UUID = new UUID(0L, 0L);

    public static S2CTeamMenuPacket from(List<TeamManager.TeamMenuEntry> entries, boolean inTeam) {
        // Only creatorUUID gets a null check here; teamId, name and description are copied as they
        // are and must be non-null for the codec to write them, and toList yields an unmodifiable
        // list.
        List<Entry> list = entries.stream()
                .map(e -> new Entry(e.teamId(),
                        e.creatorUUID() != null ? e.creatorUUID() : NIL_UUID,
                        e.name(), e.description(), e.memberCount(), e.hasApplied()))
                .toList();
        return new S2CTeamMenuPacket(list, inTeam);
    }
}
