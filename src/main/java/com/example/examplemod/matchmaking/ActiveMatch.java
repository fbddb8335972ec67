/*
 * Runs a single match: a timed lobby, then active play, then the end, all driven by tick being
 * called once per server tick with the current tick count. When the lobby wait runs out, tick
 * saves and clears every online member's inventory, hands out kits and teleports players to their
 * spawns. Each active tick then counts down the timer, runs the comeback resource bonus, advances
 * flag capture and checks score goals. Deaths arrive through handlePlayerDeath, which can also end
 * the match. endMatch broadcasts the result, restores the saved inventories, moves players to
 * lobby points and sends result packets.
 */
package com.example.examplemod.matchmaking;

import com.example.examplemod.Config;
import com.example.examplemod.flag.FlagManager;
import com.example.examplemod.flag.FlagType;
import com.example.examplemod.kit.Kit;
import com.example.examplemod.kit.KitCell;
import com.example.examplemod.kit.KitGroup;
import com.example.examplemod.kit.KitGroupManager;
import com.example.examplemod.kit.KitObject;
import com.example.examplemod.kit.KitUtils;
import com.example.examplemod.network.s2c.S2CFlagStatesPacket;
import com.example.examplemod.network.s2c.S2CMatchResultPacket;
import com.example.examplemod.team.Team;
import com.example.examplemod.team.TeamManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Holds all mutable state of one match; no member here is synchronized.
 */
public class ActiveMatch {

    /**
     * Phase only moves forward: tick sets ACTIVE and endMatch sets ENDED, and nothing sets it
     * back.
     */
    public enum Phase { LOBBY, ACTIVE, ENDED }

    /**
     * Reads the config on every call at 20 ticks per second, so 30 lobby seconds give 600 ticks,
     * and a config change during the lobby shifts the start.
     */
    private static int lobbyDurationTicks() {
        return Config.LOBBY_WAIT_SECONDS.getAsInt() * 20;
    }

    private final MatchDefinition definition;
    private Phase phase = Phase.LOBBY;
    /**
     * Only the lobby countdown reads this, in tick and getDisplaySeconds; it is also set again
     * when the match becomes ACTIVE.
     */
    private long phaseStartTick = 0;
    /**
     * Decremented once per ACTIVE tick; a 300 second timer starts at 6000.
     */
    private int remainingTicks;

    /**
     * Seeded to 0 for every team slot by the constructor and grown only through addScore.
     */
    private final Map<UUID, Integer> teamScores = new HashMap<>();
    /**
     * Filled by teleportToSpawns and used by respawnPlayer as the fallback position.
     */
    private final Map<UUID, BlockPos> playerSpawnPoints = new HashMap<>();
    /**
     * Players knocked out in one-life mode; nothing in this class ever removes an entry.
     */
    private final Set<UUID> eliminated = new HashSet<>();
    /**
     * One entry per player; a later receiveSelection replaces the earlier one.
     */
    private final Map<UUID, KitSelection> playerSelections = new HashMap<>();
    /**
     * Each list holds 41 copies in a fixed order: 36 main slots, 4 armor slots, then the offhand.
     * applyInventory relies on that order.
     */
    private final Map<UUID, List<ItemStack>> savedInventories = new HashMap<>();

    /**
     * kitId picks a kit within the team's group, and cellToObject maps a kit cell id to the chosen
     * object id in that cell.
     */
    public record KitSelection(UUID kitId, Map<UUID, UUID> cellToObject) {}

    /**
     * progress counts ticks toward the capture time for capturingTeam. scoreTimer counts ticks for
     * CAPTURE_HOLD scoring and also serves as the resource-income counter on RESOURCE_POINT flags.
     */
    private static class FlagCaptureState {
        final UUID flagId;
        UUID owningTeam = null;
        UUID capturingTeam = null;
        int progress = 0;
        float progressAccum = 0f; // накопитель дроби для скоростного захвата
        int scoreTimer = 0;

        FlagCaptureState(UUID flagId) {
            this.flagId = flagId;
        }
    }

    /**
     * Insertion order follows definition.getFlagIds(). That order decides which flag can end the
     * match first in tickFlags and which owned spawn flag respawnPlayer tries first.
     */
    private final Map<UUID, FlagCaptureState> flagStates = new LinkedHashMap<>();

    /** Ресурсы каждой команды в этом матче */
    private final Map<UUID, Integer> teamResources = new HashMap<>();
    /** Таймер ресурсного comeback-бонуса для каждой команды (тики накопления) */
    private final Map<UUID, Integer> comebackTimers = new HashMap<>();
    /** Множество claim-point ID, для которых бонус уже выдан */
    private final Set<UUID> flagBonusGiven = new HashSet<>();

    /**
     * Copies the map, so later changes to the caller's map do not reach the match; a null map
     * throws from the HashMap constructor.
     */
    public void receiveSelection(UUID playerUUID, UUID kitId, Map<UUID, UUID> cellToObject) {
        playerSelections.put(playerUUID, new KitSelection(kitId, new HashMap<>(cellToObject)));
    }

    /**
     * The timer converts at 20 ticks per second, so 600 seconds give 12000 ticks; every team slot
     * starts with zero score, resources and comeback timer.
     */
    public ActiveMatch(MatchDefinition definition, long currentTick) {
        this.definition = definition;
        this.phaseStartTick = currentTick;
        this.remainingTicks = definition.getTimerSeconds() * 20;

        definition.getTeams().forEach(slot -> {
            teamScores.put(slot.getTeamId(), 0);
            teamResources.put(slot.getTeamId(), 0);
            comebackTimers.put(slot.getTeamId(), 0);
        });

        // Every flag id gets a state, even one FlagManager does not know; such a flag is skipped
        // later by tickFlags and buildFlagStates.
        for (UUID fid : definition.getFlagIds()) {
            FlagCaptureState st = new FlagCaptureState(fid);
            // Инициализируем владельца spawn-точки из определения
            FlagManager.FlagInfo info = FlagManager.get().getFlag(fid);
            // A spawn flag starts owned by the first team slot that lists it among its spawn point
            // ids; all other flags start unowned.
            if (info != null && info.type() == FlagType.SPAWN_POINT) {
                for (MatchTeamSlot slot : definition.getTeams()) {
                    if (slot.getSpawnPointIds().contains(fid)) {
                        st.owningTeam = slot.getTeamId();
                        break;
                    }
                }
            }
            flagStates.put(fid, st);
        }
    }

    public MatchDefinition getDefinition() { return definition; }
    public Phase getPhase() { return phase; }
    /**
     * Returns the live map, not a copy, so writes by a caller change the match scores.
     */
    public Map<UUID, Integer> getScores() { return teamScores; }
    /**
     * Also the live map.
     */
    public Map<UUID, BlockPos> getPlayerSpawns() { return playerSpawnPoints; }
    public boolean isEliminated(UUID uuid) { return eliminated.contains(uuid); }
    public boolean isOneLifeMode() { return definition.isOneLifeMode(); }
    public boolean isKillScoreEnabled() { return definition.isKillScoreEnabled(); }

    /** Текущий владелец каждого flag — для отправки в GUI матча */
    public Map<UUID, UUID> getFlagOwnership() {
        // Unowned flags map to null, which HashMap accepts as a value.
        Map<UUID, UUID> result = new HashMap<>();
        flagStates.forEach((id, state) -> result.put(id, state.owningTeam));
        return result;
    }

    // ── Game loop ─────────────────────────────────────────────────────────────

    public boolean tick(MinecraftServer server, long currentTick) {
        // Only the overworld is used; if it is missing, the tick does nothing and reports that the
        // match has not ended.
        ServerLevel level = server.getLevel(Level.OVERWORLD);
        if (level == null) return false;

        if (phase == Phase.LOBBY) {
            // Kits are given before the teleport, and giveKitsToAll saves and clears inventories
            // before any kit goes in.
            if (currentTick - phaseStartTick >= lobbyDurationTicks()) {
                phase = Phase.ACTIVE;
                phaseStartTick = currentTick;
                giveKitsToAll(server);
                teleportToSpawns(server, level);
                broadcastAll(server, "§aМатч начался! Удачи!");
            }
        } else if (phase == Phase.ACTIVE) {
            // Decrementing before the check means a match with 1 tick left ends on this call.
            remainingTicks--;
            if (remainingTicks <= 0) {
                // The winner is the highest score. A later equal score sets tied, and a later
                // higher score clears it. Scores A 5, B 5, C 7 give C. Scores A 7, B 5, C 7 give a
                // tie and a draw. With no teams at all, the winner stays null and the match ends
                // as a draw.
                UUID timerWinner = null; int best = -1; boolean tied = false;
                for (MatchTeamSlot slot : definition.getTeams()) {
                    int s = teamScores.getOrDefault(slot.getTeamId(), 0);
                    if (s > best) { best = s; timerWinner = slot.getTeamId(); tied = false; }
                    else if (s == best) tied = true;
                }
                endMatch(server, level, tied ? null : timerWinner);
                return true;
            }
            // Ресурсный comeback-бонус для команд без контрольных точек
            tickComebackBonus();

            // Returns a team when a CAPTURE_WIN or spawn flag is captured or when CAPTURE_HOLD
            // scoring reaches a goal; otherwise null.
            UUID flagWinner = tickFlags(server);
            if (flagWinner != null) { endMatch(server, level, flagWinner); return true; }

            // This catches goals reached through addScore outside tickFlags. Teams are checked in
            // definition order, so the first one at its goal wins.
            for (MatchTeamSlot slot : definition.getTeams()) {
                int score = teamScores.getOrDefault(slot.getTeamId(), 0);
                if (score >= slot.getScoreGoal()) {
                    endMatch(server, level, slot.getTeamId()); return true;
                }
            }
        }
        // False in the lobby, during ongoing play, and on every call after ENDED.
        return false;
    }

    // ── Teleport ──────────────────────────────────────────────────────────────

    public void teleportToLobbies(MinecraftServer server, ServerLevel level) {
        // Teams without lobby points are skipped, and their players stay where they are.
        for (MatchTeamSlot slot : definition.getTeams()) {
            List<UUID> lobbyIds = slot.getLobbyPointIds();
            if (lobbyIds.isEmpty()) continue;

            Team team = TeamManager.get().getTeam(slot.getTeamId());
            if (team == null) continue;

            for (UUID memberUUID : team.getMembers().keySet()) {
                ServerPlayer player = server.getPlayerList().getPlayer(memberUUID);
                if (player == null) continue;

                // Each player gets an independently random lobby point; if that point no longer
                // exists, the player is not moved.
                MatchPoint point = PointManager.get().getPoint(lobbyIds.get(new Random().nextInt(lobbyIds.size())));
                if (point == null) continue;

                BlockPos pos = point.getPos();
                // Adding 0.5 centers the player on the block; the current rotation is kept.
                player.teleportTo(level, pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, player.getYRot(), player.getXRot());
            }
        }
    }

    /**
     * Returns nothing and skips teams with no spawn ids or no known team.
     */
    private void teleportToSpawns(MinecraftServer server, ServerLevel level) {
        for (MatchTeamSlot slot : definition.getTeams()) {
            List<UUID> spawnIds = slot.getSpawnPointIds();
            if (spawnIds.isEmpty()) continue;

            Team team = TeamManager.get().getTeam(slot.getTeamId());
            if (team == null) continue;

            // Spawns go round-robin by member index: 5 members and 2 spawn ids give spawns
            // 0,1,0,1,0. Offline members still use up an index.
            List<UUID> memberList = new ArrayList<>(team.getMembers().keySet());
            for (int i = 0; i < memberList.size(); i++) {
                UUID memberUUID = memberList.get(i);
                ServerPlayer player = server.getPlayerList().getPlayer(memberUUID);
                if (player == null) continue;

                UUID spawnId = spawnIds.get(i % spawnIds.size());

                // Ищем в MatchPoint
                MatchPoint point = PointManager.get().getPoint(spawnId);
                if (point != null) {
                    BlockPos pos = point.getPos();
                    playerSpawnPoints.put(memberUUID, pos);
                    player.teleportTo(level, pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, player.getYRot(), player.getXRot());
                    continue;
                }

                // Ищем в FlagManager (spawn-flag)
                FlagManager.FlagInfo flagInfo = FlagManager.get().getFlag(spawnId);
                // Spawn flags give a random safe spot within their radius, or the flag position if
                // none is found. The position is stored as the player's fallback respawn. If the
                // id matches neither a point nor a spawn flag, the player is not moved and no
                // spawn is stored.
                if (flagInfo != null && flagInfo.type() == FlagType.SPAWN_POINT) {
                    BlockPos safePos = findSafeSpawnInRadius(level, flagInfo.pos(), flagInfo.radius());
                    BlockPos pos = safePos != null ? safePos : flagInfo.pos();
                    playerSpawnPoints.put(memberUUID, pos);
                    player.teleportTo(level, pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, player.getYRot(), player.getXRot());
                }
            }
        }
    }

    public void respawnPlayer(ServerPlayer player, MinecraftServer server) {
        ServerLevel level = server.getLevel(Level.OVERWORLD);
        if (level == null) return;

        // Сначала ищем spawn-flag, принадлежащий команде игрока
        UUID teamId = getTeamOf(player.getUUID());
        if (teamId != null) {
            for (FlagCaptureState st : flagStates.values()) {
                if (!teamId.equals(st.owningTeam)) continue;
                FlagManager.FlagInfo info = FlagManager.get().getFlag(st.flagId);
                if (info == null || info.type() != FlagType.SPAWN_POINT) continue;
                BlockPos safePos = findSafeSpawnInRadius(level, info.pos(), info.radius());
                if (safePos != null) {
                    player.teleportTo(level, safePos.getX() + 0.5, safePos.getY(), safePos.getZ() + 0.5,
                            player.getYRot(), player.getXRot());
                    return;
                }
            }
        }

        // Fallback: стандартный спавн-поинт
        BlockPos pos = playerSpawnPoints.get(player.getUUID());
        // A player with no stored spawn and no usable owned spawn flag stays where they died.
        if (pos == null) return;
        player.teleportTo(level, pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, player.getYRot(), player.getXRot());
    }

    /**
     * Ищет безопасную позицию спавна внутри круга известного радиуса.
     * Возвращает позицию для ног или null, если ничего не найдено.
     */
    private BlockPos findSafeSpawnInRadius(ServerLevel level, BlockPos center, int radius) {
        // Tries up to 20 random columns and returns null if none of them fits.
        Random rng = new Random();
        for (int attempt = 0; attempt < 20; attempt++) {
            // Distance is uniform in the radius, not in area, so picks cluster toward the center.
            // The cast truncates toward zero: center x 100, angle 0 and distance 3.7 give x 103. A
            // radius of 0 only ever tests the center column.
            double angle = rng.nextDouble() * 2 * Math.PI;
            double dist  = rng.nextDouble() * radius;
            int x = center.getX() + (int)(Math.cos(angle) * dist);
            int z = center.getZ() + (int)(Math.sin(angle) * dist);

            // Scans 16 heights from 10 above the center down to 5 below and returns the highest
            // spot where feet and head are not solid and the block below is.
            for (int y = center.getY() + 10; y >= center.getY() - 5; y--) {
                BlockPos feet   = new BlockPos(x, y, z);
                BlockPos head   = feet.above();
                BlockPos ground = feet.below();
                if (!level.getBlockState(feet).isSolid()
                        && !level.getBlockState(head).isSolid()
                        && level.getBlockState(ground).isSolid()) {
                    return feet;
                }
            }
        }
        return null;
    }

    // ── Kill tracking ─────────────────────────────────────────────────────────

    public boolean handlePlayerDeath(ServerPlayer victim, ServerPlayer killer, MinecraftServer server) {
        // Deaths outside ACTIVE change nothing. The return value is true only when this death
        // ended the match.
        if (phase != Phase.ACTIVE) return false;
        UUID victimTeam = getTeamOf(victim.getUUID());
        // Victims outside every match team are ignored.
        if (victimTeam == null) return false;

        // Points go only to a killer on a different team, so teammate kills and deaths without a
        // killer score nothing.
        if (killer != null && definition.isKillScoreEnabled()) {
            UUID killerTeam = getTeamOf(killer.getUUID());
            if (killerTeam != null && !killerTeam.equals(victimTeam)) {
                int pts = Config.KILL_SCORE_AMOUNT.getAsInt();
                addScore(killerTeam, pts);
                killer.sendSystemMessage(Component.literal("§a+" + pts + " очков за убийство!"));
                // The killer's goal is checked right after the points are added, so the match can
                // end before the one-life elimination below runs.
                for (MatchTeamSlot slot : definition.getTeams()) {
                    if (slot.getTeamId().equals(killerTeam) && teamScores.getOrDefault(killerTeam, 0) >= slot.getScoreGoal()) {
                        ServerLevel level = server.getLevel(Level.OVERWORLD);
                        if (level != null) endMatch(server, level, killerTeam);
                        return true;
                    }
                }
            }
        }

        // In one-life mode any death eliminates the victim, whatever the cause.
        if (definition.isOneLifeMode()) {
            eliminated.add(victim.getUUID());
            Team team = TeamManager.get().getTeam(victimTeam);
            if (team != null) {
                // allMatch runs over all team members, offline ones included, so an offline member
                // who was never eliminated keeps the team alive.
                boolean allEliminated = team.getMembers().keySet().stream().allMatch(eliminated::contains);
                if (allEliminated) {
                    UUID winnerTeamId = null;
                    int standing = 0;
                    // standing counts the other teams that still have a member not eliminated, and
                    // winnerTeamId keeps the last one found.
                    for (MatchTeamSlot slot : definition.getTeams()) {
                        if (slot.getTeamId().equals(victimTeam)) continue;
                        Team t = TeamManager.get().getTeam(slot.getTeamId());
                        if (t != null && t.getMembers().keySet().stream().anyMatch(u -> !eliminated.contains(u))) {
                            winnerTeamId = slot.getTeamId(); standing++;
                        }
                    }
                    // With exactly one team standing it wins. With none, winnerTeamId stays null
                    // and endMatch reports a draw.
                    if (standing > 1) return false; // в игре ещё несколько команд
                    ServerLevel level = server.getLevel(Level.OVERWORLD);
                    if (level != null) endMatch(server, level, winnerTeamId);
                    return true;
                }
            }
        }
        return false;
    }

    // ── Kit giving & inventory ────────────────────────────────────────────────

    private void giveKitsToAll(MinecraftServer server) {
        // The first pass saves and clears every online member of every team, even teams that get
        // no kit, before any items are given.
        for (MatchTeamSlot slot : definition.getTeams()) {
            Team team = TeamManager.get().getTeam(slot.getTeamId());
            if (team == null) continue;
            for (UUID memberUUID : team.getMembers().keySet()) {
                ServerPlayer player = server.getPlayerList().getPlayer(memberUUID);
                if (player == null) continue;
                saveAndClearInventory(player);
            }
        }

        // Slots whose group id is null or not found among the groups get no items.
        KitGroupManager kitMgr = KitGroupManager.get();
        for (MatchTeamSlot slot : definition.getTeams()) {
            UUID groupId = slot.getKitGroupId();
            if (groupId == null) continue;
            KitGroup group = kitMgr.getGroups().stream().filter(g -> g.getId().equals(groupId)).findFirst().orElse(null);
            if (group == null) continue;

            Team team = TeamManager.get().getTeam(slot.getTeamId());
            if (team == null) continue;

            for (UUID memberUUID : team.getMembers().keySet()) {
                ServerPlayer player = server.getPlayerList().getPlayer(memberUUID);
                if (player == null) continue;
                giveKitToPlayer(player, group);
            }
        }
    }

    /**
     * Copies and then empties the 36 main slots, 4 armor slots and the offhand. A second call for
     * the same player replaces the earlier list. sendAllDataToRemote pushes the emptied slots to
     * the client.
     */
    private void saveAndClearInventory(ServerPlayer player) {
        Inventory inv = player.getInventory();
        List<ItemStack> saved = new ArrayList<>();
        for (int i = 0; i < 36; i++) { saved.add(inv.getItem(i).copy()); inv.setItem(i, ItemStack.EMPTY); }
        for (int i = 0; i < 4; i++) { saved.add(inv.armor.get(i).copy()); inv.armor.set(i, ItemStack.EMPTY); }
        saved.add(inv.offhand.get(0).copy());
        inv.offhand.set(0, ItemStack.EMPTY);
        savedInventories.put(player.getUUID(), saved);
        player.inventoryMenu.sendAllDataToRemote();
    }

    private void giveKitToPlayer(ServerPlayer player, KitGroup group) {
        KitSelection sel = playerSelections.get(player.getUUID());
        Kit chosenKit = null;
        // The selected kit is used only if the group contains it; otherwise the group's first kit
        // is used. A group with no kits gives nothing.
        if (sel != null && sel.kitId() != null) chosenKit = group.findKit(sel.kitId());
        if (chosenKit == null && !group.getKits().isEmpty()) chosenKit = group.getKits().get(0);
        if (chosenKit == null) return;

        for (KitCell cell : chosenKit.getCells()) {
            KitObject obj = null;
            if (sel != null) {
                // Per cell, the selected object is used if found, otherwise the cell's first
                // object; a cell without objects gives nothing. A selection for kit B applied to
                // kit A uses first objects wherever B's cell ids do not match A's.
                UUID objId = sel.cellToObject().get(cell.getId());
                if (objId != null) obj = cell.findObject(objId);
            }
            if (obj == null && !cell.getObjects().isEmpty()) obj = cell.getObjects().get(0);
            if (obj != null) KitUtils.giveItems(player, obj.getItems());
        }
    }

    /**
     * Wipes the entire inventory and gives the kit of the first team slot that has the player.
     * savedInventories is left untouched.
     */
    public void regiveKitItems(ServerPlayer player) {
        player.getInventory().clearContent();
        KitGroupManager kitMgr = KitGroupManager.get();
        for (MatchTeamSlot slot : definition.getTeams()) {
            Team team = TeamManager.get().getTeam(slot.getTeamId());
            if (team == null || !team.getMembers().containsKey(player.getUUID())) continue;
            UUID groupId = slot.getKitGroupId();
            // Returns after the first matching team even when its group is missing, so the player
            // ends up with an empty inventory; a player in no team is also left empty.
            if (groupId == null) return;
            KitGroup group = kitMgr.getGroups().stream().filter(g -> g.getId().equals(groupId)).findFirst().orElse(null);
            if (group != null) giveKitToPlayer(player, group);
            return;
        }
    }

    // ── Inventory restoration ─────────────────────────────────────────────────

    public List<ItemStack> removeSavedInventory(UUID playerUUID) {
        // Removing the list means a later restoreAllInventories will not restore this player
        // again; the result is null when nothing was saved.
        return savedInventories.remove(playerUUID);
    }

    public void restoreAllInventories(MinecraftServer server) {
        // Iterates over a snapshot of the keys because entries are removed inside the loop.
        List<UUID> toRestore = new ArrayList<>(savedInventories.keySet());
        for (UUID memberUUID : toRestore) {
            List<ItemStack> saved = savedInventories.remove(memberUUID);
            ServerPlayer player = server.getPlayerList().getPlayer(memberUUID);
            // Only online, living players get their items now. Dead or offline players have their
            // list passed to MatchManager.pendingRestores.
            if (player != null && player.isAlive()) {
                applyInventory(player, saved);
            } else {
                MatchManager.pendingRestores.put(memberUUID, saved);
            }
        }

        // In the lobby nothing was cleared yet. After that, online members with no saved list, for
        // example players who joined a team later, lose whatever the match gave them.
        if (phase == Phase.ACTIVE || phase == Phase.ENDED) {
            for (MatchTeamSlot slot : definition.getTeams()) {
                Team team = TeamManager.get().getTeam(slot.getTeamId());
                if (team == null) continue;
                for (UUID memberUUID : team.getMembers().keySet()) {
                    if (toRestore.contains(memberUUID)) continue;
                    ServerPlayer player = server.getPlayerList().getPlayer(memberUUID);
                    if (player != null) {
                        player.getInventory().clearContent();
                        player.inventoryMenu.sendAllDataToRemote();
                    }
                }
            }
        }
    }

    /**
     * Clears all 41 slots first, then fills them by index from the saved order. A shorter list
     * leaves the remaining slots empty, for example a 40-entry list leaves the offhand empty, and
     * a null list leaves everything empty.
     */
    public static void applyInventory(ServerPlayer player, List<ItemStack> saved) {
        Inventory inv = player.getInventory();
        for (int i = 0; i < 36; i++) inv.setItem(i, ItemStack.EMPTY);
        for (int i = 0; i < 4; i++) inv.armor.set(i, ItemStack.EMPTY);
        inv.offhand.set(0, ItemStack.EMPTY);
        if (saved != null) {
            for (int i = 0; i < Math.min(36, saved.size()); i++) inv.setItem(i, saved.get(i).copy());
            for (int i = 0; i < 4 && 36 + i < saved.size(); i++) inv.armor.set(i, saved.get(36 + i).copy());
            if (saved.size() > 40) inv.offhand.set(0, saved.get(40).copy());
        }
        player.inventoryMenu.sendAllDataToRemote();
    }

    // ── Flag system ───────────────────────────────────────────────────────────

    /**
     * Resource catch-up bonus.
     *
     * Only non-spawn flags count as claim points. If one team owns every
     * such flag, the opponent(s) that own none of them earn a resource
     * bonus after each configured comeback interval.
     */
    private void tickComebackBonus() {
        int bonus = Config.COMEBACK_RESOURCE_BONUS.getAsInt();
        // A bonus of zero or less turns the comeback mechanic off.
        if (bonus <= 0) return;
        int interval = Config.COMEBACK_RESOURCE_INTERVAL.getAsInt();

        // Flags unknown to FlagManager are left out along with spawn flags; with none left,
        // nothing happens.
        List<FlagCaptureState> nonSpawnFlags = flagStates.values().stream().filter(st -> {
            FlagManager.FlagInfo info = FlagManager.get().getFlag(st.flagId);
            return info != null && info.type() != FlagType.SPAWN_POINT;
        }).collect(Collectors.toList());
        int totalNonSpawn = nonSpawnFlags.size();
        if (totalNonSpawn == 0) return;

        UUID dominatingTeam = null;
        // The dominating team is the first slot that owns every listed flag.
        for (MatchTeamSlot slot : definition.getTeams()) {
            UUID teamId = slot.getTeamId();
            long owned = nonSpawnFlags.stream().filter(st -> teamId.equals(st.owningTeam)).count();
            if (owned == totalNonSpawn) {
                dominatingTeam = teamId;
                break;
            }
        }

        for (MatchTeamSlot slot : definition.getTeams()) {
            UUID teamId = slot.getTeamId();
            // Teams that own none of these flags count up one per tick and get the bonus each time
            // they reach the interval: interval 200 and bonus 5 give 5 resources every 200 ticks.
            // An interval of 1 or less pays every tick. Any other team's timer is reset, so the
            // count restarts whenever the condition breaks.
            boolean eligible = dominatingTeam != null && !dominatingTeam.equals(teamId)
                    && nonSpawnFlags.stream().noneMatch(st -> teamId.equals(st.owningTeam));
            if (eligible) {
                int timer = comebackTimers.getOrDefault(teamId, 0) + 1;
                if (timer >= interval) {
                    addResources(teamId, bonus);
                    timer = 0;
                }
                comebackTimers.put(teamId, timer);
            } else {
                comebackTimers.put(teamId, 0);
            }
        }
    }

    private UUID tickFlags(MinecraftServer server) {
        if (flagStates.isEmpty()) return null;
        FlagManager flagMgr = FlagManager.get();
        int defaultCaptureTicks = Config.FLAG_CAPTURE_TICKS.getAsInt();
        int scoreInterval       = Config.FLAG_SCORE_INTERVAL.getAsInt();
        int scoreAmount         = Config.FLAG_SCORE_AMOUNT.getAsInt();

        for (FlagCaptureState state : flagStates.values()) {
            FlagManager.FlagInfo info = flagMgr.getFlag(state.flagId);
            if (info == null) continue;
            // A positive per-flag capture time overrides the configured default.
            int captureTicks = info.captureTimeTicks() > 0 ? info.captureTimeTicks() : defaultCaptureTicks;

            // Counts alive, online members whose horizontal distance to the flag's block center is
            // within the radius; height is ignored. A flag at (10,64,10) with radius 5 counts a
            // player at (13.5,80,14.5), since dx is -3, dz is -4 and the distance is exactly 5.
            Map<UUID, Integer> playersInZone = new HashMap<>();
            for (MatchTeamSlot slot : definition.getTeams()) {
                Team team = TeamManager.get().getTeam(slot.getTeamId());
                if (team == null) continue;
                int count = 0;
                for (UUID memberUUID : team.getMembers().keySet()) {
                    ServerPlayer p = server.getPlayerList().getPlayer(memberUUID);
                    if (p == null || !p.isAlive()) continue;
                    double dx = (info.pos().getX() + 0.5) - p.getX();
                    double dz = (info.pos().getZ() + 0.5) - p.getZ();
                    if (Math.sqrt(dx * dx + dz * dz) <= info.radius()) count++;
                }
                // Only teams with someone in the zone get an entry, so an empty map means an empty
                // zone.
                if (count > 0) playersInZone.put(slot.getTeamId(), count);
            }

            // Определяем доминирующую команду и чистое превосходство
            UUID dominant = null;
            int dominantCount = 0;
            int secondCount = 0;
            // A single pass over the map tracks the leader and the runner-up, and an equal top
            // count clears the leader. Counts 3,3 leave no leader. Counts 3,3,4 make the third
            // team lead with a runner-up of 3.
            for (Map.Entry<UUID, Integer> entry : playersInZone.entrySet()) {
                int c = entry.getValue();
                if (c > dominantCount) {
                    secondCount = dominantCount;
                    dominantCount = c;
                    dominant = entry.getKey();
                } else if (c == dominantCount) {
                    dominant = null;
                    secondCount = dominantCount;
                } else if (c > secondCount) {
                    secondCount = c;
                }
            }
            // The advantage is the leader minus the runner-up, at least 1: 4 against 1 gives 3, 2
            // alone gives 2, and no leader gives 0.
            int netAdvantage = dominant != null ? Math.max(1, dominantCount - secondCount) : 0;

            if (dominant == null) {
                // Декей происходит только если зона совсем пуста
                boolean zoneEmpty = playersInZone.isEmpty();
                // With the decay setting on, an empty zone loses the decay rate of progress each
                // tick; on reaching 0 the capture attempt is dropped. A tied zone keeps its
                // progress frozen.
                if (zoneEmpty && Config.FLAG_DECAY_WHEN_EMPTY.get() && state.progress > 0) {
                    state.progress = Math.max(0, state.progress - Config.FLAG_DECAY_RATE.getAsInt());
                    if (state.progress == 0) state.capturingTeam = null;
                }
                // При равенстве — ничего не происходит (нейтральная зона)
            } else if (!dominant.equals(state.owningTeam)) {
                // Проверка правила захвата спавна
                if (info.type() == FlagType.SPAWN_POINT && !canCaptureSpawn(state.flagId, dominant)) {
                    // continue skips everything below for this flag this tick.
                    continue;
                }
                // A different leading team restarts progress from zero.
                if (!dominant.equals(state.capturingTeam)) {
                    state.capturingTeam = dominant;
                    state.progress = 0;
                    state.progressAccum = 0f;
                }
                // Скоростной захват: каждый дополнительный игрок сверх 1 ускоряет на X%
                // с рекурсивным спадом: 1-й бонус = X%, 2-й = (X-1)%, 3-й = (X-2)%, ...
                // Бонусы исчезают при достижении нуля.
                int basePct = Config.FLAG_CAPTURE_SPEED_BONUS.getAsInt();
                // With a bonus of 10 and an advantage of 4, the added bonuses are 10, 9 and 8
                // percent, so the multiplier is 1.27; an advantage of 1 leaves it at 1.
                float speedMult = 1f;
                for (int k = 1; k < netAdvantage; k++) {
                    int bonus = basePct - (k - 1);
                    if (bonus <= 0) break;
                    speedMult += bonus / 100f;
                }
                // Only whole units move into progress. At 1.27 per tick the gains are 1, 1, 1, 2
                // as the fraction builds to 0.27, 0.54, 0.81 and then 1.08.
                state.progressAccum += speedMult;
                int gained = (int) state.progressAccum;
                state.progressAccum -= gained;
                state.progress += gained;

                // On capture, ownership moves and all counters reset, so the new owner's income
                // starts from zero. A CAPTURE_WIN or spawn capture returns at once, and later
                // flags are not processed this tick.
                if (state.progress >= captureTicks) {
                    state.owningTeam    = dominant;
                    state.capturingTeam = null;
                    state.progress      = 0;
                    state.progressAccum = 0f;
                    state.scoreTimer    = 0;
                    // Победа при захвате CAPTURE_WIN или SPAWN_POINT
                    if (info.type() == FlagType.CAPTURE_WIN || info.type() == FlagType.SPAWN_POINT) {
                        return dominant;
                    }
                }
            } else if (state.progress > 0 && state.capturingTeam != null) {
                // Организованный откат: пушбек пропорционален перевесу команд
                int pushback = Math.max(1, netAdvantage) * Config.FLAG_DECAY_RATE.getAsInt();
                state.progress = Math.max(0, state.progress - pushback);
                state.progressAccum = 0f;
                if (state.progress == 0) state.capturingTeam = null;
            }

            // Очки начислять только за контрольные точки (CAPTURE_HOLD)
            if (state.owningTeam != null && info.type() == FlagType.CAPTURE_HOLD) {
                state.scoreTimer++;
                if (state.scoreTimer >= scoreInterval) {
                    state.scoreTimer = 0;
                    addScore(state.owningTeam, scoreAmount);
                    for (MatchTeamSlot slot : definition.getTeams()) {
                        if (slot.getTeamId().equals(state.owningTeam)
                                && teamScores.getOrDefault(state.owningTeam, 0) >= slot.getScoreGoal()) {
                            return state.owningTeam;
                        }
                    }
                }
            }

            // Ресурсные бонусы
            if (state.owningTeam != null && info.type() == FlagType.RESOURCE_POINT) {
                // Разовый бонус при первом захвате
                if (!flagBonusGiven.contains(state.flagId)) {
                    // flagBonusGiven is never cleared, so only the first team ever to own the flag
                    // gets the one-time bonus; a positive per-flag bonus overrides the config.
                    flagBonusGiven.add(state.flagId);
                    addResources(state.owningTeam,
                            info.resourceBonus() > 0 ? info.resourceBonus() : Config.FLAG_RESOURCE_BONUS.getAsInt());
                }
                // Пассивный доход по таймеру (переиспользуем scoreTimer как тик-счётчик)
                state.scoreTimer++;
                // Income works the same way: a positive per-flag rate overrides the configured
                // rate, paid every interval ticks while owned.
                int interval = Config.FLAG_RESOURCE_PASSIVE_INTERVAL.getAsInt();
                if (state.scoreTimer >= interval) {
                    state.scoreTimer = 0;
                    int rate = info.resourcePassiveRate() > 0 ? info.resourcePassiveRate()
                            : Config.FLAG_RESOURCE_PASSIVE_RATE.getAsInt();
                    addResources(state.owningTeam, rate);
                }
            }
        }
        // Null means no flag decided the match this tick.
        return null;
    }

    /**
     * Проверка правила захвата спавн-точки:
     * команда может захватить спавн ТОЛЬКО после того, как ей принадлежат
     * ВСЕ остальные не-спавн флаги матча.
     */
    private boolean canCaptureSpawn(UUID flagId, UUID attackingTeam) {
        // Other spawn flags and flags unknown to FlagManager are ignored. A match whose flags are
        // all spawn flags never allows a spawn capture.
        boolean anyOtherNonSpawn = false;
        for (FlagCaptureState other : flagStates.values()) {
            if (other.flagId.equals(flagId)) continue;
            FlagManager.FlagInfo otherInfo = FlagManager.get().getFlag(other.flagId);
            if (otherInfo != null && otherInfo.type() != FlagType.SPAWN_POINT) {
                anyOtherNonSpawn = true;
                // Если хоть один не-спавн флаг не принадлежит атакующей команде — захват запрещён
                if (!attackingTeam.equals(other.owningTeam)) return false;
            }
        }
        // Захват разрешён, только если не-спавн флаги есть и все принадлежат атакующей команде
        return anyOtherNonSpawn;
    }

    /**
     * Builds a fresh list for the client packet and omits flags unknown to FlagManager.
     */
    public List<S2CFlagStatesPacket.FlagState> buildFlagStates() {
        FlagManager flagMgr = FlagManager.get();
        List<S2CFlagStatesPacket.FlagState> result = new ArrayList<>();
        for (FlagCaptureState state : flagStates.values()) {
            FlagManager.FlagInfo info = flagMgr.getFlag(state.flagId);
            if (info == null) continue;
            int captureTicks = info.captureTimeTicks() > 0 ? info.captureTimeTicks() : Config.FLAG_CAPTURE_TICKS.getAsInt();
            // Progress becomes an integer percentage: 150 of 400 ticks gives 37.
            int progress = captureTicks > 0 ? state.progress * 100 / captureTicks : 0;
            // The type is sent as its ordinal, so reordering the FlagType constants changes the
            // numbers sent.
            result.add(new S2CFlagStatesPacket.FlagState(
                    state.flagId, info.pos(), info.name(), info.radius(),
                    info.type().ordinal(),
                    new S2CFlagStatesPacket.CaptureInfo(
                            Optional.ofNullable(state.owningTeam),
                            Optional.ofNullable(state.capturingTeam),
                            progress)));
        }
        return result;
    }

    // ── End match ─────────────────────────────────────────────────────────────

    private void endMatch(MinecraftServer server, ServerLevel level, UUID winnerTeamId) {
        // Set first, so later ticks do nothing and handlePlayerDeath ignores further deaths.
        phase = Phase.ENDED;

        // Stays empty for a draw, or when the winner id matches no slot; the empty name still goes
        // into the result packet.
        String winnerName = "";
        if (winnerTeamId != null) {
            for (MatchTeamSlot slot : definition.getTeams()) {
                if (slot.getTeamId().equals(winnerTeamId)) { winnerName = slot.getTeamName(); break; }
            }
            broadcastAll(server, "§6Победила команда §e" + winnerName + "§6!");
        } else {
            broadcastAll(server, "§cВремя матча вышло! Ничья.");
        }

        // Runs with phase ENDED, so members without saved items are cleared as well; the teleport
        // to lobbies follows.
        restoreAllInventories(server);
        teleportToLobbies(server, level);

        for (MatchTeamSlot slot : definition.getTeams()) {
            Team team = TeamManager.get().getTeam(slot.getTeamId());
            if (team == null) continue;

            boolean isWinner = slot.getTeamId().equals(winnerTeamId);
            // A null winner gives every team DRAW; otherwise the winner's members get VICTORY and
            // everyone else DEFEAT.
            S2CMatchResultPacket.Result result = winnerTeamId == null
                ? S2CMatchResultPacket.Result.DRAW
                : (isWinner ? S2CMatchResultPacket.Result.VICTORY : S2CMatchResultPacket.Result.DEFEAT);

            for (UUID uuid : team.getMembers().keySet()) {
                ServerPlayer p = server.getPlayerList().getPlayer(uuid);
                if (p != null) PacketDistributor.sendToPlayer(p, new S2CMatchResultPacket(result, winnerName));
            }
        }
    }

    // ── Resources ─────────────────────────────────────────────────────────────

    public void addScore(UUID teamId, int amount) {
        // Adds to the existing value or inserts it; no goal check happens here, since tick and
        // handlePlayerDeath do that.
        teamScores.merge(teamId, amount, Integer::sum);
    }

    /**
     * The live map, as with getScores.
     */
    public Map<UUID, Integer> getTeamResources() { return teamResources; }

    public void addResources(UUID teamId, int amount) {
        teamResources.merge(teamId, amount, Integer::sum);
    }

    public void spendResources(UUID teamId, int amount) {
        // The total never goes below zero: 5 resources minus 8 leave 0, and the caller does not
        // learn that the full amount was missing.
        teamResources.merge(teamId, -amount, Integer::sum);
        if (teamResources.getOrDefault(teamId, 0) < 0) teamResources.put(teamId, 0);
    }

    public int getDisplaySeconds(long currentTick) {
        // In the lobby this counts down the remaining wait, truncated and clamped at zero: 600
        // lobby ticks with 130 elapsed show 23.
        if (phase == Phase.LOBBY) {
            long elapsed = currentTick - phaseStartTick;
            return (int) Math.max(0, (lobbyDurationTicks() - elapsed) / 20L);
        }
        // Outside the lobby this is the match timer, which stops changing once the match has
        // ended.
        return remainingTicks / 20;
    }

    private void broadcastAll(MinecraftServer server, String msg) {
        // Only online members of the match teams receive the message.
        for (MatchTeamSlot slot : definition.getTeams()) {
            Team team = TeamManager.get().getTeam(slot.getTeamId());
            if (team == null) continue;
            for (UUID uuid : team.getMembers().keySet()) {
                ServerPlayer p = server.getPlayerList().getPlayer(uuid);
                if (p != null) p.sendSystemMessage(Component.literal(msg));
            }
        }
    }

    /**
     * Unlike getDisplaySeconds, this reports the match timer even during the lobby.
     */
    public int getRemainingSeconds() { return remainingTicks / 20; }

    public UUID getPlayerKitId(UUID playerUUID) {
        KitSelection sel = playerSelections.get(playerUUID);
        // Null when the player made no selection or selected no kit.
        return sel != null ? sel.kitId() : null;
    }

    public UUID getTeamOf(UUID playerUUID) {
        // The first slot in definition order that contains the player wins; null when there is
        // none.
        for (MatchTeamSlot slot : definition.getTeams()) {
            Team team = TeamManager.get().getTeam(slot.getTeamId());
            if (team != null && team.getMembers().containsKey(playerUUID)) return slot.getTeamId();
        }
        return null;
    }
}
