/*
 * Draws the heads of the online team members as a grid of framed icons in the top-left corner, but
 * only while the player is in a team, the GUI is shown and the match phase is not ACTIVE. The
 * online count picks the icon size and column count; the cells are then filled row by row from
 * index. Each frame colour comes from ClientGlowState for that member, and each face comes from
 * the player's skin in the loaded level.
 */
package com.example.examplemod.client;

import com.example.examplemod.glow.GlowColor;
import com.example.examplemod.matchmaking.ActiveMatch;
import com.example.examplemod.network.s2c.S2CTeamPanelPacket;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.texture.MissingTextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

/**
 * HUD команды: иконки (головы) участников в левом верхнем углу экрана.
 *
 * <p><b>Раскладка:</b>
 * <ul>
 *   <li>1–4 участников: колонка, иконки 16×16, отступ 3px</li>
 *   <li>5–8 участников: 2 колонки, иконки 14×14</li>
 *   <li>9–16 участников: 2 колонки, иконки 12×12</li>
 *   <li>&gt;16: сетка 2×N с иконками 12×12</li>
 * </ul>
 */
@EventBusSubscriber(modid = "examplemod", value = Dist.CLIENT)
public class TeamHudRenderer {

    private static final int MARGIN     = 4;   // отступ от края экрана
    /**
     * Added on both sides of the icon, so a cell is iconInner + 2 pixels wide.
     */
    private static final int BORDER     = 1;   // ширина рамки состояния
    private static final int GAP        = 3;   // зазор между иконками
    private static final int MAX_COLUMNS = 2;

    private static final int SIZE_SMALL  = 12;
    private static final int SIZE_MEDIUM = 14;
    private static final int SIZE_LARGE  = 16;

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (!ClientTeamState.isInTeam()) return;
        if (mc.player == null || mc.options.hideGui) return;
        // Во время активной фазы матча HUD скрыт.
        if (ClientMatchState.getPhase() == ActiveMatch.Phase.ACTIVE) return;

        // Offline members are dropped here, so they take no cell and don't count toward the layout
        // size; if nobody is online nothing is drawn.
        List<S2CTeamPanelPacket.MemberEntry> members = ClientTeamState.getMembers();
        // Только онлайн-участники
        List<S2CTeamPanelPacket.MemberEntry> online = members.stream()
                .filter(S2CTeamPanelPacket.MemberEntry::online).toList();
        if (online.isEmpty()) return;

        int count = online.size();
        int iconInner;   // размер внутренней части (без рамки)
        int columns;

        // For example, 3 online gives 16-pixel icons in one column, 6 gives 14 in two columns, and
        // any count above 8 gives 12 in MAX_COLUMNS (also two) columns.
        if (count <= 4) {
            iconInner = SIZE_LARGE;
            columns = 1;
        } else if (count <= 8) {
            iconInner = SIZE_MEDIUM;
            columns = 2;
        } else {
            iconInner = SIZE_SMALL;
            columns = MAX_COLUMNS;
        }

        // With iconInner 14: cellSize = 14 + 2 = 16 and stride = 16 + 3 = 19.
        int cellSize = iconInner + BORDER * 2;
        int stride = cellSize + GAP;

        GuiGraphics g = event.getGuiGraphics();

        // Позиция левого верхнего угла
        int startX = MARGIN;
        int startY = MARGIN;

        for (int i = 0; i < count; i++) {
            S2CTeamPanelPacket.MemberEntry member = online.get(i);
            // Row-major order: with 2 columns, i = 3 gives col 1, row 1, so x = y = 4 + 19 = 23
            // for a 14-pixel icon.
            int col = i % columns;
            int row = i / columns;

            int x = startX + col * stride;
            int y = startY + row * stride;

            // ── Рамка состояния (граница cell) ──
            GlowColor gc = ClientGlowState.getColor(member.uuid());
            int borderColor = switch (gc) {
                case GREEN  -> 0xFF22CC44;
                case RED    -> 0xFFDD2222;
                case ORANGE -> 0xFFFF8800;
                case NONE   -> 0xFF444444;
            };
            // The whole cell is filled with the frame colour first; the darker inner fill that
            // follows covers all but a BORDER-wide ring.
            g.fill(x, y, x + cellSize, y + cellSize, borderColor);

            // ── Фон под иконкой ──
            g.fill(x + BORDER, y + BORDER, x + BORDER + iconInner, y + BORDER + iconInner, 0xFF111111);

            // ── Иконка головы игрока ──
            ResourceLocation skin = getSkin(mc, member.uuid());
            // Слой 1: базовое лицо (UV 8,8, 8×8)
            g.blit(skin,
                    x + BORDER, y + BORDER, iconInner, iconInner,
                    8.0F, 8.0F, 8, 8, 64, 64);
            // Слой 2: шляпа (UV 40,8, 8×8)
            g.blit(skin,
                    x + BORDER, y + BORDER, iconInner, iconInner,
                    40.0F, 8.0F, 8, 8, 64, 64);
        }
    }

    /**
     * Falls back to the missing-texture location when there is no level or the UUID doesn't
     * resolve to a client player in it.
     */
    private static ResourceLocation getSkin(Minecraft mc, UUID uuid) {
        if (mc.level != null) {
            Player player = mc.level.getPlayerByUUID(uuid);
            if (player instanceof AbstractClientPlayer acp) {
                return acp.getSkin().texture();
            }
        }
        return MissingTextureAtlasSprite.getLocation();
    }
}
