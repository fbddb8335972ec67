/*
 * Holds one team's state: a role for each member, a cache of member names, and a list of pending
 * join requests keyed by player UUID. The constructors, addMember and removeMember write both maps
 * together, so every UUID added through them also gets a cached name, while role changes touch
 * only the role map. The getters hand out read-only views, so callers change state only through
 * the mutators, and the views still show those later changes. Join requests are deduplicated per
 * player when added and are found by a linear scan.
 */
package com.example.examplemod.team;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

/**
 * Команда. Хранит участников и заявки на вступление.
 * Максимум участников задаётся через {@link com.example.examplemod.Config#TEAM_MAX_SIZE}.
 */
public class Team {

    private final UUID id;
    private String name;
    private String description;
    /**
     * Starts false and changes only through setAutonomous.
     */
    private boolean autonomous = false;

    /** Участники команды: UUID игрока → его роль */
    private final Map<UUID, TeamRole> members = new LinkedHashMap<>();
    /** Кэш имён участников для отображения в UI панели управления */
    private final Map<UUID, String> memberNames = new LinkedHashMap<>();

    /** Заявки на вступление (ожидают рассмотрения) */
    private final List<TeamJoinRequest> joinRequests = new ArrayList<>();

    // ─── Конструкторы ────────────────────────────────────────────────────────

    /** Создание + добавление создателя как CREATOR */
    public Team(UUID id, String name, String description, UUID creatorUUID, String creatorName) {
        this.id          = id;
        this.name        = name;
        this.description = description;
        members.put(creatorUUID, TeamRole.CREATOR);
        memberNames.put(creatorUUID, creatorName);
    }

    /** Без добавления создателя — members заполняются снаружи */
    public Team(UUID id, String name, String description) {
        this.id          = id;
        this.name        = name;
        this.description = description;
    }

    // ─── Геттеры ─────────────────────────────────────────────────────────────

    public UUID   getId()          { return id; }
    public String getName()        { return name; }
    public String getDescription() { return description; }
    public boolean isAutonomous()  { return autonomous; }
    public void setAutonomous(boolean b) { autonomous = b; }
    public int    getMemberCount() { return members.size(); }

    /**
     * These are wrappers over the live collections, not copies, and they iterate in insertion
     * order because the backing maps are LinkedHashMaps.
     */
    public Map<UUID, TeamRole>   getMembers()     { return Collections.unmodifiableMap(members); }
    public Map<UUID, String>     getMemberNames() { return Collections.unmodifiableMap(memberNames); }
    public List<TeamJoinRequest> getJoinRequests(){ return Collections.unmodifiableList(joinRequests); }

    /**
     * Returns null for a UUID that is not a member.
     */
    public TeamRole getRole(UUID playerUUID)    { return members.get(playerUUID); }
    public boolean  hasMember(UUID playerUUID)  { return members.containsKey(playerUUID); }
    public boolean  hasRequest(UUID playerUUID) {
        return joinRequests.stream().anyMatch(r -> r.playerUUID().equals(playerUUID));
    }

    /**
     * Scans in insertion order and returns the first CREATOR, or null if there is none. Only the
     * five-argument constructor assigns CREATOR, so a team built with the three-argument one
     * yields null here.
     */
    public UUID getCreatorUUID() {
        return members.entrySet().stream()
                .filter(e -> e.getValue() == TeamRole.CREATOR)
                .map(Map.Entry::getKey)
                .findFirst()
                .orElse(null);
    }

    // ─── Мутаторы ────────────────────────────────────────────────────────────

    public void setName(String name)               { this.name = name; }
    public void setDescription(String description) { this.description = description; }

    /**
     * put overwrites, so re-adding an existing UUID resets its role to MEMBER and replaces its
     * cached name.
     */
    public void addMember(UUID uuid, String name) {
        members.put(uuid, TeamRole.MEMBER);
        memberNames.put(uuid, name);
    }

    public void removeMember(UUID uuid) {
        members.remove(uuid);
        memberNames.remove(uuid);
    }

    /**
     * Only a MEMBER becomes a COMMANDER. A CREATOR, an existing COMMANDER or a non-member (for
     * which get returns null) is left unchanged.
     */
    public void promoteToCommander(UUID uuid) {
        if (members.get(uuid) == TeamRole.MEMBER) {
            members.put(uuid, TeamRole.COMMANDER);
        }
    }

    public void demoteToMember(UUID uuid) {
        // Only a COMMANDER is lowered, so a CREATOR can never be demoted through this method.
        if (members.get(uuid) == TeamRole.COMMANDER) {
            members.put(uuid, TeamRole.MEMBER);
        }
    }

    public void addRequest(TeamJoinRequest request) {
        // If the player already has a request, the first one is kept and the new one is dropped
        // without notice.
        if (!hasRequest(request.playerUUID())) joinRequests.add(request);
    }

    /** @return true если заявка была найдена и удалена */
    public boolean removeRequest(UUID playerUUID) {
        // removeIf drops every matching entry, though addRequest keeps at most one per player.
        return joinRequests.removeIf(r -> r.playerUUID().equals(playerUUID));
    }

    /**
     * Returns the first match in insertion order, or an empty Optional when the player has no
     * request.
     */
    public Optional<TeamJoinRequest> findRequest(UUID playerUUID) {
        return joinRequests.stream()
                .filter(r -> r.playerUUID().equals(playerUUID))
                .findFirst();
    }
}
