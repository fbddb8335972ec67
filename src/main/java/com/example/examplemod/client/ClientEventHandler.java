/*
 * Routes client key presses and server-to-client packets to screens and cached client state. Key
 * presses act only when no screen is showing. They either open a screen at once and ask the server
 * for its data, or only send a request and wait for the server's answer. Most packet handlers
 * first write into a Client*State holder and then, if a matching screen is already open, refresh
 * it in place instead of opening a new one. Closing the team panel clears the team, glow, match
 * and shop caches together.
 */
package com.example.examplemod.client;

import com.example.examplemod.ExampleMod;
import com.example.examplemod.client.gui.CreateMatchScreen;
import com.example.examplemod.client.gui.CycleEditorScreen;
import com.example.examplemod.client.gui.FlagSetupScreen;
import com.example.examplemod.client.gui.KitClassEditorScreen;
import com.example.examplemod.client.gui.KitGroupDetailScreen;
import com.example.examplemod.client.gui.KitGroupListScreen;
import com.example.examplemod.client.gui.LobbyKitScreen;
import com.example.examplemod.client.gui.MatchMenuScreen;
import com.example.examplemod.client.gui.PlayerShopScreen;
import com.example.examplemod.client.gui.PointSetupScreen;
import com.example.examplemod.client.gui.ShopEditorScreen;
import com.example.examplemod.client.gui.ShopListScreen;
import com.example.examplemod.client.gui.TeamMenuScreen;
import com.example.examplemod.client.gui.TeamPanelScreen;
import com.example.examplemod.network.c2s.C2SRequestCycleMenu;
import com.example.examplemod.network.c2s.C2SRequestKitGroups;
import com.example.examplemod.network.c2s.C2SRequestTeamMenuPacket;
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

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "examplemod", value = Dist.CLIENT)
public class ClientEventHandler {

    /**
     * Registers the three menu key bindings so they appear in the controls list and can be polled
     * in onKeyInput.
     */
    public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(KeyBindings.OPEN_TEAM_MENU);
        event.register(KeyBindings.OPEN_KIT_MENU);
        event.register(KeyBindings.OPEN_CYCLE_MENU);
    }

    /**
     * Binds the flag block entity type to its renderer constructor.
     */
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(ExampleMod.FLAG_BLOCK_ENTITY.get(), FlagBlockEntityRenderer::new);
    }

    @SubscribeEvent
    public static void onKeyInput(InputEvent.Key event) {
        Minecraft mc = Minecraft.getInstance();
        // Returns while any screen is open, so keys pressed inside a menu or text field never
        // reopen menus, and their clicks are not consumed here.
        if (mc.screen != null) return;

        // A player already in a team opens the panel straight from cached ClientTeamState.
        // Otherwise the server is asked for the team menu instead.
        if (KeyBindings.OPEN_TEAM_MENU.consumeClick()) {
            if (ClientTeamState.isInTeam()) {
                mc.setScreen(new TeamPanelScreen());
            } else {
                PacketDistributor.sendToServer(new C2SRequestTeamMenuPacket());
            }
        }

        if (KeyBindings.OPEN_KIT_MENU.consumeClick()) {
            // The list screen opens before the request is sent, so that handleKitGroups finds it
            // open when the reply arrives and refreshes it with the groups.
            mc.setScreen(new KitGroupListScreen());
            PacketDistributor.sendToServer(new C2SRequestKitGroups());
        }

        if (KeyBindings.OPEN_CYCLE_MENU.consumeClick()) {
            // The cycle reply only updates ClientCycleState through handleCycleMenu, so the editor
            // screen gets no refresh call from this class.
            mc.setScreen(new CycleEditorScreen());
            PacketDistributor.sendToServer(new C2SRequestCycleMenu());
        }
    }

    public static void handleTeamMenu(S2CTeamMenuPacket pkt) {
        Minecraft mc = Minecraft.getInstance();
        // Always replaces whatever screen is open with a new team menu built from the packet.
        mc.setScreen(new TeamMenuScreen(pkt.entries(), pkt.playerIsInTeam()));
    }

    public static void handleTeamPanel(S2CTeamPanelPacket pkt) {
        Minecraft mc = Minecraft.getInstance();
        // Team state needs the local player's UUID, so the packet is dropped before a player
        // exists.
        if (mc.player == null) return;
        ClientTeamState.updatePanel(pkt, mc.player.getUUID());
        // An open panel is refreshed in place. Otherwise a panel opens only when the packet
        // requests it, so background updates change state silently.
        if (mc.screen instanceof TeamPanelScreen panel) {
            panel.refresh();
        } else if (pkt.openScreen()) {
            mc.setScreen(new TeamPanelScreen());
        }
    }

    public static void handleTeamChat(S2CTeamChatPacket pkt) {
        // Chat is stored even with no panel open, so it is present when the panel is opened later.
        ClientTeamState.addChatMessage(pkt);
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen instanceof TeamPanelScreen panel) {
            panel.refreshChat();
        }
    }

    public static void handleClosePanel() {
        ClientTeamState.clear();
        ClientGlowState.clear();
        // ClientMatchState.clear also clears flag and scoreboard state. Point highlights, kits and
        // cycles are kept.
        ClientMatchState.clear();
        ClientShopState.clear();
        Minecraft mc = Minecraft.getInstance();
        // Only a TeamPanelScreen is closed. Any other open screen stays.
        if (mc.screen instanceof TeamPanelScreen) {
            mc.setScreen(null);
        }
    }

    public static void handleGlowUpdate(S2CGlowUpdatePacket pkt) {
        // The packet's map replaces the whole glow map, so players missing from it stop glowing.
        ClientGlowState.update(pkt.toMap());
    }

    // -------------------------------------------------------------------------
    // Point setup GUI
    // -------------------------------------------------------------------------

    public static void handleOpenPointGui(S2COpenPointGui pkt) {
        Minecraft.getInstance().setScreen(new PointSetupScreen(pkt.pos()));
    }

    // -------------------------------------------------------------------------
    // Matchmaking
    // -------------------------------------------------------------------------

    public static void handleMatchMenu(S2CMatchMenuData pkt) {
        Minecraft mc = Minecraft.getInstance();
        // Refreshes an open match menu with the new entries; otherwise it opens one.
        if (mc.screen instanceof MatchMenuScreen s) {
            s.refresh(pkt.entries());
        } else {
            mc.setScreen(new MatchMenuScreen(pkt.entries()));
        }
    }

    public static void handleOpenCreateMatch(S2COpenCreateMatch pkt) {
        Minecraft.getInstance().setScreen(new CreateMatchScreen(pkt));
    }

    public static void handleMatchResult(S2CMatchResultPacket pkt) {
        MatchResultOverlay.show(pkt);
    }

    public static void handleMatchTimer(S2CMatchTimerPacket pkt) {
        // The timer state is stored before the phase check, so the HUD updates even when no screen
        // changes.
        ClientMatchState.update(pkt);
        // When the lobby phase ends, close the kit selection screen
        if (pkt.phaseOrdinal() >= 1) {
            Minecraft mc = Minecraft.getInstance();
            if (mc.screen instanceof LobbyKitScreen) mc.setScreen(null);
        }
    }

    public static void handlePointHighlight(S2CPointHighlightPacket pkt) {
        ClientPointHighlightState.update(pkt);
    }

    public static void handleLobbyKit(S2CLobbyKitPacket pkt) {
        Minecraft mc = Minecraft.getInstance();
        // Nothing opens when the packet has no group id, or when the group is not yet in
        // ClientKitState, for example before any kit groups packet has arrived.
        if (pkt.groupId().isEmpty()) return;
        var group = ClientKitState.findGroup(pkt.groupId().get());
        if (group == null) return;
        mc.setScreen(new LobbyKitScreen(group));
    }

    public static void handleOpenFlagGui(S2COpenFlagGui pkt) {
        Minecraft.getInstance().setScreen(new FlagSetupScreen(pkt));
    }

    public static void handleFlagStates(S2CFlagStatesPacket pkt) {
        ClientFlagState.update(pkt);
    }

    public static void handleMatchScoreboard(S2CMatchScoreboardPacket pkt) {
        ClientMatchScoreboardState.update(pkt);
    }

    public static void handleKitGroups(S2CKitGroupsPacket pkt) {
        // The cache is updated first. Then only the single open kit screen, checked in this order,
        // is refreshed.
        ClientKitState.update(pkt);
        Minecraft mc = Minecraft.getInstance();

        if (mc.screen instanceof KitClassEditorScreen s) {
            // The class editor is refreshed only if both its group and its kit, matched by id, are
            // still in the packet. If either is gone, it keeps its old data.
            pkt.groups().stream().filter(g -> g.id().equals(s.getGroupId())).findFirst()
                .ifPresent(updatedGroup -> {
                    updatedGroup.kits().stream().filter(k -> k.id().equals(s.getKitId())).findFirst()
                        .ifPresent(updatedKit -> s.refresh(updatedGroup, updatedKit));
                });
        } else if (mc.screen instanceof KitGroupDetailScreen s) {
            // The group detail screen is likewise left unchanged when its group is absent from the
            // packet.
            pkt.groups().stream().filter(g -> g.id().equals(s.getGroupId())).findFirst()
                .ifPresent(s::refresh);
        } else if (mc.screen instanceof KitGroupListScreen s) {
            // The list screen receives every group in the packet.
            s.refresh(pkt.groups());
        }
    }

    public static void handleOpenPlayerShop(S2COpenPlayerShop pkt) {
        // Opened through the client's task queue rather than directly
        Minecraft.getInstance().execute(() -> Minecraft.getInstance().setScreen(new PlayerShopScreen(pkt)));
    }

    public static void handleShops(S2CShopsPacket pkt) {
        // The cache is updated before any open shop screen is refreshed.
        ClientShopState.update(pkt);
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen instanceof ShopListScreen s) {
            s.refresh(pkt.shops());
        } else if (mc.screen instanceof ShopEditorScreen s) {
            // Refresh editor screen with updated shop data
            S2CShopsPacket.ShopData updated = pkt.shops().stream()
                .filter(sd -> sd.id().equals(s.getShopId()))
                .findFirst().orElse(null);
            // An editor whose shop id is missing from the packet keeps showing its previous data.
            if (updated != null) s.refresh(updated);
        }
    }

    // -------------------------------------------------------------------------
    // Cycle system
    // -------------------------------------------------------------------------

    public static void handleCycleMenu(S2CCycleMenuPacket pkt) {
        // Cycle packets only update the cache. No open screen is refreshed here.
        ClientCycleState.updateMenu(pkt);
    }

    public static void handleCycleState(S2CCycleStatePacket pkt) {
        ClientCycleState.updateState(pkt);
    }

    public static void handleSchematics(S2CSchematicsPacket pkt) {
        // Only the schematic name list is passed on to the client cache.
        ClientSchematicsState.update(pkt.names());
    }
}
