/*
 * Carries the server-to-client payload that opens the match creation screen. build() snapshots the
 * teams, points, kit groups, flags and shops their managers return into flat id-and-name entries.
 * When it is given the id of a known match, it also adds that match's full settings so they can be
 * edited. Each nested record owns a StreamCodec, and the payload codec chains them, so encoding
 * and decoding walk one fixed field order. Both ends must use the same codecs, and changing the
 * order or type of any component changes the wire format.
 */
package com.example.examplemod.network.s2c;

import com.example.examplemod.flag.FlagManager;
import com.example.examplemod.kit.KitGroupManager;
import com.example.examplemod.matchmaking.MatchDefinition;
import com.example.examplemod.matchmaking.MatchDefinitionManager;
import com.example.examplemod.matchmaking.PointManager;
import com.example.examplemod.shop.ShopManager;
import com.example.examplemod.team.TeamManager;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Component order here is also the write order of STREAM_CODEC below. existingMatch is empty when
 * build() finds no match to edit.
 */
public record S2COpenCreateMatch(
        List<TeamEntry>        availableTeams,
        List<PointEntry>       availablePoints,
        Optional<MatchData>    existingMatch,
        List<GroupEntry>       kitGroups,
        List<FlagEntry>        availableFlags,
        List<ShopEntry>        availableShops
) implements CustomPacketPayload {

    public record TeamEntry(UUID teamId, String name) {
        public static final StreamCodec<ByteBuf, TeamEntry> STREAM_CODEC = StreamCodec.composite(
                UUIDUtil.STREAM_CODEC, TeamEntry::teamId,
                ByteBufCodecs.STRING_UTF8, TeamEntry::name,
                TeamEntry::new);
    }

    /**
     * typeOrdinal is the ordinal of the point's type enum, taken in build(). Reordering that
     * enum's constants changes the number sent for the same type.
     */
    public record PointEntry(UUID pointId, String display, int typeOrdinal) {
        public static final StreamCodec<ByteBuf, PointEntry> STREAM_CODEC = StreamCodec.composite(
                UUIDUtil.STREAM_CODEC, PointEntry::pointId,
                ByteBufCodecs.STRING_UTF8, PointEntry::display,
                ByteBufCodecs.VAR_INT,    PointEntry::typeOrdinal,
                PointEntry::new);
    }

    public record GroupEntry(UUID id, String name) {
        public static final StreamCodec<ByteBuf, GroupEntry> STREAM_CODEC = StreamCodec.composite(
                UUIDUtil.STREAM_CODEC, GroupEntry::id,
                ByteBufCodecs.STRING_UTF8, GroupEntry::name,
                GroupEntry::new);
    }

    /**
     * radius and typeOrdinal are written as VarInts, which take one byte for 0 to 127 and five
     * bytes for any negative value. typeOrdinal depends on enum declaration order in the same way
     * as in PointEntry.
     */
    public record FlagEntry(UUID flagId, String name, int radius, int typeOrdinal) {
        public static final StreamCodec<ByteBuf, FlagEntry> STREAM_CODEC = StreamCodec.composite(
                UUIDUtil.STREAM_CODEC,  FlagEntry::flagId,
                ByteBufCodecs.STRING_UTF8, FlagEntry::name,
                ByteBufCodecs.VAR_INT,  FlagEntry::radius,
                ByteBufCodecs.VAR_INT,  FlagEntry::typeOrdinal,
                FlagEntry::new);
    }

    public record ShopEntry(UUID id, String name) {
        public static final StreamCodec<ByteBuf, ShopEntry> STREAM_CODEC = StreamCodec.composite(
                UUIDUtil.STREAM_CODEC, ShopEntry::id,
                ByteBufCodecs.STRING_UTF8, ShopEntry::name,
                ShopEntry::new);
    }

    /**
     * Per-team settings nested inside SlotData. An empty kitGroupId or shopId comes from a null
     * value on the slot in build(). Each Optional goes on the wire as a presence boolean, followed
     * by the UUID only when present.
     */
    public record TeamExtras(
            int scoreGoal, Optional<UUID> kitGroupId, Optional<UUID> shopId) {

        public static final StreamCodec<ByteBuf, TeamExtras> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT,                              TeamExtras::scoreGoal,
                ByteBufCodecs.optional(UUIDUtil.STREAM_CODEC), TeamExtras::kitGroupId,
                ByteBufCodecs.optional(UUIDUtil.STREAM_CODEC), TeamExtras::shopId,
                TeamExtras::new);
    }

    public record SlotData(
            UUID teamId,
            String teamName,
            List<UUID> lobbyIds,
            List<UUID> spawnIds,
            TeamExtras extras
    ) {
        /**
         * Writes teamId, teamName, the lobby id list, the spawn id list, then scoreGoal,
         * kitGroupId and shopId from TeamExtras, so on the wire the extras follow the point lists.
         * Each list is prefixed with its size.
         */
        public static final StreamCodec<ByteBuf, SlotData> STREAM_CODEC = StreamCodec.composite(
                UUIDUtil.STREAM_CODEC, SlotData::teamId,
                ByteBufCodecs.STRING_UTF8, SlotData::teamName,
                UUIDUtil.STREAM_CODEC.apply(ByteBufCodecs.list()), SlotData::lobbyIds,
                UUIDUtil.STREAM_CODEC.apply(ByteBufCodecs.list()), SlotData::spawnIds,
                TeamExtras.STREAM_CODEC, SlotData::extras,
                SlotData::new);

        /** Shortcuts to the values held in {@link #extras}. */
        public int scoreGoal() { return extras.scoreGoal(); }
        public Optional<UUID> kitGroupId() { return extras.kitGroupId(); }
        public Optional<UUID> shopId() { return extras.shopId(); }
    }

    /**
     * Full settings of one existing match. slots keep the order of the definition's teams, and
     * assignedFlagIds holds flag UUIDs that the client can match against FlagEntry ids.
     */
    public record MatchData(
            UUID id, String name, String description, int timerSeconds,
            boolean killScoreEnabled, boolean oneLifeMode,
            List<SlotData> slots,
            List<UUID> assignedFlagIds
    ) {
        /** Match-wide flags bundled for encoder/decoder. */
        private record MatchConfig(boolean killScore, boolean oneLife, List<UUID> flagIds) {
            static final StreamCodec<ByteBuf, MatchConfig> STREAM_CODEC = StreamCodec.composite(
                    ByteBufCodecs.BOOL,                                      MatchConfig::killScore,
                    ByteBufCodecs.BOOL,                                      MatchConfig::oneLife,
                    UUIDUtil.STREAM_CODEC.apply(ByteBufCodecs.list()),  MatchConfig::flagIds,
                    MatchConfig::new);
        }

        /**
         * Wire order differs from component order: id, name, description and timerSeconds come
         * first, then killScore, oneLife and the flag ids through MatchConfig, and the slots last.
         * The encoder builds a throwaway MatchConfig from three fields and the decoder lambda
         * unpacks it, so a new MatchData field means changing both lambdas.
         */
        public static final StreamCodec<ByteBuf, MatchData> STREAM_CODEC = StreamCodec.composite(
                UUIDUtil.STREAM_CODEC, MatchData::id,
                ByteBufCodecs.STRING_UTF8, MatchData::name,
                ByteBufCodecs.STRING_UTF8, MatchData::description,
                ByteBufCodecs.VAR_INT, MatchData::timerSeconds,
                MatchConfig.STREAM_CODEC,
                        m -> new MatchConfig(m.killScoreEnabled(), m.oneLifeMode(), m.assignedFlagIds()),
                SlotData.STREAM_CODEC.apply(ByteBufCodecs.list()), MatchData::slots,
                (id, name, desc, timer, cfg, slots) ->
                        new MatchData(id, name, desc, timer,
                                cfg.killScore(), cfg.oneLife(), slots, cfg.flagIds()));
    }

    /**
     * Client and server match this payload by the id examplemod:s2c_open_create_match, so the same
     * id has to be used where the payload is registered on both sides.
     */
    public static final Type<S2COpenCreateMatch> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("examplemod", "s2c_open_create_match"));

    /**
     * Writes teams, points, the optional existing match, kit groups, flags and shops in that
     * order. The optional match is one boolean, followed by the whole MatchData only when it is
     * true.
     */
    public static final StreamCodec<ByteBuf, S2COpenCreateMatch> STREAM_CODEC = StreamCodec.composite(
            TeamEntry.STREAM_CODEC.apply(ByteBufCodecs.list()),  S2COpenCreateMatch::availableTeams,
            PointEntry.STREAM_CODEC.apply(ByteBufCodecs.list()), S2COpenCreateMatch::availablePoints,
            ByteBufCodecs.optional(MatchData.STREAM_CODEC), S2COpenCreateMatch::existingMatch,
            GroupEntry.STREAM_CODEC.apply(ByteBufCodecs.list()), S2COpenCreateMatch::kitGroups,
            FlagEntry.STREAM_CODEC.apply(ByteBufCodecs.list()),  S2COpenCreateMatch::availableFlags,
            ShopEntry.STREAM_CODEC.apply(ByteBufCodecs.list()),  S2COpenCreateMatch::availableShops,
            S2COpenCreateMatch::new);

    /**
     * Returns the shared TYPE constant, so every instance reports the same id.
     */
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Reads each manager at call time, so the payload is a snapshot and later changes reach the
     * client only with a new packet. Lists made by toList() are unmodifiable.
     */
    public static S2COpenCreateMatch build(Optional<UUID> editMatchId) {
        List<TeamEntry> teams = TeamManager.get().getAllTeams().stream()
                .map(t -> new TeamEntry(t.getId(), t.getName())).toList();

        List<PointEntry> points = PointManager.get().getAllPoints().stream()
                .map(p -> new PointEntry(p.getId(), p.display(), p.getType().ordinal()))
                .toList();

        List<GroupEntry> kitGroups = KitGroupManager.get().getGroups().stream()
                .map(g -> new GroupEntry(g.getId(), g.getName())).toList();

        List<FlagEntry> flags = FlagManager.get().getAllFlags().stream()
                .map(f -> new FlagEntry(f.id(), f.name(), f.radius(), f.type().ordinal()))
                .toList();

        List<ShopEntry> shops = ShopManager.get().getShops().stream()
                .map(s -> new ShopEntry(s.getId(), s.getName())).toList();

        Optional<MatchData> existing = Optional.empty();
        // An empty editMatchId skips the lookup, and an id that MatchDefinitionManager returns
        // null for leaves existing empty too. In either case the client gets no prefilled match.
        if (editMatchId.isPresent()) {
            MatchDefinition def = MatchDefinitionManager.get().get(editMatchId.get());
            if (def != null) {
                // Lobby and spawn id lists are copied into new ArrayLists, so the payload does not
                // hold the definition's own list objects. Null kit group or shop ids become empty
                // Optionals for the optional codecs.
                List<SlotData> slots = def.getTeams().stream().map(slot -> new SlotData(
                        slot.getTeamId(),
                        slot.getTeamName(),
                        new ArrayList<>(slot.getLobbyPointIds()),
                        new ArrayList<>(slot.getSpawnPointIds()),
                        new TeamExtras(
                                slot.getScoreGoal(),
                                Optional.ofNullable(slot.getKitGroupId()),
                                Optional.ofNullable(slot.getShopId())
                        )
                )).toList();
                // The flag id list is copied the same way. The argument order follows the record
                // components, not the wire order that MatchData's codec uses.
                existing = Optional.of(new MatchData(
                        def.getId(), def.getName(), def.getDescription(),
                        def.getTimerSeconds(),
                        def.isKillScoreEnabled(),
                        def.isOneLifeMode(),
                        slots,
                        new ArrayList<>(def.getFlagIds())
                ));
            }
        }
        return new S2COpenCreateMatch(teams, points, existing, kitGroups, flags, shops);
    }
}
