package com.example.examplemod.client;

import com.example.examplemod.network.s2c.S2CTeamChatPacket;
import com.example.examplemod.network.s2c.S2CTeamPanelPacket;
import com.example.examplemod.team.TeamRole;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.UUID;

public class ClientTeamState {

    private static final int MAX_CHAT_MESSAGES = 100;

    private static UUID teamId = null;
    private static String teamName = null;
    private static List<S2CTeamPanelPacket.MemberEntry> members = new ArrayList<>();
    private static List<S2CTeamPanelPacket.RequestEntry> requests = new ArrayList<>();
    private static TeamRole myRole = null;
    private static final Deque<ChatMessage> chatMessages = new ArrayDeque<>();
    private static UUID myUUID = null;

    public record ChatMessage(String sender, TeamRole role, String message) {}

    public static void updatePanel(S2CTeamPanelPacket pkt, UUID playerUUID) {
        myUUID = playerUUID;
        teamId = pkt.teamId();
        teamName = pkt.teamName();
        // Copies the lists so the stored state does not share the packet's list instances.
        members = new ArrayList<>(pkt.members());
        requests = new ArrayList<>(pkt.requests());
        // If the player is missing from the member list, the role falls back to MEMBER rather than
        // null, so only clear() leaves it null.
        myRole = members.stream()
            .filter(m -> m.uuid().equals(playerUUID))
            .map(S2CTeamPanelPacket.MemberEntry::role)
            .findFirst()
            .orElse(TeamRole.MEMBER);
    }

    public static void addChatMessage(S2CTeamChatPacket pkt) {
        // Drops the oldest messages once more than MAX_CHAT_MESSAGES are held, so the 101st
        // message evicts the first.
        chatMessages.addLast(new ChatMessage(pkt.senderName(), pkt.senderRole(), pkt.message()));
        while (chatMessages.size() > MAX_CHAT_MESSAGES) chatMessages.pollFirst();
    }

    /**
     * Leaves myUUID set; only updatePanel replaces it.
     */
    public static void clear() {
        teamId = null;
        teamName = null;
        members = new ArrayList<>();
        requests = new ArrayList<>();
        myRole = null;
        chatMessages.clear();
    }

    public static boolean isInTeam() { return teamId != null; }
    public static UUID getTeamId() { return teamId; }
    public static String getTeamName() { return teamName; }
    /**
     * Returns the stored list itself, unlike getChatMessages, which returns a copy.
     */
    public static List<S2CTeamPanelPacket.MemberEntry> getMembers() { return members; }
    public static List<S2CTeamPanelPacket.RequestEntry> getRequests() { return requests; }
    public static TeamRole getMyRole() { return myRole; }
    public static List<ChatMessage> getChatMessages() { return new ArrayList<>(chatMessages); }
    public static UUID getMyUUID() { return myUUID; }
}
