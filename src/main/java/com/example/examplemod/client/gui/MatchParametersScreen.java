/*
 * Client-side panel for editing a match: which kit group and which shop each team gets, and which
 * flags are switched on. It has two top tabs, and the Kits tab moves between three views (teams,
 * groups, shops) for a single selected team. The render methods and mouseClicked each work out the
 * same layout (panel origin, row height, list top, visible count, scroll start) on their own, so
 * hit tests line up with the drawn rows. Clicks change the maps and set passed to the constructor
 * directly, and the screen holds those same objects, so the caller sees every change. init must
 * run before drawing or clicking, because the panel bounds are set there.
 */
package com.example.examplemod.client.gui;

import com.example.examplemod.flag.FlagType;
import com.example.examplemod.network.s2c.S2COpenCreateMatch;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Окно параметров матча.
 * Содержит вкладки: Киты (группы снаряжения и магазины по командам) и Флаги.
 */
public class MatchParametersScreen extends Screen {

    /**
     * Colours are ARGB ints with full alpha. COLOR_SEL marks a hovered row and COLOR_SEL_G marks a
     * selected or enabled one.
     */
    private static final int COLOR_BG     = 0xFF111111;
    private static final int COLOR_BG2    = 0xFF161622;
    private static final int COLOR_BORDER = 0xFFFFFFFF;
    private static final int COLOR_DIVIDER= 0xFF444444;
    private static final int COLOR_ORANGE = 0xFFFF8800;
    private static final int COLOR_WHITE  = 0xFFFFFFFF;
    private static final int COLOR_GRAY   = 0xFF888888;
    private static final int COLOR_GREEN  = 0xFF22CC44;
    private static final int COLOR_RED    = 0xFFDD2222;
    private static final int COLOR_SEL     = 0xFF223344;
    private static final int COLOR_SEL_G   = 0xFF224422;
    private static final int COLOR_BLUE    = 0xFF2244AA;

    /**
     * These lists are only read, by position. The row index i in the render and click loops is an
     * index into these lists.
     */
    private final List<S2COpenCreateMatch.TeamEntry> teams;
    private final List<S2COpenCreateMatch.GroupEntry> groups;
    private final List<S2COpenCreateMatch.FlagEntry> availableFlags;
    private final List<S2COpenCreateMatch.ShopEntry> availableShops;
    /**
     * Maps a team id to its kit group id. Being a map, it holds at most one group per team. Clicks
     * in the GROUPS view add, replace or remove entries.
     */
    private final Map<UUID, UUID> teamKitGroups;
    private final Map<UUID, UUID> teamShops;      // teamId -> shopId
    /**
     * Ids of the flags switched on for the match. Clicking a row on the Flags tab adds or removes
     * its id.
     */
    private final Set<UUID> assignedFlagIds;
    /**
     * Run by onClose in place of the base closing behaviour.
     */
    private final Runnable onBack;

    private enum TopTab { KITS, FLAGS }
    private TopTab topTab = TopTab.KITS;

    // Что показывает вкладка «Киты»: список команд, групп или магазинов для выбранной команды
    private enum KitView { TEAMS, GROUPS, SHOPS }
    /**
     * View changes: a team click goes TEAMS→GROUPS, the shop button goes GROUPS→SHOPS, Back or
     * picking a shop goes SHOPS→GROUPS, Back goes GROUPS→TEAMS, and clicking the Kits tab always
     * resets to TEAMS.
     */
    private KitView kitView = KitView.TEAMS;
    /**
     * Set when a team row is clicked and cleared by Back in the GROUPS view. The GROUPS and SHOPS
     * views read and write the maps under this key.
     */
    private UUID selectedTeamId = null;

    /**
     * Each offset is the index of the first visible row. mouseScrolled only keeps them at zero or
     * above; the render methods clamp the top end and write the result back.
     */
    private int teamScroll = 0;
    private int groupScroll = 0;
    private int flagScroll = 0;
    private int shopScroll = 0;

    /**
     * lx and ty are the panel's top-left corner and W and H its size. All other positions are
     * offsets from these.
     */
    private int lx, ty, W, H;

    public MatchParametersScreen(
            List<S2COpenCreateMatch.TeamEntry> teams,
            List<S2COpenCreateMatch.GroupEntry> groups,
            List<S2COpenCreateMatch.FlagEntry> availableFlags,
            List<S2COpenCreateMatch.ShopEntry> availableShops,
            Map<UUID, UUID> teamKitGroups,
            Map<UUID, UUID> teamShops,
            Set<UUID> assignedFlagIds,
            Runnable onBack) {
        super(Component.literal("Параметры матча"));
        this.teams = teams; this.groups = groups;
        this.availableFlags = availableFlags; this.availableShops = availableShops;
        this.teamKitGroups = teamKitGroups; this.teamShops = teamShops;
        this.assignedFlagIds = assignedFlagIds; this.onBack = onBack;
    }

    @Override
    protected void init() {
        // The panel is capped at 460x300 and keeps a 10px margin in smaller windows. For a 400x250
        // window, W = min(460, 380) = 380, H = min(300, 230) = 230, lx = 10, ty = 10.
        W = Math.min(460, width - 20); H = Math.min(300, height - 20);
        lx = (width - W) / 2; ty = (height - H) / 2;
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float delta) {
        // Drawing order: panel fill and outline, title, close button, tabs, divider, then the list
        // for the current view, so later items paint over earlier ones.
        g.fill(lx, ty, lx + W, ty + H, COLOR_BG);
        g.renderOutline(lx, ty, W, H, COLOR_BORDER);

        // Заголовок
        g.drawString(font, "Параметры матча", lx + 6, ty + 5, COLOR_ORANGE, false);

        // Кнопка закрытия
        renderCloseBtn(g, mx, my);

        // Подвкладки — только 2 верхних: Кит, Флаги
        renderTab(g, mx, my, lx + 4,  ty + 20, "Киты",  topTab == TopTab.KITS);
        // Tabs sit at x offsets 4 and 62 and are 54 wide. mouseClicked tests the same ranges,
        // lx+4..58 and lx+62..116.
        renderTab(g, mx, my, lx + 62, ty + 20, "Флаги", topTab == TopTab.FLAGS);
        // A 1px divider at ty+39 separates the tab row from the content area, which starts at
        // ty+44.
        g.fill(lx + 2, ty + 39, lx + W - 2, ty + 40, COLOR_DIVIDER);

        if (topTab == TopTab.KITS) {
            if (kitView == KitView.TEAMS) renderTeamsList(g, mx, my);
            else if (kitView == KitView.GROUPS) renderGroupsList(g, mx, my);
            else renderShopsList(g, mx, my);
        } else if (topTab == TopTab.FLAGS) {
            renderFlagsList(g, mx, my);
        }

        // Lets the base Screen draw its registered renderables last, on top of the panel.
        super.render(g, mx, my, delta);
    }

    private void renderCloseBtn(GuiGraphics g, int mx, int my) {
        // The close button is 16x14, 18px in from the right edge. mouseClicked checks the same
        // rectangle.
        int cx = lx + W - 18, cy = ty + 3;
        boolean hov = mx >= cx && mx < cx+16 && my >= cy && my < cy+14;
        g.fill(cx, cy, cx+16, cy+14, 0xFF331111);
        g.drawCenteredString(font, "✕", cx + 8, cy + 3, hov ? 0xFFFF5555 : COLOR_RED);
    }

    private void renderTab(GuiGraphics g, int mx, int my, int tx, int tabY, String label, boolean active) {
        int tw = 54, th = 16;
        boolean hov = mx >= tx && mx < tx+tw && my >= tabY && my < tabY+th;
        g.fill(tx, tabY, tx+tw, tabY+th, active ? 0xFF1A2A3A : 0xFF1A1A1A);
        // The outline is orange when the tab is active or hovered, and grey only when it is
        // neither.
        g.renderOutline(tx, tabY, tw, th, active ? COLOR_ORANGE : (hov ? COLOR_ORANGE : COLOR_DIVIDER));
        g.drawCenteredString(font, label, tx + tw/2, tabY + 4, active ? COLOR_ORANGE : COLOR_GRAY);
    }

    private void renderTeamsList(GuiGraphics g, int mx, int my) {
        // Every view shares this content box: 4px in from the sides, 44px below the top, H-50
        // tall. With H=300, ph=250, so this list shows (250-16)/32 = 7 rows of teams.
        int px = lx + 4, py = ty + 44, pw = W - 8, ph = H - 50;
        int rowH = 32;
        int listTop = py + 16;
        int visible = (ph - 16) / rowH;

        g.drawString(font, "Назначение групп снаряжения и магазина по командам:", px, py + 2, COLOR_GRAY, false);

        if (teams.isEmpty()) {
            g.drawCenteredString(font, "Нет команд в матче", lx + W/2, ty + H/2, COLOR_GRAY);
            return;
        }

        // The upper bound size-visible keeps the last page full. With 10 teams and 7 visible rows,
        // a teamScroll of 5 becomes 3. The value is written back so the next scroll starts from
        // the clamped offset.
        int start = clamp(teamScroll, 0, Math.max(0, teams.size() - visible));
        teamScroll = start; // прокрутка не уходит за конец списка
        for (int i = start; i < Math.min(start + visible, teams.size()); i++) {
            S2COpenCreateMatch.TeamEntry team = teams.get(i);
            int ry = listTop + (i - start) * rowH;
            // The hover test and the row fill stop 2px short of rowH, leaving a gap between rows.
            // Clicks in that gap match no row.
            boolean hov = mx >= px && mx < px + pw && my >= ry && my < ry + rowH - 2;
            g.fill(px, ry, px + pw, ry + rowH - 2, hov ? COLOR_SEL : 0xFF1A1A1A);
            g.renderOutline(px, ry, pw, rowH - 2, hov ? COLOR_ORANGE : COLOR_DIVIDER);
            g.drawString(font, team.name(), px + 8, ry + 5, COLOR_WHITE, false);

            // Показываем назначенную группу
            UUID gid = teamKitGroups.get(team.teamId());
            // The group name is found by a linear search through groups, shown as "?" if the
            // stored id is not in the list, and right-aligned 8px from the row's right edge.
            if (gid != null) {
                String gName = groups.stream().filter(gr -> gr.id().equals(gid))
                        .map(S2COpenCreateMatch.GroupEntry::name).findFirst().orElse("?");
                int gw = font.width("▶ " + gName);
                g.drawString(font, "▶ " + gName, px + pw - gw - 8, ry + 5, COLOR_GREEN, false);
            } else {
                String none = "кит: не назначен";
                g.drawString(font, none, px + pw - font.width(none) - 8, ry + 5, COLOR_GRAY, false);
            }

            // Показываем назначенный магазин
            UUID sid = teamShops.get(team.teamId());
            if (sid != null) {
                String sName = availableShops.stream().filter(s -> s.id().equals(sid))
                        .map(S2COpenCreateMatch.ShopEntry::name).findFirst().orElse("?");
                // Text after §7 is grey, after §a green and after §8 dark grey. These are
                // Minecraft formatting codes, and the base colour passed to drawString applies
                // only until the first code.
                String shopLabel = "§7Магазин: §a" + sName;
                g.drawString(font, shopLabel, px + 8, ry + 17, COLOR_WHITE, false);
            } else {
                g.drawString(font, "§7Магазин: §8не назначен", px + 8, ry + 17, COLOR_WHITE, false);
            }
        }
    }

    private void renderGroupsList(GuiGraphics g, int mx, int my) {
        int px = lx + 4, py = ty + 44, pw = W - 8, ph = H - 50;
        int rowH = 22;
        int listTop = py + 22;
        // Space is kept for the header row and the bottom shop button. With ph=250 that gives
        // (250-44)/22 = 9 rows, and the last row ends at ty+262, just above the button at ty+H-28
        // = ty+272.
        int visible = (ph - 22 - 22) / rowH; // -22 место под кнопку "Магазин"

        // Кнопка «← Назад»
        int backW = 64, backH = 16;
        // The Back button is a 64x16 box at the content's top-left corner. The same rectangle is
        // tested in mouseClicked for both the GROUPS and SHOPS views.
        boolean backHov = mx >= px && mx < px + backW && my >= py && my < py + backH;
        g.fill(px, py, px + backW, py + backH, 0xFF1A1A1A);
        g.renderOutline(px, py, backW, backH, backHov ? COLOR_ORANGE : COLOR_GRAY);
        g.drawCenteredString(font, "← Назад", px + backW/2, py + 4, backHov ? COLOR_ORANGE : COLOR_GRAY);

        // Имя выбранной команды
        String teamName = teams.stream().filter(t -> t.teamId().equals(selectedTeamId))
                .map(S2COpenCreateMatch.TeamEntry::name).findFirst().orElse("?");
        g.drawString(font, "§7Группа для: §e" + teamName, px + backW + 8, py + 4, COLOR_WHITE, false);

        if (groups.isEmpty()) {
            g.drawCenteredString(font, "Нет групп снаряжения", lx + W/2, ty + H/2 - 10, COLOR_GRAY);
        } else {
            // current is null when the team has no group. group.id().equals(null) is then false,
            // so no row shows the check mark.
            UUID current = teamKitGroups.get(selectedTeamId);
            int start = clamp(groupScroll, 0, Math.max(0, groups.size() - visible));
            groupScroll = start; // прокрутка не уходит за конец списка
            for (int i = start; i < Math.min(start + visible, groups.size()); i++) {
                S2COpenCreateMatch.GroupEntry group = groups.get(i);
                int ry = listTop + (i - start) * rowH;
                boolean isSel = group.id().equals(current);
                boolean hov = mx >= px && mx < px + pw && my >= ry && my < ry + rowH - 2;
                // Selected colouring wins over hover, so a hovered selected row stays green.
                g.fill(px, ry, px + pw, ry + rowH - 2, isSel ? COLOR_SEL_G : hov ? COLOR_SEL : 0xFF1A1A1A);
                g.renderOutline(px, ry, pw, rowH - 2, isSel ? COLOR_GREEN : (hov ? COLOR_ORANGE : COLOR_DIVIDER));
                g.drawString(font, group.name(), px + 8, ry + 6, isSel ? COLOR_GREEN : COLOR_WHITE, false);
                if (isSel) g.drawString(font, "✔", px + pw - 14, ry + 6, COLOR_GREEN, false);
            }
        }

        // Кнопка перехода к магазинам
        int shopBtnY = ty + H - 28, shopBtnW = 100, shopBtnH = 16;
        boolean shopHov = mx >= px && mx < px + shopBtnW && my >= shopBtnY && my < shopBtnY + shopBtnH;
        g.fill(px, shopBtnY, px + shopBtnW, shopBtnY + shopBtnH, shopHov ? 0xFF1A2233 : 0xFF111122);
        g.renderOutline(px, shopBtnY, shopBtnW, shopBtnH, shopHov ? COLOR_ORANGE : COLOR_BLUE);
        UUID currentShop = teamShops.get(selectedTeamId);
        // Shows the assigned shop's name, "?" if that id is not among the available shops, or a
        // prompt when no shop is assigned.
        String shopBtnLabel = currentShop != null ? "Магазин: " + availableShops.stream()
                .filter(s -> s.id().equals(currentShop))
                .map(S2COpenCreateMatch.ShopEntry::name).findFirst().orElse("?") : "Магазин ▶";
        g.drawCenteredString(font, shopBtnLabel, px + shopBtnW/2, shopBtnY + 4, shopHov ? COLOR_ORANGE : COLOR_WHITE);
    }

    private void renderShopsList(GuiGraphics g, int mx, int my) {
        int px = lx + 4, py = ty + 44, pw = W - 8, ph = H - 50;
        int rowH = 22;
        int listTop = py + 22;
        // This view has no bottom button, so only the header row is reserved. With ph=250,
        // (250-22)/22 = 10 rows fit.
        int visible = (ph - 22) / rowH;

        // Кнопка «← Назад»
        int backW = 64, backH = 16;
        boolean backHov = mx >= px && mx < px + backW && my >= py && my < py + backH;
        g.fill(px, py, px + backW, py + backH, 0xFF1A1A1A);
        g.renderOutline(px, py, backW, backH, backHov ? COLOR_ORANGE : COLOR_GRAY);
        g.drawCenteredString(font, "← Назад", px + backW/2, py + 4, backHov ? COLOR_ORANGE : COLOR_GRAY);

        String teamName = teams.stream().filter(t -> t.teamId().equals(selectedTeamId))
                .map(S2COpenCreateMatch.TeamEntry::name).findFirst().orElse("?");
        g.drawString(font, "§7Магазин для: §e" + teamName, px + backW + 8, py + 4, COLOR_WHITE, false);

        if (availableShops.isEmpty()) {
            g.drawCenteredString(font, "Нет магазинов", lx + W/2, ty + H/2, COLOR_GRAY);
            return;
        }

        // Works the same way as the group list: a null current means no row is marked, and the
        // clamped offset is stored back into shopScroll.
        UUID current = teamShops.get(selectedTeamId);
        int start = clamp(shopScroll, 0, Math.max(0, availableShops.size() - visible));
        shopScroll = start; // прокрутка не уходит за конец списка
        for (int i = start; i < Math.min(start + visible, availableShops.size()); i++) {
            S2COpenCreateMatch.ShopEntry shop = availableShops.get(i);
            int ry = listTop + (i - start) * rowH;
            boolean isSel = shop.id().equals(current);
            boolean hov = mx >= px && mx < px + pw && my >= ry && my < ry + rowH - 2;
            g.fill(px, ry, px + pw, ry + rowH - 2, isSel ? COLOR_SEL_G : hov ? COLOR_SEL : 0xFF1A1A1A);
            g.renderOutline(px, ry, pw, rowH - 2, isSel ? COLOR_GREEN : (hov ? COLOR_ORANGE : COLOR_DIVIDER));
            g.drawString(font, shop.name(), px + 8, ry + 6, isSel ? COLOR_GREEN : COLOR_WHITE, false);
            if (isSel) g.drawString(font, "✔", px + pw - 14, ry + 6, COLOR_GREEN, false);
        }
    }

    private void renderFlagsList(GuiGraphics g, int mx, int my) {
        int px = lx + 4, py = ty + 44, pw = W - 8, ph = H - 50;
        // Flag rows are 26 tall to fit two lines of text, the name at +4 and the details at +14.
        // The check mark sits between them at +9.
        int rowH = 26;
        int listTop = py + 16;
        int visible = (ph - 16) / rowH;

        g.drawString(font, "Флаги в матче (нажми чтобы включить/выключить):", px, py + 2, COLOR_GRAY, false);

        if (availableFlags.isEmpty()) {
            g.drawCenteredString(font, "Нет установленных флагов", lx + W/2, ty + H/2, COLOR_GRAY);
            return;
        }

        int start = clamp(flagScroll, 0, Math.max(0, availableFlags.size() - visible));
        flagScroll = start; // прокрутка не уходит за конец списка
        for (int i = start; i < Math.min(start + visible, availableFlags.size()); i++) {
            S2COpenCreateMatch.FlagEntry flag = availableFlags.get(i);
            int ry = listTop + (i - start) * rowH;
            boolean assigned = assignedFlagIds.contains(flag.flagId());
            boolean hov = mx >= px && mx < px + pw && my >= ry && my < ry + rowH - 2;
            g.fill(px, ry, px + pw, ry + rowH - 2, assigned ? COLOR_SEL_G : hov ? COLOR_SEL : 0xFF1A1A1A);
            g.renderOutline(px, ry, pw, rowH - 2, assigned ? COLOR_GREEN : (hov ? COLOR_ORANGE : COLOR_DIVIDER));
            g.drawString(font, flag.name(), px + 8, ry + 4, assigned ? COLOR_GREEN : COLOR_WHITE, false);
            // typeOrdinal must be a valid index into FlagType.values(), or this array access
            // throws.
            String typeLabel = FlagType.values()[flag.typeOrdinal()].displayName();
            String detail = "р=" + flag.radius() + " | " + typeLabel;
            g.drawString(font, detail, px + 8, ry + 14, COLOR_GRAY, false);
            if (assigned) g.drawString(font, "✔", px + pw - 14, ry + 9, COLOR_GREEN, false);
        }
    }

    @Override
    public boolean mouseClicked(double mx, double my, int btn) {
        // Кнопка закрытия
        int cx = lx + W - 18, cy = ty + 3;
        // Checks run in order: close button, tabs, then rows of the current view. The first hit
        // returns true, and the mouse button number is not looked at.
        if (mx >= cx && mx < cx+16 && my >= cy && my < cy+14) { onClose(); return true; }

        // Подвкладки
        if (my >= ty + 20 && my < ty + 36) {
            // Picking Kits always shows the team list again. selectedTeamId is left unchanged
            // here.
            if (mx >= lx + 4 && mx < lx + 58)  { topTab = TopTab.KITS;  kitView = KitView.TEAMS; return true; }
            if (mx >= lx + 62 && mx < lx + 116){ topTab = TopTab.FLAGS; return true; }
        }

        // These numbers copy the render methods. If row heights, list tops or reserved space
        // change on one side and not the other, clicks land on the wrong row.
        int px = lx + 4, py = ty + 44, pw = W - 8, ph = H - 50;
        int rowH, listTop, visible, start;

        if (topTab == TopTab.KITS) {
            if (kitView == KitView.TEAMS) {
                rowH = 32; listTop = py + 16; visible = (ph - 16) / rowH;
                // The same clamp as in render, but not stored. Once a frame has drawn, the render
                // methods have already written the clamped value back, so both agree.
                start = clamp(teamScroll, 0, Math.max(0, teams.size() - visible));
                for (int i = start; i < Math.min(start + visible, teams.size()); i++) {
                    int ry = listTop + (i - start) * rowH;
                    if (mx >= px && mx < px + pw && my >= ry && my < ry + rowH - 2) {
                        selectedTeamId = teams.get(i).teamId();
                        // Opening a team's group list starts it at the top, whatever was scrolled
                        // before.
                        kitView = KitView.GROUPS; groupScroll = 0; return true;
                    }
                }
            } else if (kitView == KitView.GROUPS) {
                // Назад
                int backW = 64, backH = 16;
                if (mx >= px && mx < px + backW && my >= py && my < py + backH) {
                    // Leaving the group view clears the selected team. Only a new team click sets
                    // it again.
                    kitView = KitView.TEAMS; selectedTeamId = null; return true;
                }
                // Кнопка «Магазин ▶»
                int shopBtnY = ty + H - 28, shopBtnW = 100, shopBtnH = 16;
                // The shop button is checked before the group rows. Its rectangle lies below the
                // last row, so a click hits at most one of them.
                if (mx >= px && mx < px + shopBtnW && my >= shopBtnY && my < shopBtnY + shopBtnH) {
                    kitView = KitView.SHOPS; shopScroll = 0; return true;
                }
                rowH = 22; listTop = py + 22; visible = (ph - 22 - 22) / rowH;
                start = clamp(groupScroll, 0, Math.max(0, groups.size() - visible));
                for (int i = start; i < Math.min(start + visible, groups.size()); i++) {
                    int ry = listTop + (i - start) * rowH;
                    if (mx >= px && mx < px + pw && my >= ry && my < ry + rowH - 2) {
                        UUID gid = groups.get(i).id();
                        // Clicking the group a team already has removes the assignment. Any other
                        // group replaces it: if team A has G1, clicking G1 leaves A with none and
                        // clicking G2 gives A G2.
                        if (gid.equals(teamKitGroups.get(selectedTeamId))) teamKitGroups.remove(selectedTeamId);
                        else teamKitGroups.put(selectedTeamId, gid);
                        return true;
                    }
                }
            } else {
                // SHOPS view
                int backW = 64, backH = 16;
                if (mx >= px && mx < px + backW && my >= py && my < py + backH) {
                    // Back keeps selectedTeamId, so the group view still shows the same team.
                    kitView = KitView.GROUPS; return true;
                }
                rowH = 22; listTop = py + 22; visible = (ph - 22) / rowH;
                start = clamp(shopScroll, 0, Math.max(0, availableShops.size() - visible));
                for (int i = start; i < Math.min(start + visible, availableShops.size()); i++) {
                    int ry = listTop + (i - start) * rowH;
                    if (mx >= px && mx < px + pw && my >= ry && my < ry + rowH - 2) {
                        UUID sid = availableShops.get(i).id();
                        // Same toggle as for groups, then the view goes back to GROUPS so the
                        // button label shows the result.
                        if (sid.equals(teamShops.get(selectedTeamId))) teamShops.remove(selectedTeamId);
                        else teamShops.put(selectedTeamId, sid);
                        kitView = KitView.GROUPS; return true;
                    }
                }
            }
        } else {
            // FLAGS tab
            rowH = 26; listTop = py + 16; visible = (ph - 16) / rowH;
            start = clamp(flagScroll, 0, Math.max(0, availableFlags.size() - visible));
            for (int i = start; i < Math.min(start + visible, availableFlags.size()); i++) {
                int ry = listTop + (i - start) * rowH;
                if (mx >= px && mx < px + pw && my >= ry && my < ry + rowH - 2) {
                    UUID fid = availableFlags.get(i).flagId();
                    // Toggles the flag's membership in the shared set, so the next frame shows its
                    // row green or plain.
                    if (assignedFlagIds.contains(fid)) assignedFlagIds.remove(fid);
                    else assignedFlagIds.add(fid);
                    return true;
                }
            }
        }

        // Clicks that hit nothing here go to the base Screen, which passes them on to any child
        // widgets.
        return super.mouseClicked(mx, my, btn);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        if (topTab == TopTab.KITS) {
            // Only the list of the current view scrolls, wherever the pointer is. Positive sy
            // lowers the offset, and the int cast truncates: from 3, sy=0.5 gives 2 and sy=-0.5
            // gives 3.
            if (kitView == KitView.TEAMS) teamScroll = Math.max(0, (int)(teamScroll - sy));
            else if (kitView == KitView.GROUPS) groupScroll = Math.max(0, (int)(groupScroll - sy));
            else shopScroll = Math.max(0, (int)(shopScroll - sy));
        } else {
            flagScroll = Math.max(0, (int)(flagScroll - sy));
        }
        // Always reports the scroll as handled, even when the offset does not change.
        return true;
    }

    /**
     * Every close, from the ✕ button or the base Screen's Escape handling, runs onBack.
     */
    @Override public void onClose() { onBack.run(); }
    /**
     * Left empty so the base Screen draws no background behind the panel.
     */
    @Override public void renderBackground(GuiGraphics g, int mx, int my, float d) {}
    /**
     * Keeps the game running while this screen is open.
     */
    @Override public boolean isPauseScreen() { return false; }

    /**
     * Used with max = Math.max(0, size - visible), so max is never below min and the result stays
     * in 0..max.
     */
    private static int clamp(int v, int min, int max) { return Math.max(min, Math.min(max, v)); }
}
