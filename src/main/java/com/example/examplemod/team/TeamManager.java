package com.example.examplemod.team;

import com.example.examplemod.Config;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Синглтон, хранящий все команды и индекс игрок→команда.
 */
public class TeamManager {

    private static final TeamManager INSTANCE = new TeamManager();

    private final Map<UUID, Team> teams      = new HashMap<>();
    /** Индекс: playerUUID → teamId (для быстрого поиска) */
    private final Map<UUID, UUID> playerTeam = new HashMap<>();

    private TeamManager() {}

    public static TeamManager get() { return INSTANCE; }

    // ─── Жизненный цикл ──────────────────────────────────────────────────────

    /** Сбрасывает все данные */
    public void reset() {
        // Both maps are cleared together so the index never points at a team that is gone.
        teams.clear();
        playerTeam.clear();
    }

    // ─── Запросы ─────────────────────────────────────────────────────────────

    public Collection<Team> getAllTeams()  { return Collections.unmodifiableCollection(teams.values()); }
    public Team   getTeam(UUID teamId)    { return teams.get(teamId); }
    /**
     * Answers from the index alone, without looking up the team itself.
     */
    public boolean isInTeam(UUID playerUUID) { return playerTeam.containsKey(playerUUID); }

    /** Возвращает команду, в которой состоит игрок, или null */
    public Team getPlayerTeam(UUID playerUUID) {
        UUID teamId = playerTeam.get(playerUUID);
        // Returns null both when the player has no index entry and when the indexed team id is no
        // longer in teams.
        return teamId != null ? teams.get(teamId) : null;
    }

    // ─── Создание / загрузка ─────────────────────────────────────────────────

    public Team createTeam(String name, String description, ServerPlayer creator) {
        UUID teamId = UUID.randomUUID();
        Team team   = new Team(teamId, name, description, creator.getUUID(), creator.getName().getString());
        teams.put(teamId, team);
        // The creator is indexed at once, so a later applyToTeam from them is refused.
        playerTeam.put(creator.getUUID(), teamId);
        return team;
    }

    /** Регистрирует уже сконструированную команду */
    public void register(Team team) {
        // Only the team map is filled here; each member's index entry must be added separately
        // through registerPlayerTeam.
        teams.put(team.getId(), team);
    }

    /**
     * Создание команды без игрока-создателя.
     * Команда регистрируется без создателя; участников нужно добавить через addMember().
     */
    public Team createTeamAdmin(String name, String description) {
        UUID teamId = UUID.randomUUID();
        // No creator and no index entries, so the team starts with no one for whom isInTeam is
        // true.
        Team team   = new Team(teamId, name, description);
        teams.put(teamId, team);
        return team;
    }

    /** Добавляет игрока→команда в индекс. */
    public void registerPlayerTeam(UUID playerUUID, UUID teamId) {
        playerTeam.put(playerUUID, teamId);
    }

    /** Удаляет команду и все записи об её участниках */
    public void deleteTeam(UUID teamId) {
        Team team = teams.remove(teamId);
        // Index entries are dropped for every member key of the removed team, so isInTeam stops
        // reporting them. An unknown id changes nothing.
        if (team != null) team.getMembers().keySet().forEach(playerTeam::remove);
    }

    // ─── Заявки ──────────────────────────────────────────────────────────────

    /**
     * Игрок подаёт заявку на вступление.
     * Заявка разрешена только если игрок не состоит в другой команде и ещё не подавал заявку в эту команду.
     * Лимит участников проверяется при принятии заявки, не при подаче.
     *
     * @return true если заявка подана
     */
    public boolean applyToTeam(UUID teamId, ServerPlayer player) {
        Team team = teams.get(teamId);
        if (team == null)                         return false;
        // Only membership and a request to this same team block applying, so a player may hold
        // pending requests in several teams at once.
        if (isInTeam(player.getUUID()))           return false;
        if (team.hasRequest(player.getUUID()))    return false;

        team.addRequest(new TeamJoinRequest(player.getUUID(), player.getName().getString()));
        return true;
    }

    /** Отменяет все ожидающие заявки игрока */
    public void cancelAllRequests(UUID playerUUID) {
        teams.values().forEach(t -> t.removeRequest(playerUUID));
    }

    /**
     * Принимает заявку: добавляет игрока в команду, проверяет лимит размера.
     * Только создатель и командиры могут принимать заявки.
     *
     * @return true если заявка успешно принята
     */
    public boolean acceptRequest(Team team, UUID requestPlayerUUID, ServerPlayer acceptor) {
        TeamRole actorRole = team.getRole(acceptor.getUUID());
        if (actorRole == null || !actorRole.canAcceptRequests()) return false;

        Optional<TeamJoinRequest> request = team.findRequest(requestPlayerUUID);
        if (request.isEmpty()) return false;

        // Проверяем лимит размера команды
        int maxSize = Config.TEAM_MAX_SIZE.getAsInt();
        // A limit of zero or less means no size cap. The count is checked before adding, so with a
        // limit of 5 a team of 4 accepts the request (reaching 5) and a team of 5 rejects it.
        if (maxSize > 0 && team.getMemberCount() >= maxSize) {
            acceptor.sendSystemMessage(Component.literal(
                    "§cКоманда заполнена (максимум " + maxSize + " игроков)."));
            return false;
        }

        // The request is removed, the member added and the index updated together, so the player
        // no longer shows as pending and getPlayerTeam resolves to this team.
        team.removeRequest(requestPlayerUUID);
        team.addMember(request.get().playerUUID(), request.get().playerName());
        playerTeam.put(requestPlayerUUID, team.getId());
        return true;
    }

    // ─── Управление участниками ──────────────────────────────────────────────

    /** Исключает участника из команды. Только создатель может кикать. */
    public boolean kickMember(Team team, UUID targetUUID, ServerPlayer kicker) {
        if (team.getRole(kicker.getUUID()) != TeamRole.CREATOR) return false;
        // A creator cannot kick themselves, which keeps the team's only kicking role in place.
        if (targetUUID.equals(kicker.getUUID())) return false; // нельзя кикнуть себя
        team.removeMember(targetUUID);
        playerTeam.remove(targetUUID);
        return true;
    }

    /** Повышает участника до командира. Только создатель может назначать. */
    public boolean promoteToCommander(Team team, UUID targetUUID, ServerPlayer promoter) {
        if (team.getRole(promoter.getUUID()) != TeamRole.CREATOR) return false;
        team.promoteToCommander(targetUUID);
        return true;
    }

    // ─── Участие ─────────────────────────────────────────────────────────────

    /**
     * Игрок покидает команду.
     * Если команду покинул создатель — команда становится бесхозной.
     */
    public void leaveTeam(ServerPlayer player) {
        Team team = getPlayerTeam(player.getUUID());
        if (team == null) return;
        team.removeMember(player.getUUID());
        playerTeam.remove(player.getUUID());
        // Если команда опустела — удаляем
        if (team.getMemberCount() == 0) teams.remove(team.getId());
    }

    // ─── Данные для UI ────────────────────────────────────────────────────────

    /**
     * Строит список команд для меню вступления.
     * Каждая запись содержит lightweight-данные (без полного списка участников — лишь счётчик).
     */
    public List<TeamMenuEntry> buildMenuEntries(UUID viewerUUID) {
        // Applied team ids are collected first so that each menu entry's flag is a single set
        // lookup.
        Set<UUID> appliedTeams = new HashSet<>();
        for (Team t : teams.values()) {
            if (t.hasRequest(viewerUUID)) appliedTeams.add(t.getId());
        }
        List<TeamMenuEntry> entries = new ArrayList<>();
        for (Team t : teams.values()) {
            entries.add(new TeamMenuEntry(
                    t.getId(), t.getCreatorUUID(), t.getName(), t.getDescription(),
                    t.getMemberCount(), appliedTeams.contains(t.getId())));
        }
        return entries;
    }

    /**
     * Строит данные для панели управления командой: полный список участников с ролями и онлайн-статусом,
     * а также список заявок.
     */
    public TeamPanelData buildPanelData(Team team, MinecraftServer server) {
        // The online set is built once per call so each member's status is an O(1) check instead
        // of a scan of the player list.
        Set<UUID> onlineUUIDs = new HashSet<>();
        server.getPlayerList().getPlayers().forEach(p -> onlineUUIDs.add(p.getUUID()));

        List<TeamPanelData.MemberEntry> members = new ArrayList<>();
        team.getMembers().forEach((uuid, role) -> {
            // Members with no stored name are shown as "Unknown".
            String name = team.getMemberNames().getOrDefault(uuid, "Unknown");
            members.add(new TeamPanelData.MemberEntry(uuid, name, role, onlineUUIDs.contains(uuid)));
        });

        List<TeamPanelData.RequestEntry> requests = new ArrayList<>();
        team.getJoinRequests().forEach(r ->
                requests.add(new TeamPanelData.RequestEntry(r.playerUUID(), r.playerName())));

        return new TeamPanelData(team.getId(), team.getName(), members, requests);
    }

    // ─── Вспомогательные записи данных ───────────────────────────────────────

    /** Запись для меню вступления */
    public record TeamMenuEntry(UUID teamId, UUID creatorUUID, String name,
                                String description, int memberCount, boolean hasApplied) {}

    /** Данные для панели управления участниками и заявками команды */
    public record TeamPanelData(UUID teamId, String teamName,
                                List<MemberEntry>  members,
                                List<RequestEntry> requests) {
        public record MemberEntry(UUID uuid, String name, TeamRole role, boolean online) {}
        public record RequestEntry(UUID uuid, String name) {}
    }
}
