/*
 * Registers the mod's network payloads under one registrar: requests from client to server, and
 * snapshots and events from server to client. Each server-bound handler defers its work to the
 * main game thread with enqueueWork, casts the sender to a ServerPlayer and validates the request.
 * Team actions use config gates and role checks; editing actions need permission level 2. The
 * handler then changes one of the singleton managers (teams, points, matches, kits, flags, shops
 * or cycles). It usually persists everything with ModDataManager.saveAll and replies with a
 * freshly rebuilt snapshot. Client-bound handlers pass the decoded packet to ClientEventHandler.
 * The static helpers at the end push team panel snapshots to the online members of a team.
 */
package com.example.examplemod.network;

import com.example.examplemod.Config;
import com.example.examplemod.ModDataManager;
import com.example.examplemod.client.ClientEventHandler;
import com.example.examplemod.cycle.CycleCell;
import com.example.examplemod.cycle.CycleCellType;
import com.example.examplemod.cycle.CycleManager;
import com.example.examplemod.cycle.MatchCycle;
import com.example.examplemod.flag.FlagBlockEntity;
import com.example.examplemod.flag.FlagManager;
import com.example.examplemod.flag.FlagType;
import com.example.examplemod.kit.Kit;
import com.example.examplemod.kit.KitCell;
import com.example.examplemod.kit.KitGroup;
import com.example.examplemod.kit.KitGroupManager;
import com.example.examplemod.matchmaking.ActiveMatch;
import com.example.examplemod.matchmaking.MatchDefinition;
import com.example.examplemod.matchmaking.MatchDefinitionManager;
import com.example.examplemod.matchmaking.MatchManager;
import com.example.examplemod.matchmaking.MatchTeamSlot;
import com.example.examplemod.matchmaking.PointManager;
import com.example.examplemod.matchmaking.PointType;
import com.example.examplemod.network.c2s.C2SAcceptRequestPacket;
import com.example.examplemod.network.c2s.C2SAdminConfirmCycle;
import com.example.examplemod.network.c2s.C2SApplyToTeamPacket;
import com.example.examplemod.network.c2s.C2SBuyShopItem;
import com.example.examplemod.network.c2s.C2SCancelRequestsPacket;
import com.example.examplemod.network.c2s.C2SCreateTeamPacket;
import com.example.examplemod.network.c2s.C2SDeleteCell;
import com.example.examplemod.network.c2s.C2SDeleteCycle;
import com.example.examplemod.network.c2s.C2SDeleteCycleCell;
import com.example.examplemod.network.c2s.C2SDeleteKit;
import com.example.examplemod.network.c2s.C2SDeleteKitGroup;
import com.example.examplemod.network.c2s.C2SDeleteKitObject;
import com.example.examplemod.network.c2s.C2SDeleteShop;
import com.example.examplemod.network.c2s.C2SDeleteShopItem;
import com.example.examplemod.network.c2s.C2SDeleteShopTab;
import com.example.examplemod.network.c2s.C2SKickMemberPacket;
import com.example.examplemod.network.c2s.C2SKitSelectionPacket;
import com.example.examplemod.network.c2s.C2SLeaveTeamPacket;
import com.example.examplemod.network.c2s.C2SMoveCycleCell;
import com.example.examplemod.network.c2s.C2SRequestCreateMatch;
import com.example.examplemod.network.c2s.C2SRequestCycleMenu;
import com.example.examplemod.network.c2s.C2SRequestKitGroups;
import com.example.examplemod.network.c2s.C2SRequestMatchMenu;
import com.example.examplemod.network.c2s.C2SRequestPlayerShop;
import com.example.examplemod.network.c2s.C2SRequestPointGui;
import com.example.examplemod.network.c2s.C2SRequestSchematics;
import com.example.examplemod.network.c2s.C2SRequestShops;
import com.example.examplemod.network.c2s.C2SRequestTeamMenuPacket;
import com.example.examplemod.network.c2s.C2SSaveCell;
import com.example.examplemod.network.c2s.C2SSaveCycle;
import com.example.examplemod.network.c2s.C2SSaveCycleCell;
import com.example.examplemod.network.c2s.C2SSaveKit;
import com.example.examplemod.network.c2s.C2SSaveKitGroup;
import com.example.examplemod.network.c2s.C2SSaveKitObject;
import com.example.examplemod.network.c2s.C2SSaveMatch;
import com.example.examplemod.network.c2s.C2SSavePoint;
import com.example.examplemod.network.c2s.C2SSaveShop;
import com.example.examplemod.network.c2s.C2SSaveShopItem;
import com.example.examplemod.network.c2s.C2SSaveShopTab;
import com.example.examplemod.network.c2s.C2SSetRolePacket;
import com.example.examplemod.network.c2s.C2SSetupFlag;
import com.example.examplemod.network.c2s.C2SStartCycle;
import com.example.examplemod.network.c2s.C2SStartMatch;
import com.example.examplemod.network.c2s.C2SStopCycle;
import com.example.examplemod.network.c2s.C2STeamChatPacket;
import com.example.examplemod.network.s2c.S2CCloseTeamPanelPacket;
import com.example.examplemod.network.s2c.S2CCycleMenuPacket;
import com.example.examplemod.network.s2c.S2CCycleStatePacket;
import com.example.examplemod.network.s2c.S2CFlagStatesPacket;
import com.example.examplemod.network.s2c.S2CGlowUpdatePacket;
import com.example.examplemod.network.s2c.S2CKitGroupsPacket;
import com.example.examplemod.network.s2c.S2CLobbyKitPacket;
import com.example.examplemod.network.s2c.S2CMatchMenuData;
import com.example.examplemod.network.s2c.S2CMatchResultPacket;
import com.example.examplemod.network.s2c.S2CMatchScoreboardPacket;
import com.example.examplemod.network.s2c.S2CMatchTimerPacket;
import com.example.examplemod.network.s2c.S2COpenCreateMatch;
import com.example.examplemod.network.s2c.S2COpenFlagGui;
import com.example.examplemod.network.s2c.S2COpenPlayerShop;
import com.example.examplemod.network.s2c.S2COpenPointGui;
import com.example.examplemod.network.s2c.S2CPointHighlightPacket;
import com.example.examplemod.network.s2c.S2CSchematicsPacket;
import com.example.examplemod.network.s2c.S2CShopsPacket;
import com.example.examplemod.network.s2c.S2CTeamChatPacket;
import com.example.examplemod.network.s2c.S2CTeamMenuPacket;
import com.example.examplemod.network.s2c.S2CTeamPanelPacket;
import com.example.examplemod.shop.Shop;
import com.example.examplemod.shop.ShopItem;
import com.example.examplemod.shop.ShopManager;
import com.example.examplemod.shop.ShopTab;
import com.example.examplemod.team.Team;
import com.example.examplemod.team.TeamManager;
import com.example.examplemod.team.TeamRole;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Holds only static members: the registration entry point and the three team helpers, which the
 * handlers below call and which are public for other callers.
 */
public class PacketHandler {

    /**
     * Each registration pairs a payload TYPE with its STREAM_CODEC and a handler. Every handler
     * body is wrapped in enqueueWork so that it runs on the main thread rather than the network
     * thread, since the managers and the world are touched there.
     */
    public static void register(RegisterPayloadHandlersEvent event) {
        // The registrar is created with version string "1"; the payloads below are registered on
        // it, so both sides of a connection must carry the same version for them to be accepted.
        PayloadRegistrar reg = event.registrar("1");

        // ═══════════════════════════════════════════════
        // C2S
        // ═══════════════════════════════════════════════

        reg.playToServer(C2SRequestTeamMenuPacket.TYPE, C2SRequestTeamMenuPacket.STREAM_CODEC,
                (pkt, ctx) -> ctx.enqueueWork(() -> {
                    // A playToServer handler runs on the server, so the context player is cast to
                    // ServerPlayer; the same cast opens almost every server-bound handler below.
                    ServerPlayer player = (ServerPlayer) ctx.player();
                    TeamManager mgr = TeamManager.get();
                    // The menu entries are built for this player's UUID and sent together with
                    // whether the player is already in a team; this is a read-only request with no
                    // save.
                    List<TeamManager.TeamMenuEntry> entries = mgr.buildMenuEntries(player.getUUID());
                    PacketDistributor.sendToPlayer(player,
                            S2CTeamMenuPacket.from(entries, mgr.isInTeam(player.getUUID())));
                }));

        reg.playToServer(C2SCreateTeamPacket.TYPE, C2SCreateTeamPacket.STREAM_CODEC,
                (pkt, ctx) -> ctx.enqueueWork(() -> {
                    ServerPlayer player = (ServerPlayer) ctx.player();
                    // With the admin-only creation config on, only players with permission level 2
                    // or higher may create a team; anyone else is ignored without a reply packet.
                    if (Config.TEAM_ADMIN_ONLY_CREATE.getAsBoolean() && !player.hasPermissions(2))
                        return;
                    TeamManager mgr = TeamManager.get();
                    // A player already in a team is rejected before the name is checked, so
                    // creating a team never moves someone out of an existing one.
                    if (mgr.isInTeam(player.getUUID())) return;
                    String name = pkt.name().trim();
                    // Length is measured after trimming, so "  Red  " counts as 3 characters; an
                    // empty name or one of 33 or more characters drops the request silently.
                    if (name.isEmpty() || name.length() > 32) return;
                    // The description is trimmed but has no length limit here; the creating player
                    // is passed in as a ServerPlayer.
                    Team team = mgr.createTeam(name, pkt.description().trim(), player);
                    // All mod data is written right after the change and before any reply, the
                    // same save-then-reply order used by the editing handlers below.
                    ModDataManager.saveAll(player.server);
                    // Only the creator gets this panel, built with the extra true argument; no one
                    // else is in the new team yet, so no broadcast is needed.
                    PacketDistributor.sendToPlayer(player,
                            S2CTeamPanelPacket.from(mgr.buildPanelData(team, player.server), true));
                }));

        reg.playToServer(C2SApplyToTeamPacket.TYPE, C2SApplyToTeamPacket.STREAM_CODEC,
                (pkt, ctx) -> ctx.enqueueWork(() -> {
                    ServerPlayer player = (ServerPlayer) ctx.player();
                    TeamManager mgr = TeamManager.get();
                    // applyToTeam reports whether the application was recorded; only on success
                    // are the team's request-handling members refreshed. This path does not call
                    // saveAll.
                    if (mgr.applyToTeam(pkt.teamId(), player)) {
                        Team team = mgr.getTeam(pkt.teamId());
                        // The team is fetched again by id and null-checked before the commanders
                        // are notified, so an id with no team simply ends the handler.
                        if (team != null) notifyCommandersOfUpdate(team, player.server);
                    }
                }));

        reg.playToServer(C2SCancelRequestsPacket.TYPE, C2SCancelRequestsPacket.STREAM_CODEC,
                (pkt, ctx) -> ctx.enqueueWork(() -> {
                    ServerPlayer player = (ServerPlayer) ctx.player();
                    // Drops all pending applications of this player, with no save and no reply
                    // packet.
                    TeamManager.get().cancelAllRequests(player.getUUID());
                }));

        reg.playToServer(C2SLeaveTeamPacket.TYPE, C2SLeaveTeamPacket.STREAM_CODEC,
                (pkt, ctx) -> ctx.enqueueWork(() -> {
                    ServerPlayer player = (ServerPlayer) ctx.player();
                    TeamManager mgr = TeamManager.get();
                    // The team is looked up before leaveTeam so that a reference remains
                    // afterwards for notifying the members who stay.
                    Team team = mgr.getPlayerTeam(player.getUUID());
                    mgr.leaveTeam(player);
                    ModDataManager.saveAll(player.server);
                    // The leaver's panel is closed unconditionally, even if the player had no team
                    // and leaveTeam had nothing to do.
                    PacketDistributor.sendToPlayer(player, new S2CCloseTeamPanelPacket());
                    // No broadcast goes out when team is null or its member count has dropped to
                    // 0; with at least one member left, each online member gets a fresh panel.
                    if (team != null && team.getMemberCount() > 0)
                        notifyAllTeamMembers(team, player.server);
                }));

        reg.playToServer(C2STeamChatPacket.TYPE, C2STeamChatPacket.STREAM_CODEC,
                (pkt, ctx) -> ctx.enqueueWork(() -> {
                    ServerPlayer player = (ServerPlayer) ctx.player();
                    TeamManager mgr = TeamManager.get();
                    Team team = mgr.getPlayerTeam(player.getUUID());
                    // Players without a team cannot use team chat; the message is discarded.
                    if (team == null) return;
                    String msg = pkt.message().trim();
                    // Trimmed text must be 1 to 256 characters; a 300-character message is dropped
                    // entirely, not shortened.
                    if (msg.isEmpty() || msg.length() > 256) return;
                    // The sender's role in the team is packed into the chat packet together with
                    // the display name and the trimmed text.
                    TeamRole role = team.getRole(player.getUUID());
                    S2CTeamChatPacket chatPkt = new S2CTeamChatPacket(
                            player.getName().getString(), role, msg);
                    // Goes to every online member including the sender; chat is not saved.
                    broadcastToTeam(team, chatPkt, player.server);
                }));

        reg.playToServer(C2SAcceptRequestPacket.TYPE, C2SAcceptRequestPacket.STREAM_CODEC,
                (pkt, ctx) -> ctx.enqueueWork(() -> {
                    ServerPlayer acceptor = (ServerPlayer) ctx.player();
                    TeamManager mgr = TeamManager.get();
                    // The request is accepted into the acceptor's own team, so a player with no
                    // team cannot accept anything.
                    Team team = mgr.getPlayerTeam(acceptor.getUUID());
                    if (team == null) return;
                    // acceptRequest receives the team, the applicant's UUID and the acceptor and
                    // reports success; on false nothing is saved or sent.
                    if (mgr.acceptRequest(team, pkt.playerUUID(), acceptor)) {
                        ModDataManager.saveAll(acceptor.server);
                        // getPlayer returns null for an applicant who is offline, and then only
                        // the existing members are refreshed.
                        ServerPlayer newMember = acceptor.server.getPlayerList().getPlayer(pkt.playerUUID());
                        if (newMember != null)
                            PacketDistributor.sendToPlayer(newMember,
                                    S2CTeamPanelPacket.from(mgr.buildPanelData(team, acceptor.server)));
                        // The broadcast reaches all online members, now including the new one, so
                        // the new member can receive a panel twice: once directly and once here.
                        notifyAllTeamMembers(team, acceptor.server);
                    }
                }));

        reg.playToServer(C2SSetRolePacket.TYPE, C2SSetRolePacket.STREAM_CODEC,
                (pkt, ctx) -> ctx.enqueueWork(() -> {
                    ServerPlayer setter = (ServerPlayer) ctx.player();
                    TeamManager mgr = TeamManager.get();
                    Team team = mgr.getPlayerTeam(setter.getUUID());
                    if (team == null) return;
                    // Promotion has two independent gates: the admin-only config (permission level
                    // 2) and, below, being the team's CREATOR. Both must pass.
                    if (Config.TEAM_ADMIN_ONLY_PROMOTE.getAsBoolean() && !setter.hasPermissions(2)) return;
                    if (team.getRole(setter.getUUID()) != TeamRole.CREATOR) return;
                    // A creator cannot change their own role.
                    if (pkt.targetUUID().equals(setter.getUUID())) return;
                    TeamRole targetRole = team.getRole(pkt.targetUUID());
                    // A null role means the target is not in this team. The CREATOR role is never
                    // changed through this packet.
                    if (targetRole == null || targetRole == TeamRole.CREATOR) return;
                    // Only two transitions exist: promote turns a MEMBER into a COMMANDER, and
                    // demote turns a COMMANDER into a MEMBER. Promoting a COMMANDER or demoting a
                    // MEMBER matches neither branch and leaves the roles unchanged.
                    if (pkt.promote() && targetRole == TeamRole.MEMBER)
                        team.promoteToCommander(pkt.targetUUID());
                    else if (!pkt.promote() && targetRole == TeamRole.COMMANDER)
                        team.demoteToMember(pkt.targetUUID());
                    ModDataManager.saveAll(setter.server);
                    notifyAllTeamMembers(team, setter.server);
                }));

        reg.playToServer(C2SKickMemberPacket.TYPE, C2SKickMemberPacket.STREAM_CODEC,
                (pkt, ctx) -> ctx.enqueueWork(() -> {
                    ServerPlayer kicker = (ServerPlayer) ctx.player();
                    TeamManager mgr = TeamManager.get();
                    Team team = mgr.getPlayerTeam(kicker.getUUID());
                    if (team == null) return;
                    // Everything after this runs only when kickMember reports that it removed the
                    // target; kickMember receives the kicker so it can judge the request.
                    if (mgr.kickMember(team, pkt.playerUUID(), kicker)) {
                        ModDataManager.saveAll(kicker.server);
                        // A kicked player who is online has their panel closed; the remaining
                        // members get the updated panel below.
                        ServerPlayer kicked = kicker.server.getPlayerList().getPlayer(pkt.playerUUID());
                        if (kicked != null)
                            PacketDistributor.sendToPlayer(kicked, new S2CCloseTeamPanelPacket());
                        notifyAllTeamMembers(team, kicker.server);
                    }
                }));

        // ── S2C ──────────────────────────────────────────

        reg.playToClient(S2CTeamMenuPacket.TYPE, S2CTeamMenuPacket.STREAM_CODEC,
                (pkt, ctx) -> ctx.enqueueWork(() -> ClientEventHandler.handleTeamMenu(pkt)));

        // Client-bound handlers like this one only forward the decoded packet to
        // ClientEventHandler, deferred to the client's main thread through enqueueWork.
        reg.playToClient(S2CTeamPanelPacket.TYPE, S2CTeamPanelPacket.STREAM_CODEC,
                (pkt, ctx) -> ctx.enqueueWork(() -> ClientEventHandler.handleTeamPanel(pkt)));

        reg.playToClient(S2CTeamChatPacket.TYPE, S2CTeamChatPacket.STREAM_CODEC,
                (pkt, ctx) -> ctx.enqueueWork(() -> ClientEventHandler.handleTeamChat(pkt)));

        // The close packet carries nothing the handler needs, so a no-argument method reference is
        // enqueued instead of a lambda.
        reg.playToClient(S2CCloseTeamPanelPacket.TYPE, S2CCloseTeamPanelPacket.STREAM_CODEC,
                (pkt, ctx) -> ctx.enqueueWork(ClientEventHandler::handleClosePanel));

        reg.playToClient(S2CGlowUpdatePacket.TYPE, S2CGlowUpdatePacket.STREAM_CODEC,
                (pkt, ctx) -> ctx.enqueueWork(() -> ClientEventHandler.handleGlowUpdate(pkt)));

        // ═══════════════════════════════════════════════
        // PUNKTY
        // ═══════════════════════════════════════════════

        reg.playToServer(C2SRequestPointGui.TYPE, C2SRequestPointGui.STREAM_CODEC,
                (pkt, ctx) -> ctx.enqueueWork(() -> {
                    ServerPlayer player = (ServerPlayer) ctx.player();
                    // No permission check here: any player may ask, and the server echoes the
                    // position back so the client opens the point screen for it.
                    PacketDistributor.sendToPlayer(player, new S2COpenPointGui(pkt.pos()));
                }));

        reg.playToServer(C2SSavePoint.TYPE, C2SSavePoint.STREAM_CODEC,
                (pkt, ctx) -> ctx.enqueueWork(() -> {
                    // Creating points requires permission level 2, and the trimmed name must be
                    // non-empty.
                    if (!ctx.player().hasPermissions(2)) return;
                    String name = pkt.name().trim();
                    if (name.isEmpty()) return;
                    // The client's type ordinal is clamped rather than rejected: with four
                    // PointType constants, 7 becomes 3 and -2 becomes 0, so indexing values()
                    // cannot throw.
                    PointType type = PointType.values()[
                            Math.max(0, Math.min(pkt.typeOrdinal(), PointType.values().length - 1))];
                    PointManager.get().createPoint(name, type, pkt.pos());
                    // ctx.player() is cast again here only to reach its server for saving.
                    ModDataManager.saveAll(((ServerPlayer) ctx.player()).server);
                }));

        reg.playToClient(S2COpenPointGui.TYPE, S2COpenPointGui.STREAM_CODEC,
                (pkt, ctx) -> ctx.enqueueWork(() -> ClientEventHandler.handleOpenPointGui(pkt)));

        // ═══════════════════════════════════════════════
        // MECZE
        // ═══════════════════════════════════════════════

        reg.playToServer(C2SRequestMatchMenu.TYPE, C2SRequestMatchMenu.STREAM_CODEC,
                (pkt, ctx) -> ctx.enqueueWork(() -> {
                    ServerPlayer player = (ServerPlayer) ctx.player();
                    // The match menu is rebuilt for each request and sent only to the requester;
                    // no permission is needed to view it.
                    PacketDistributor.sendToPlayer(player, S2CMatchMenuData.build());
                }));

        reg.playToServer(C2SRequestCreateMatch.TYPE, C2SRequestCreateMatch.STREAM_CODEC,
                (pkt, ctx) -> ctx.enqueueWork(() -> {
                    ServerPlayer player = (ServerPlayer) ctx.player();
                    // The Optional edit id is passed through as is, and the same id, or null when
                    // it is absent, selects which point highlights are sent next.
                    PacketDistributor.sendToPlayer(player, S2COpenCreateMatch.build(pkt.editMatchId()));
                    S2CPointHighlightPacket.sendForMatch(player, pkt.editMatchId().orElse(null));
                }));

        reg.playToServer(C2SSaveMatch.TYPE, C2SSaveMatch.STREAM_CODEC,
                (pkt, ctx) -> ctx.enqueueWork(() -> {
                    ServerPlayer player = (ServerPlayer) ctx.player();
                    if (!player.hasPermissions(2)) return;
                    MatchDefinitionManager mgr = MatchDefinitionManager.get();
                    // Optional.map turns a null lookup into empty, so an existingId that matches
                    // no definition falls through to create a new one, just like an absent id.
                    MatchDefinition def = pkt.existingId()
                            .map(mgr::get)
                            .orElseGet(() -> mgr.create(pkt.name(), pkt.description()));
                    // Name and description are set again even on a freshly created definition, so
                    // both branches end with the same fields taken from the packet.
                    def.setName(pkt.name());
                    def.setDescription(pkt.description());
                    def.setTimerSeconds(pkt.timerSeconds());
                    def.setKillScoreEnabled(pkt.killScoreEnabled());
                    def.setOneLifeMode(pkt.oneLifeMode());
                    // Team slots are cleared and rebuilt from the packet, so the packet is the
                    // full list and not a change set: a slot the client leaves out is removed.
                    def.getTeams().clear();
                    for (C2SSaveMatch.TeamSlotData sd : pkt.teams()) {
                        // Each slot is rebuilt from the client data. Lobby and spawn point ids are
                        // added in packet order, and the kit group and shop ids are set only when
                        // present.
                        MatchTeamSlot slot = new MatchTeamSlot(sd.teamId(), sd.teamName());
                        slot.setScoreGoal(sd.scoreGoal());
                        sd.lobbyPointIds().forEach(slot::addLobbyPoint);
                        sd.spawnPointIds().forEach(slot::addSpawnPoint);
                        sd.kitGroupId().ifPresent(slot::setKitGroupId);
                        sd.shopId().ifPresent(slot::setShopId);
                        def.addTeam(slot);
                    }
                    // Flag ids are replaced in the same clear-and-refill way.
                    def.getFlagIds().clear();
                    pkt.flagIds().forEach(def::addFlagId);
                    // The definition is stored in its manager first, and then all mod data is
                    // written to disk.
                    mgr.save(def);
                    ModDataManager.saveAll(player.server);
                    PacketDistributor.sendToPlayer(player, S2CMatchMenuData.build());
                    // Highlights use def.getId(), which is the new id when a definition was just
                    // created, so the editor sees the points of what was actually saved.
                    S2CPointHighlightPacket.sendForMatch(player, def.getId());
                }));

        reg.playToServer(C2SStartMatch.TYPE, C2SStartMatch.STREAM_CODEC,
                (pkt, ctx) -> ctx.enqueueWork(() -> {
                    // Starting a match requires permission level 2, and an unknown match id is
                    // ignored.
                    if (!ctx.player().hasPermissions(2)) return;
                    MatchDefinition def = MatchDefinitionManager.get().get(pkt.matchId());
                    if (def == null) return;
                    MatchManager.get().startMatch(def, ctx.player().getServer());
                }));

        reg.playToClient(S2CMatchMenuData.TYPE, S2CMatchMenuData.STREAM_CODEC,
                (pkt, ctx) -> ctx.enqueueWork(() -> ClientEventHandler.handleMatchMenu(pkt)));

        reg.playToClient(S2COpenCreateMatch.TYPE, S2COpenCreateMatch.STREAM_CODEC,
                (pkt, ctx) -> ctx.enqueueWork(() -> ClientEventHandler.handleOpenCreateMatch(pkt)));

        reg.playToClient(S2CMatchResultPacket.TYPE, S2CMatchResultPacket.STREAM_CODEC,
                (pkt, ctx) -> ctx.enqueueWork(() -> ClientEventHandler.handleMatchResult(pkt)));

        reg.playToClient(S2CMatchTimerPacket.TYPE, S2CMatchTimerPacket.STREAM_CODEC,
                (pkt, ctx) -> ctx.enqueueWork(() -> ClientEventHandler.handleMatchTimer(pkt)));

        reg.playToClient(S2CPointHighlightPacket.TYPE, S2CPointHighlightPacket.STREAM_CODEC,
                (pkt, ctx) -> ctx.enqueueWork(() -> ClientEventHandler.handlePointHighlight(pkt)));

        // ═══════════════════════════════════════════════
        // KITY
        // ═══════════════════════════════════════════════

        reg.playToServer(C2SRequestKitGroups.TYPE, C2SRequestKitGroups.STREAM_CODEC,
                (pkt, ctx) -> ctx.enqueueWork(() -> {
                    ServerPlayer player = (ServerPlayer) ctx.player();
                    // Kit group data is sent to any player who asks; the whole group, kit and cell
                    // tree is rebuilt for the reply.
                    PacketDistributor.sendToPlayer(player, S2CKitGroupsPacket.build());
                }));

        reg.playToServer(C2SSaveKitGroup.TYPE, C2SSaveKitGroup.STREAM_CODEC,
                (pkt, ctx) -> ctx.enqueueWork(() -> {
                    ServerPlayer player = (ServerPlayer) ctx.player();
                    if (!player.hasPermissions(2)) return;
                    KitGroupManager mgr = KitGroupManager.get();
                    // Kit groups, kits and cells are edited the same way. A present id renames an
                    // existing entry and silently skips one that is not found; an absent id
                    // creates a new entry. In both cases data is saved and the full tree is sent
                    // back.
                    if (pkt.groupId().isPresent()) {
                        KitGroup g = mgr.findGroup(pkt.groupId().get());
                        if (g != null) g.setName(pkt.name());
                    } else {
                        mgr.createGroup(pkt.name());
                    }
                    ModDataManager.saveAll(player.server);
                    PacketDistributor.sendToPlayer(player, S2CKitGroupsPacket.build());
                }));

        reg.playToServer(C2SDeleteKitGroup.TYPE, C2SDeleteKitGroup.STREAM_CODEC,
                (pkt, ctx) -> ctx.enqueueWork(() -> {
                    ServerPlayer player = (ServerPlayer) ctx.player();
                    if (!player.hasPermissions(2)) return;
                    KitGroupManager.get().deleteGroup(pkt.groupId());
                    ModDataManager.saveAll(player.server);
                    PacketDistributor.sendToPlayer(player, S2CKitGroupsPacket.build());
                }));

        reg.playToServer(C2SSaveKit.TYPE, C2SSaveKit.STREAM_CODEC,
                (pkt, ctx) -> ctx.enqueueWork(() -> {
                    ServerPlayer player = (ServerPlayer) ctx.player();
                    if (!player.hasPermissions(2)) return;
                    KitGroupManager mgr = KitGroupManager.get();
                    if (pkt.kitId().isPresent()) {
                        // The kit is searched only inside the group given by groupId, so a kit id
                        // paired with the wrong group is not found and nothing is renamed.
                        KitGroup g = mgr.findGroup(pkt.groupId());
                        if (g != null) {
                            Kit k = g.findKit(pkt.kitId().get());
                            if (k != null) k.setName(pkt.name());
                        }
                    } else {
                        mgr.createKit(pkt.groupId(), pkt.name());
                    }
                    ModDataManager.saveAll(player.server);
                    PacketDistributor.sendToPlayer(player, S2CKitGroupsPacket.build());
                }));

        reg.playToServer(C2SDeleteKit.TYPE, C2SDeleteKit.STREAM_CODEC,
                (pkt, ctx) -> ctx.enqueueWork(() -> {
                    ServerPlayer player = (ServerPlayer) ctx.player();
                    if (!player.hasPermissions(2)) return;
                    KitGroupManager.get().deleteKit(pkt.groupId(), pkt.kitId());
                    ModDataManager.saveAll(player.server);
                    PacketDistributor.sendToPlayer(player, S2CKitGroupsPacket.build());
                }));

        reg.playToServer(C2SSaveCell.TYPE, C2SSaveCell.STREAM_CODEC,
                (pkt, ctx) -> ctx.enqueueWork(() -> {
                    ServerPlayer player = (ServerPlayer) ctx.player();
                    if (!player.hasPermissions(2)) return;
                    KitGroupManager mgr = KitGroupManager.get();
                    // Three nested lookups follow (group, kit, cell); a miss at any level skips
                    // the rename, but the save and the refresh still run.
                    if (pkt.cellId().isPresent()) {
                        KitGroup g = mgr.findGroup(pkt.groupId());
                        if (g != null) {
                            Kit k = g.findKit(pkt.kitId());
                            if (k != null) {
                                KitCell c = k.findCell(pkt.cellId().get());
                                if (c != null) c.setName(pkt.name());
                            }
                        }
                    } else {
                        mgr.createCell(pkt.groupId(), pkt.kitId(), pkt.name());
                    }
                    ModDataManager.saveAll(player.server);
                    PacketDistributor.sendToPlayer(player, S2CKitGroupsPacket.build());
                }));

        reg.playToServer(C2SDeleteCell.TYPE, C2SDeleteCell.STREAM_CODEC,
                (pkt, ctx) -> ctx.enqueueWork(() -> {
                    ServerPlayer player = (ServerPlayer) ctx.player();
                    if (!player.hasPermissions(2)) return;
                    KitGroupManager.get().deleteCell(pkt.groupId(), pkt.kitId(), pkt.cellId());
                    ModDataManager.saveAll(player.server);
                    PacketDistributor.sendToPlayer(player, S2CKitGroupsPacket.build());
                }));

        reg.playToServer(C2SSaveKitObject.TYPE, C2SSaveKitObject.STREAM_CODEC,
                (pkt, ctx) -> ctx.enqueueWork(() -> {
                    ServerPlayer player = (ServerPlayer) ctx.player();
                    if (!player.hasPermissions(2)) return;
                    // The kit object's contents are taken from the admin's own inventory: the 36
                    // main slots (indices 0 to 35), then the 4 armor slots. The list always holds
                    // 40 stacks, with armor at 36 to 39. The offhand is not included.
                    List<ItemStack> items = new ArrayList<>();
                    for (int i = 0; i < 36; i++)
                        items.add(player.getInventory().getItem(i).copy());
                    for (int i = 0; i < 4; i++)
                        items.add(player.getInventory().armor.get(i).copy());
                    // objId is passed as received; saveObject gets the whole path (group, kit,
                    // cell, object) along with the name, description and captured items.
                    KitGroupManager.get().saveObject(
                            pkt.groupId(), pkt.kitId(), pkt.cellId(),
                            pkt.objId(), pkt.name(), pkt.description(), items);
                    ModDataManager.saveAll(player.server);
                    PacketDistributor.sendToPlayer(player, S2CKitGroupsPacket.build());
                }));

        reg.playToServer(C2SDeleteKitObject.TYPE, C2SDeleteKitObject.STREAM_CODEC,
                (pkt, ctx) -> ctx.enqueueWork(() -> {
                    ServerPlayer player = (ServerPlayer) ctx.player();
                    if (!player.hasPermissions(2)) return;
                    // Deletion takes the full four-level path; the save and the refresh happen
                    // regardless of whether anything matched.
                    KitGroupManager.get().deleteObject(pkt.groupId(), pkt.kitId(), pkt.cellId(), pkt.objId());
                    ModDataManager.saveAll(player.server);
                    PacketDistributor.sendToPlayer(player, S2CKitGroupsPacket.build());
                }));

        reg.playToClient(S2CKitGroupsPacket.TYPE, S2CKitGroupsPacket.STREAM_CODEC,
                (pkt, ctx) -> ctx.enqueueWork(() -> ClientEventHandler.handleKitGroups(pkt)));

        reg.playToClient(S2CLobbyKitPacket.TYPE, S2CLobbyKitPacket.STREAM_CODEC,
                (pkt, ctx) -> ctx.enqueueWork(() -> ClientEventHandler.handleLobbyKit(pkt)));

        // ═══════════════════════════════════════════════
        // FLAGI
        // ═══════════════════════════════════════════════

        reg.playToServer(C2SSetupFlag.TYPE, C2SSetupFlag.STREAM_CODEC,
                (pkt, ctx) -> ctx.enqueueWork(() -> {
                    ServerPlayer player = (ServerPlayer) ctx.player();
                    if (!player.hasPermissions(2)) return;
                    // The position must hold a FlagBlockEntity; any other block entity, or none,
                    // ends the request.
                    BlockEntity be = player.level().getBlockEntity(pkt.pos());
                    if (!(be instanceof FlagBlockEntity fbe)) return;
                    // Unlike point and cycle cell types, an out-of-range ordinal here is not
                    // clamped but falls back to CAPTURE_HOLD: both -1 and values().length give
                    // CAPTURE_HOLD.
                    int typeOrd = pkt.setup().typeOrdinal();
                    FlagType type =
                            (typeOrd >= 0 && typeOrd < FlagType.values().length)
                                    ? FlagType.values()[typeOrd]
                                    : FlagType.CAPTURE_HOLD;
                    // An absent spawn team id becomes null. The handler itself sends no reply and
                    // does not call saveAll.
                    fbe.setup(pkt.setup().name(), pkt.setup().radius(), type,
                            pkt.setup().captureTimeTicks(), pkt.spawnTeamId().orElse(null),
                            pkt.resourceBonus(), pkt.resourcePassiveRate());
                }));

        reg.playToClient(S2COpenFlagGui.TYPE, S2COpenFlagGui.STREAM_CODEC,
                (pkt, ctx) -> ctx.enqueueWork(() -> ClientEventHandler.handleOpenFlagGui(pkt)));

        reg.playToClient(S2CFlagStatesPacket.TYPE, S2CFlagStatesPacket.STREAM_CODEC,
                (pkt, ctx) -> ctx.enqueueWork(() -> ClientEventHandler.handleFlagStates(pkt)));

        reg.playToClient(S2CMatchScoreboardPacket.TYPE, S2CMatchScoreboardPacket.STREAM_CODEC,
                (pkt, ctx) -> ctx.enqueueWork(() -> ClientEventHandler.handleMatchScoreboard(pkt)));

        // ═══════════════════════════════════════════════
        // WYBÓR KITA
        // ═══════════════════════════════════════════════

        reg.playToServer(C2SKitSelectionPacket.TYPE, C2SKitSelectionPacket.STREAM_CODEC,
                (pkt, ctx) -> ctx.enqueueWork(() -> {
                    ServerPlayer player = (ServerPlayer) ctx.player();
                    // Kit selections are accepted only while a match is active.
                    if (!MatchManager.get().hasActiveMatch()) return;
                    Map<UUID, UUID> cellMap = new HashMap<>();
                    // The selections become a cell-id to object-id map; if the same cell id
                    // appears twice, HashMap.put keeps the later object.
                    pkt.selections().forEach(s -> cellMap.put(s.cellId(), s.objectId()));
                    // The active match receives the player's UUID, the chosen kit id and this map.
                    MatchManager.get()
                            .getActiveMatch().receiveSelection(player.getUUID(), pkt.kitId(), cellMap);
                }));

        // ═══════════════════════════════════════════════
        // SKLEP
        // ═══════════════════════════════════════════════

        reg.playToClient(S2CShopsPacket.TYPE, S2CShopsPacket.STREAM_CODEC,
                (pkt, ctx) -> ctx.enqueueWork(() -> ClientEventHandler.handleShops(pkt)));

        reg.playToServer(C2SRequestShops.TYPE, C2SRequestShops.STREAM_CODEC,
                (pkt, ctx) -> ctx.enqueueWork(() -> {
                    ServerPlayer player = (ServerPlayer) ctx.player();
                    // The shop tree is sent to any player who asks; only the editing handlers
                    // below need permission level 2.
                    PacketDistributor.sendToPlayer(player, S2CShopsPacket.build());
                }));

        reg.playToServer(C2SSaveShop.TYPE, C2SSaveShop.STREAM_CODEC,
                (pkt, ctx) -> ctx.enqueueWork(() -> {
                    ServerPlayer player = (ServerPlayer) ctx.player();
                    if (!player.hasPermissions(2)) return;
                    ShopManager mgr = ShopManager.get();
                    // Same rename-or-create pattern as the kit editors: a present id renames a
                    // shop that exists, and an absent id creates one.
                    if (pkt.shopId().isPresent()) {
                        Shop s = mgr.findShop(pkt.shopId().get());
                        if (s != null) s.setName(pkt.name());
                    } else {
                        mgr.createShop(pkt.name());
                    }
                    ModDataManager.saveAll(player.server);
                    PacketDistributor.sendToPlayer(player, S2CShopsPacket.build());
                }));

        reg.playToServer(C2SDeleteShop.TYPE, C2SDeleteShop.STREAM_CODEC,
                (pkt, ctx) -> ctx.enqueueWork(() -> {
                    ServerPlayer player = (ServerPlayer) ctx.player();
                    if (!player.hasPermissions(2)) return;
                    ShopManager.get().deleteShop(pkt.shopId());
                    ModDataManager.saveAll(player.server);
                    PacketDistributor.sendToPlayer(player, S2CShopsPacket.build());
                }));

        reg.playToServer(C2SSaveShopTab.TYPE, C2SSaveShopTab.STREAM_CODEC,
                (pkt, ctx) -> ctx.enqueueWork(() -> {
                    ServerPlayer player = (ServerPlayer) ctx.player();
                    if (!player.hasPermissions(2)) return;
                    ShopManager mgr = ShopManager.get();
                    if (pkt.tabId().isPresent()) {
                        // Tabs are addressed by shop id plus tab id, and renaming goes through the
                        // manager rather than a found object.
                        mgr.renameTab(pkt.shopId(), pkt.tabId().get(), pkt.name());
                    } else {
                        mgr.createTab(pkt.shopId(), pkt.name());
                    }
                    ModDataManager.saveAll(player.server);
                    PacketDistributor.sendToPlayer(player, S2CShopsPacket.build());
                }));

        reg.playToServer(C2SDeleteShopTab.TYPE, C2SDeleteShopTab.STREAM_CODEC,
                (pkt, ctx) -> ctx.enqueueWork(() -> {
                    ServerPlayer player = (ServerPlayer) ctx.player();
                    if (!player.hasPermissions(2)) return;
                    ShopManager.get().deleteTab(pkt.shopId(), pkt.tabId());
                    ModDataManager.saveAll(player.server);
                    PacketDistributor.sendToPlayer(player, S2CShopsPacket.build());
                }));

        reg.playToServer(C2SSaveShopItem.TYPE, C2SSaveShopItem.STREAM_CODEC,
                (pkt, ctx) -> ctx.enqueueWork(() -> {
                    ServerPlayer player = (ServerPlayer) ctx.player();
                    if (!player.hasPermissions(2)) return;
                    // With captureFromHand, a copy of the admin's main-hand stack is stored;
                    // otherwise ItemStack.EMPTY is passed.
                    ItemStack handItem =
                            pkt.captureFromHand()
                                    ? player.getMainHandItem().copy()
                                    : ItemStack.EMPTY;
                    // An absent required flag id is unwrapped to null; the allowed kit ids and the
                    // other fields go through as received.
                    ShopManager.get().saveItem(
                            pkt.shopId(), pkt.tabId(), pkt.itemId(),
                            pkt.fields().name(), pkt.fields().price(),
                            pkt.fields().description(), handItem,
                            pkt.fields().quantity(),
                            pkt.allowedKitIds(),
                            pkt.fields().requiredFlagId().orElse(null));
                    ModDataManager.saveAll(player.server);
                    PacketDistributor.sendToPlayer(player, S2CShopsPacket.build());
                }));

        reg.playToServer(C2SDeleteShopItem.TYPE, C2SDeleteShopItem.STREAM_CODEC,
                (pkt, ctx) -> ctx.enqueueWork(() -> {
                    ServerPlayer player = (ServerPlayer) ctx.player();
                    if (!player.hasPermissions(2)) return;
                    ShopManager.get().deleteItem(pkt.shopId(), pkt.tabId(), pkt.itemId());
                    ModDataManager.saveAll(player.server);
                    PacketDistributor.sendToPlayer(player, S2CShopsPacket.build());
                }));

        // ── Gracz kupuje ──────────────────────────────────

        reg.playToServer(C2SRequestPlayerShop.TYPE, C2SRequestPlayerShop.STREAM_CODEC,
                (pkt, ctx) -> ctx.enqueueWork(() -> {
                    ServerPlayer player = (ServerPlayer) ctx.player();
                    // The player shop opens only during an active match and only for a player who
                    // is on one of its teams.
                    if (!MatchManager.get().hasActiveMatch()) return;
                    ActiveMatch match =
                            MatchManager.get().getActiveMatch();
                    UUID teamId = match.getTeamOf(player.getUUID());
                    if (teamId == null) return;
                    // Sprawdź czy drużyna ma przypisany sklep
                    var slot = match.getDefinition().getTeams().stream()
                            .filter(s -> s.getTeamId().equals(teamId))
                            .findFirst().orElse(null);
                    // The team's slot is the first definition slot whose team id matches; no slot,
                    // or a slot without a shop id, ends the request.
                    if (slot == null || slot.getShopId() == null) return;
                    Shop shop =
                            ShopManager.get().findShop(slot.getShopId());
                    // A shop id that no longer resolves to a shop also ends the request without a
                    // reply.
                    if (shop == null) return;
                    // Zbuduj listę wszystkich klas
                    List<S2COpenPlayerShop.KitRef> allKits = new ArrayList<>();
                    // Every kit of every group is listed, not only kits tied to this team, as id
                    // and name pairs.
                    for (KitGroup g : KitGroupManager.get().getGroups())
                        for (Kit k : g.getKits())
                            allKits.add(new S2COpenPlayerShop.KitRef(k.getId(), k.getName()));
                    // Aktywny kit gracza
                    UUID playerKitId = match.getPlayerKitId(player.getUUID());
                    // Przejęte flagi tej drużyny
                    List<UUID> ownedFlagIds = new ArrayList<>();
                    // A flag counts as owned when its owner equals this team's id; teamId is
                    // non-null here, so flags whose owner is null never match.
                    match.getFlagOwnership().forEach((flagId, owningTeam) -> {
                        if (teamId.equals(owningTeam)) ownedFlagIds.add(flagId);
                    });
                    // Zbuduj dane zakładek
                    List<S2COpenPlayerShop.TabData> tabs = shop.getTabs().stream()
                            .map(t -> new S2COpenPlayerShop.TabData(t.getId(), t.getName(),
                                    t.getItems().stream().map(i -> new S2COpenPlayerShop.ItemData(
                                            i.getId(), i.getName(), i.getPrice(),
                                            i.getDescription(),
                                            i.getItem().isEmpty()
                                                    ? ItemStack.EMPTY
                                                    : i.getItem(),
                                            i.getQuantity(), new ArrayList<>(i.getAllowedKitIds()),
                                            Optional.ofNullable(i.getRequiredFlagId()))).toList()))
                            .toList();
                    // Tabs become TabData and items become ItemData. An empty stored stack is
                    // replaced with ItemStack.EMPTY, the allowed kit ids are copied into a new
                    // list, and a null required flag id becomes Optional.empty. The player's kit
                    // id is wrapped the same way because it may be null.
                    PacketDistributor.sendToPlayer(player,
                            new S2COpenPlayerShop(shop.getName(), tabs, allKits,
                                    Optional.ofNullable(playerKitId), ownedFlagIds));
                }));

        reg.playToServer(C2SBuyShopItem.TYPE, C2SBuyShopItem.STREAM_CODEC,
                (pkt, ctx) -> ctx.enqueueWork(() -> {
                    ServerPlayer player = (ServerPlayer) ctx.player();
                    // The buy handler repeats the match, team, slot and shop lookups on the server
                    // instead of relying on what the client was shown.
                    if (!MatchManager.get().hasActiveMatch()) return;
                    ActiveMatch match =
                            MatchManager.get().getActiveMatch();
                    UUID teamId = match.getTeamOf(player.getUUID());
                    if (teamId == null) return;
                    var slot = match.getDefinition().getTeams().stream()
                            .filter(s -> s.getTeamId().equals(teamId))
                            .findFirst().orElse(null);
                    if (slot == null || slot.getShopId() == null) return;
                    Shop shop =
                            ShopManager.get()
                                    .findShop(slot.getShopId());
                    if (shop == null) return;
                    // Znajdź przedmiot
                    ShopItem foundItem = null;
                    // Tabs are searched in order and the first tab containing the item id wins; an
                    // id found in no tab ends the request silently.
                    for (ShopTab tab : shop.getTabs()) {
                        ShopItem si = tab.findItem(pkt.itemId());
                        if (si != null) { foundItem = si; break; }
                    }
                    if (foundItem == null) return;
                    // Sprawdź wymaganą klasę
                    if (!foundItem.getAllowedKitIds().isEmpty()) {
                        // An empty allowed-kit list lets any class buy. Otherwise the player's
                        // current kit must be in the list, and having no kit at all also fails.
                        UUID kitId = match.getPlayerKitId(player.getUUID());
                        if (kitId == null || !foundItem.getAllowedKitIds().contains(kitId)) {
                            player.sendSystemMessage(Component
                                    .literal("§cНеверный класс для покупки этого предмета!"));
                            return;
                        }
                    }
                    // Sprawdź wymagany flag
                    if (foundItem.getRequiredFlagId() != null) {
                        // The required flag must be owned by the buyer's team in this match; an
                        // unowned flag yields null from the map and fails the equals check.
                        UUID owningTeam = match.getFlagOwnership().get(foundItem.getRequiredFlagId());
                        if (!teamId.equals(owningTeam)) {
                            var fi = FlagManager.get()
                                    .getFlag(foundItem.getRequiredFlagId());
                            // When FlagManager has no entry for the flag, a generic word stands in
                            // for its name in the message.
                            String flagName = fi != null
                                    ? fi.name() : "флаг";
                            player.sendSystemMessage(Component
                                    .literal("§cВаша команда не контролирует флаг «"
                                            + flagName + "»!"));
                            return;
                        }
                    }
                    // Sprawdź zasoby
                    int resources = match.getTeamResources().getOrDefault(teamId, 0);
                    if (resources < foundItem.getPrice()) {
                        player.sendSystemMessage(Component
                                .literal("§cНедостаточно ресурсов!"));
                        return;
                    }
                    // Kup
                    match.spendResources(teamId, foundItem.getPrice());
                    ItemStack toGive =
                            foundItem.getItem().copyWithCount(foundItem.getQuantity());
                    // An empty stack is not handed out; if the inventory cannot take the stack,
                    // drop places it in the world at the player instead.
                    if (!toGive.isEmpty() && !player.getInventory().add(toGive))
                        player.drop(toGive, false);
                    player.sendSystemMessage(Component
                            .literal("§aКуплено: §f" + foundItem.getName()));
                }));

        reg.playToClient(S2COpenPlayerShop.TYPE, S2COpenPlayerShop.STREAM_CODEC,
                (pkt, ctx) -> ctx.enqueueWork(() -> ClientEventHandler.handleOpenPlayerShop(pkt)));

        // ═══════════════════════════════════════════════
        // CYKLE MECZOWE
        // ═══════════════════════════════════════════════

        // ── C2S ───────────────────────────────────────────

        reg.playToServer(C2SRequestCycleMenu.TYPE, C2SRequestCycleMenu.STREAM_CODEC,
                (pkt, ctx) -> ctx.enqueueWork(() -> {
                    ServerPlayer player = (ServerPlayer) ctx.player();
                    // Unlike the kit and shop menus, even viewing the cycle menu requires
                    // permission level 2.
                    if (!player.hasPermissions(2)) return;
                    PacketDistributor.sendToPlayer(player, S2CCycleMenuPacket.build());
                }));

        reg.playToServer(C2SSaveCycle.TYPE, C2SSaveCycle.STREAM_CODEC,
                (pkt, ctx) -> ctx.enqueueWork(() -> {
                    ServerPlayer player = (ServerPlayer) ctx.player();
                    if (!player.hasPermissions(2)) return;
                    CycleManager mgr = CycleManager.get();
                    String name = pkt.name().trim();
                    // The trimmed name must be non-empty. The name and the minimum player count
                    // are applied both when renaming an existing cycle and when creating a new
                    // one.
                    if (name.isEmpty()) return;
                    if (pkt.cycleId().isPresent()) {
                        MatchCycle c = mgr.find(pkt.cycleId().get());
                        // An unknown cycle id skips the update, but the save and the menu refresh
                        // still run.
                        if (c != null) { c.setName(name); c.setMinPlayerCount(pkt.minPlayerCount()); }
                    } else {
                        MatchCycle c = mgr.create(name);
                        c.setMinPlayerCount(pkt.minPlayerCount());
                    }
                    ModDataManager.saveAll(player.server);
                    PacketDistributor.sendToPlayer(player, S2CCycleMenuPacket.build());
                }));

        reg.playToServer(C2SDeleteCycle.TYPE, C2SDeleteCycle.STREAM_CODEC,
                (pkt, ctx) -> ctx.enqueueWork(() -> {
                    ServerPlayer player = (ServerPlayer) ctx.player();
                    if (!player.hasPermissions(2)) return;
                    CycleManager.get().delete(pkt.cycleId());
                    ModDataManager.saveAll(player.server);
                    PacketDistributor.sendToPlayer(player, S2CCycleMenuPacket.build());
                }));

        reg.playToServer(C2SSaveCycleCell.TYPE, C2SSaveCycleCell.STREAM_CODEC,
                (pkt, ctx) -> ctx.enqueueWork(() -> {
                    ServerPlayer player = (ServerPlayer) ctx.player();
                    if (!player.hasPermissions(2)) return;
                    MatchCycle cycle = CycleManager.get().find(pkt.cycleId());
                    if (cycle == null) return;
                    CycleCellType[] types = CycleCellType.values();
                    // The cell type ordinal is clamped like point types: with five constants, 9
                    // becomes 4 and -1 becomes 0.
                    int typeOrd = Math.max(0, Math.min(pkt.typeOrdinal(), types.length - 1));
                    if (pkt.cellId().isPresent()) {
                        CycleCell cell = cycle.findCell(pkt.cellId().get());
                        // An unknown cell id returns before any save or reply, unlike the delete
                        // handler, which still saves when its cycle is missing.
                        if (cell == null) return;
                        cell.setType(types[typeOrd]);
                        // Both branches apply the same set of fields. Absent point and match ids
                        // are stored as null, so an editor that clears them removes them from the
                        // cell.
                        cell.setPointId(pkt.pointId().orElse(null));
                        cell.setMatchId(pkt.matchId().orElse(null));
                        cell.setCommand(pkt.command());
                        cell.setGotoStepIndex(pkt.gotoStepIndex());
                        cell.setGotoMaxTimes(pkt.gotoMaxTimes());
                        cell.setSchematicName(pkt.schematicName());
                        cell.setPasteX(pkt.pasteX());
                        cell.setPasteY(pkt.pasteY());
                        cell.setPasteZ(pkt.pasteZ());
                        cell.setWaitSeconds(pkt.waitSeconds());
                    } else {
                        // addCell creates the cell with the clamped type; the remaining setters
                        // mirror the edit branch exactly.
                        CycleCell cell = cycle.addCell(types[typeOrd]);
                        cell.setPointId(pkt.pointId().orElse(null));
                        cell.setMatchId(pkt.matchId().orElse(null));
                        cell.setCommand(pkt.command());
                        cell.setGotoStepIndex(pkt.gotoStepIndex());
                        cell.setGotoMaxTimes(pkt.gotoMaxTimes());
                        cell.setSchematicName(pkt.schematicName());
                        cell.setPasteX(pkt.pasteX());
                        cell.setPasteY(pkt.pasteY());
                        cell.setPasteZ(pkt.pasteZ());
                        cell.setWaitSeconds(pkt.waitSeconds());
                    }
                    ModDataManager.saveAll(player.server);
                    PacketDistributor.sendToPlayer(player, S2CCycleMenuPacket.build());
                }));

        reg.playToServer(C2SDeleteCycleCell.TYPE, C2SDeleteCycleCell.STREAM_CODEC,
                (pkt, ctx) -> ctx.enqueueWork(() -> {
                    ServerPlayer player = (ServerPlayer) ctx.player();
                    if (!player.hasPermissions(2)) return;
                    MatchCycle cycle = CycleManager.get().find(pkt.cycleId());
                    // A missing cycle is tolerated: the cell removal is skipped, but the save and
                    // the menu refresh still run.
                    if (cycle != null) cycle.removeCell(pkt.cellId());
                    ModDataManager.saveAll(player.server);
                    PacketDistributor.sendToPlayer(player, S2CCycleMenuPacket.build());
                }));

        reg.playToServer(C2SMoveCycleCell.TYPE, C2SMoveCycleCell.STREAM_CODEC,
                (pkt, ctx) -> ctx.enqueueWork(() -> {
                    ServerPlayer player = (ServerPlayer) ctx.player();
                    if (!player.hasPermissions(2)) return;
                    MatchCycle cycle = CycleManager.get().find(pkt.cycleId());
                    if (cycle == null) return;
                    // The up flag picks the direction; any limit at the first or last position is
                    // left to MatchCycle.
                    if (pkt.up()) cycle.moveCellUp(pkt.cellId());
                    else          cycle.moveCellDown(pkt.cellId());
                    ModDataManager.saveAll(player.server);
                    PacketDistributor.sendToPlayer(player, S2CCycleMenuPacket.build());
                }));

        reg.playToServer(C2SStartCycle.TYPE, C2SStartCycle.STREAM_CODEC,
                (pkt, ctx) -> ctx.enqueueWork(() -> {
                    ServerPlayer player = (ServerPlayer) ctx.player();
                    if (!player.hasPermissions(2)) return;
                    MatchCycle cycle = CycleManager.get().find(pkt.cycleId());
                    if (cycle == null) return;
                    // A known cycle is started on this server; the stop and admin-confirm handlers
                    // below take no cycle id and act on the manager directly.
                    CycleManager.get().startCycle(cycle, player.server);
                }));

        reg.playToServer(C2SStopCycle.TYPE, C2SStopCycle.STREAM_CODEC,
                (pkt, ctx) -> ctx.enqueueWork(() -> {
                    ServerPlayer player = (ServerPlayer) ctx.player();
                    if (!player.hasPermissions(2)) return;
                    CycleManager.get().stopCycle(player.server);
                }));

        reg.playToServer(C2SAdminConfirmCycle.TYPE, C2SAdminConfirmCycle.STREAM_CODEC,
                (pkt, ctx) -> ctx.enqueueWork(() -> {
                    ServerPlayer player = (ServerPlayer) ctx.player();
                    if (!player.hasPermissions(2)) return;
                    CycleManager.get().adminConfirm(player.server);
                }));

        reg.playToServer(C2SRequestSchematics.TYPE, C2SRequestSchematics.STREAM_CODEC,
                (pkt, ctx) -> ctx.enqueueWork(() -> {
                    ServerPlayer player = (ServerPlayer) ctx.player();
                    if (!player.hasPermissions(2)) return;
                    List<String> found = new ArrayList<>();
                    // Schematics are listed from worldedit/schematics under the server directory;
                    // a missing folder leaves the list empty, and it is still sent.
                    Path schemsDir = player.server.getServerDirectory()
                            .resolve("worldedit")
                            .resolve("schematics");
                    if (Files.isDirectory(schemsDir)) {
                        try (Stream<Path> stream =
                                     Files.list(schemsDir)) {
                            // The extension test runs on a lower-cased name, so "Tower.SCHEM"
                            // matches as well as "tower.schem".
                            stream.filter(p -> {
                                        String n = p.getFileName().toString().toLowerCase();
                                        return n.endsWith(".schem") || n.endsWith(".schematic");
                                    })
                                    .map(p -> {
                                        String n = p.getFileName().toString();
                                        // Only the last extension is removed: "Castle.v2.schem"
                                        // becomes "Castle.v2". Because the test is dot > 0, a name
                                        // whose only dot is its first character, such as ".schem",
                                        // is kept whole.
                                        int dot = n.lastIndexOf('.');
                                        return dot > 0 ? n.substring(0, dot) : n;
                                    })
                                    .sorted()
                                    .forEach(found::add);
                        } catch (IOException ignored) {}
                    }
                    // Names are sorted in natural String order before sending; if opening the
                    // folder throws IOException the list stays empty, and the player still gets a
                    // reply.
                    PacketDistributor.sendToPlayer(player,
                            new S2CSchematicsPacket(found));
                }));

        // ── S2C ───────────────────────────────────────────

        reg.playToClient(S2CCycleMenuPacket.TYPE, S2CCycleMenuPacket.STREAM_CODEC,
                (pkt, ctx) -> ctx.enqueueWork(() -> ClientEventHandler.handleCycleMenu(pkt)));

        // Cycle state updates are only forwarded to the client handler, like the other
        // client-bound registrations.
        reg.playToClient(S2CCycleStatePacket.TYPE, S2CCycleStatePacket.STREAM_CODEC,
                (pkt, ctx) -> ctx.enqueueWork(() -> ClientEventHandler.handleCycleState(pkt)));

        // The schematic name list is handed to the client handler on the client's main thread.
        reg.playToClient(S2CSchematicsPacket.TYPE, S2CSchematicsPacket.STREAM_CODEC,
                (pkt, ctx) -> ctx.enqueueWork(() -> ClientEventHandler.handleSchematics(pkt)));
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    public static void broadcastToTeam(Team team, CustomPacketPayload pkt,
                                       MinecraftServer server) {
        // Each member UUID is looked up among online players and offline members are skipped
        // silently; the same packet instance is sent to every recipient.
        team.getMembers().keySet().forEach(uuid -> {
            ServerPlayer p = server.getPlayerList().getPlayer(uuid);
            if (p != null) PacketDistributor.sendToPlayer(p, pkt);
        });
    }

    /**
     * Builds one panel snapshot for the team and broadcasts it to every online member.
     */
    public static void notifyAllTeamMembers(Team team, MinecraftServer server) {
        TeamManager mgr = TeamManager.get();
        // The panel data is built once per notification, not once per member, so every recipient
        // sees identical data.
        S2CTeamPanelPacket panelPkt = S2CTeamPanelPacket.from(mgr.buildPanelData(team, server));
        broadcastToTeam(team, panelPkt, server);
    }

    /**
     * Sends the same panel snapshot as notifyAllTeamMembers, but only to members whose role value
     * allows accepting requests. It is called after an application, so those members see the new
     * request.
     */
    public static void notifyCommandersOfUpdate(Team team, MinecraftServer server) {
        TeamManager mgr = TeamManager.get();
        S2CTeamPanelPacket panelPkt = S2CTeamPanelPacket.from(mgr.buildPanelData(team, server));
        // The member map's value is the member's role, and canAcceptRequests on it decides who is
        // included; offline members are skipped as in broadcastToTeam.
        team.getMembers().entrySet().stream()
                .filter(e -> e.getValue().canAcceptRequests())
                .forEach(e -> {
                    ServerPlayer p = server.getPlayerList().getPlayer(e.getKey());
                    if (p != null) PacketDistributor.sendToPlayer(p, panelPkt);
                });
    }
}
