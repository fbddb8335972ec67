/*
 * Describes one team's panel: its id and name, its members with role and online status, pending
 * requests by uuid and name, and a flag asking the receiver to open the screen. The from overloads
 * copy TeamManager.TeamPanelData into the nested MemberEntry and RequestEntry records. The outer
 * codec encodes each list by delegating to those records' own codecs, so every codec's field order
 * must match its record's components.
 */
package com.example.examplemod.network.s2c;

import com.example.examplemod.team.TeamManager;
import com.example.examplemod.team.TeamRole;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record S2CTeamPanelPacket(
        UUID teamId,
        String teamName,
        List<MemberEntry> members,
        List<RequestEntry> requests,
        boolean openScreen
) implements CustomPacketPayload {

    public record MemberEntry(UUID uuid, String name, TeamRole role, boolean online) {
        public static final StreamCodec<ByteBuf, MemberEntry> STREAM_CODEC = StreamCodec.composite(
                UUIDUtil.STREAM_CODEC,         MemberEntry::uuid,
                ByteBufCodecs.STRING_UTF8,     MemberEntry::name,
                TeamRole.STREAM_CODEC,         MemberEntry::role,
                ByteBufCodecs.BOOL,            MemberEntry::online,
                MemberEntry::new
        );
    }

    public record RequestEntry(UUID uuid, String name) {
        public static final StreamCodec<ByteBuf, RequestEntry> STREAM_CODEC = StreamCodec.composite(
                UUIDUtil.STREAM_CODEC,     RequestEntry::uuid,
                ByteBufCodecs.STRING_UTF8, RequestEntry::name,
                RequestEntry::new
        );
    }

    public static final CustomPacketPayload.Type<S2CTeamPanelPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("examplemod", "team_panel"));

    /**
     * Each list goes on the wire as a VarInt count followed by its elements, and decoding always
     * builds mutable ArrayLists. The lists that from builds with toList are unmodifiable, so the
     * decoded record can hold a different list type than the one that was sent.
     */
    public static final StreamCodec<ByteBuf, S2CTeamPanelPacket> STREAM_CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC,                                           S2CTeamPanelPacket::teamId,
            ByteBufCodecs.STRING_UTF8,                                       S2CTeamPanelPacket::teamName,
            ByteBufCodecs.collection(ArrayList::new, MemberEntry.STREAM_CODEC),  S2CTeamPanelPacket::members,
            ByteBufCodecs.collection(ArrayList::new, RequestEntry.STREAM_CODEC), S2CTeamPanelPacket::requests,
            ByteBufCodecs.BOOL,                                              S2CTeamPanelPacket::openScreen,
            S2CTeamPanelPacket::new
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }

    /**
     * Shorthand that sets openScreen to false, so the packet carries panel data without the
     * open-screen flag.
     */
    public static S2CTeamPanelPacket from(TeamManager.TeamPanelData data) {
        return from(data, false);
    }

    /**
     * Copies each member and request field by field into the wire records, keeping their source
     * order, and takes the openScreen flag from the caller. An empty member or request list
     * encodes as a count of zero.
     */
    public static S2CTeamPanelPacket from(TeamManager.TeamPanelData data, boolean openScreen) {
        return new S2CTeamPanelPacket(
                data.teamId(),
                data.teamName(),
                data.members().stream()
                        .map(m -> new MemberEntry(m.uuid(), m.name(), m.role(), m.online()))
                        .toList(),
                data.requests().stream()
                        .map(r -> new RequestEntry(r.uuid(), r.name()))
                        .toList(),
                openScreen
        );
    }
}
