/*
 * Encodes the match-save request a client sends: match settings, a list of team slots and a list
 * of flag ids, turned into bytes and back by STREAM_CODEC. Decoding runs the six composite parts
 * in the listed order, so the wire layout is set by that list, not by the order of the record
 * components. Each team slot nests TeamExtras the same way, so adding a field means changing the
 * record, the getter list and the rebuilding constructor or lambda together.
 */
package com.example.examplemod.network.c2s;

import io.netty.buffer.ByteBuf;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

// Sent for both create (empty existingId) and edit (existingId present).
public record C2SSaveMatch(
        Optional<UUID> existingId,
        String name,
        String description,
        int timerSeconds,
        boolean killScoreEnabled,
        boolean oneLifeMode,
        List<TeamSlotData> teams,
        List<UUID> flagIds
) implements CustomPacketPayload {

    /**
     * The payload id is examplemod:c2s_save_match, and the receiver picks this codec by that id.
     */
    public static final Type<C2SSaveMatch> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("examplemod", "c2s_save_match"));

    // StreamCodec.composite caps at 6 args, so fold the tail fields into one type.
    public static final StreamCodec<ByteBuf, C2SSaveMatch> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.optional(UUIDUtil.STREAM_CODEC), C2SSaveMatch::existingId,
                    ByteBufCodecs.STRING_UTF8, C2SSaveMatch::name,
                    ByteBufCodecs.STRING_UTF8, C2SSaveMatch::description,
                    ByteBufCodecs.VAR_INT, C2SSaveMatch::timerSeconds,
                    MatchConfig.STREAM_CODEC, pkt -> new MatchConfig(pkt.killScoreEnabled(), pkt.oneLifeMode(), pkt.flagIds()),
                    TeamSlotData.STREAM_CODEC.apply(ByteBufCodecs.list()), C2SSaveMatch::teams,
                    (existingId, name, description, timerSeconds, cfg, teams) ->
                            new C2SSaveMatch(existingId, name, description, timerSeconds,
                                    cfg.killScore(), cfg.oneLife(), teams, cfg.flagIds())
            );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    // Bundles per-team extras (scoring + loadout/shop refs).
    public record TeamExtras(int scoreGoal, Optional<UUID> kitGroupId, Optional<UUID> shopId) {
        /**
         * The score goal is written as a VarInt, then each optional as a presence byte followed by
         * 16 UUID bytes when present. For example, goal 5 with both refs empty costs three bytes.
         */
        public static final StreamCodec<ByteBuf, TeamExtras> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, TeamExtras::scoreGoal,
                ByteBufCodecs.optional(UUIDUtil.STREAM_CODEC), TeamExtras::kitGroupId,
                ByteBufCodecs.optional(UUIDUtil.STREAM_CODEC), TeamExtras::shopId,
                TeamExtras::new
        );
    }

    public record TeamSlotData(UUID teamId, String teamName, List<UUID> lobbyPointIds, List<UUID> spawnPointIds, TeamExtras extras) {
        /**
         * A local alias for the shared UUID codec, reused for the team id and both point lists.
         */
        private static final StreamCodec<ByteBuf, UUID> UUID_CODEC = UUIDUtil.STREAM_CODEC;
        /**
         * Each id list is a VarInt count followed by 16 bytes per UUID, so a team with 2 lobby
         * points and 3 spawn points spends 2 + 80 = 82 bytes on those lists.
         */
        public static final StreamCodec<ByteBuf, TeamSlotData> STREAM_CODEC = StreamCodec.composite(
                UUID_CODEC, TeamSlotData::teamId,
                ByteBufCodecs.STRING_UTF8, TeamSlotData::teamName,
                UUID_CODEC.apply(ByteBufCodecs.list()), TeamSlotData::lobbyPointIds,
                UUID_CODEC.apply(ByteBufCodecs.list()), TeamSlotData::spawnPointIds,
                TeamExtras.STREAM_CODEC, TeamSlotData::extras,
                TeamSlotData::new
        );
        // Convenience delegates to extras.
        public int scoreGoal() { return extras.scoreGoal(); }
        public Optional<UUID> kitGroupId() { return extras.kitGroupId(); }
        public Optional<UUID> shopId() { return extras.shopId(); }
    }

    // Bundle match-level fields so the StreamCodec composite stays within its 6-arg limit.
    private record MatchConfig(boolean killScore, boolean oneLife, List<UUID> flagIds) {
        /**
         * Two one-byte booleans, then the flag list as a count plus 16 bytes per id. This part
         * sits between timerSeconds and the team list on the wire, so flagIds travel before teams
         * even though flagIds is the last record component.
         */
        static final StreamCodec<ByteBuf, MatchConfig> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.BOOL, MatchConfig::killScore,
                ByteBufCodecs.BOOL, MatchConfig::oneLife,
                UUIDUtil.STREAM_CODEC.apply(ByteBufCodecs.list()), MatchConfig::flagIds,
                MatchConfig::new
        );
    }
}
