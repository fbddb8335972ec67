/*
 * Shows a four-column lobby screen where the player picks one class (kit) from a group, then fills
 * that kit's slots (cells) by choosing one object per cell from a popup. init lays out the
 * columns, and render draws them each frame from the shared selection state: selectedKit,
 * selectedCell, previewObject and the confirmed map. mouseClicked and mouseScrolled change that
 * state, recomputing the same geometry that render uses. The "Готов" button turns the confirmed
 * map into a C2SKitSelectionPacket for the server and closes the screen.
 */
package com.example.examplemod.client.gui;

import com.example.examplemod.network.c2s.C2SKitSelectionPacket;
import com.example.examplemod.network.s2c.S2CKitGroupsPacket;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Экран выбора набора от группы.
 *
 * Колонки:
 *   C1  Классы
 *   C2  Слоты (роли) выбранного класса
 *   C3  Описание + предметы выбранного объекта
 *   C4  Модель игрока + подтверждённые выборы (низ)
 *
 * При клике на слот в C2 открывается ПОПАП поверх правых колонок.
 * Выбранный объект в C2 отмечается галочкой зелёным.
 * Модель в C4 одевается выбранным объектом (preview).
 */
public class LobbyKitScreen extends Screen {
    /**
     * Packed ARGB colours. A zero fill colour, used for unselected rows below, draws nothing.
     * ROW_H is the pitch of the class and slot lists; each row is drawn and hit-tested as ROW_H -
     * 1 pixels high, leaving a one-pixel gap.
     */
    private static final int BG = 0xE0111111, BG2 = 0xE0161622;
    private static final int BORDER = 0xFFFFFFFF, DIV = 0xFF444444;
    private static final int ORANGE = 0xFFFF8800, WHITE = 0xFFFFFFFF, GRAY = 0xFF888888;
    private static final int GREEN = 0xFF22CC44, SEL = 0xFF223344, SEL_G = 0xFF1A3322, ROW_H = 18;

    /**
     * Fixed for the life of the screen; every list in C1 and every cell and object reached from it
     * comes from this packet data.
     */
    private final S2CKitGroupsPacket.GroupData group;
    private S2CKitGroupsPacket.KitData selectedKit = null;
    private S2CKitGroupsPacket.CellData selectedCell = null;
    private S2CKitGroupsPacket.ObjectData previewObject = null;
    /**
     * Maps a cell id to the object chosen for it, so each cell holds at most one object. Insertion
     * order is kept, so C4 and the outgoing packet list choices in the order cells were first
     * confirmed.
     */
    private final Map<UUID, S2CKitGroupsPacket.ObjectData> confirmed = new LinkedHashMap<>();

    /**
     * While true, clicks go only to the popup, hover highlights elsewhere are turned off and C3
     * stays blank under the popup.
     */
    private boolean showObjPopup = false;
    private int popupScroll = 0;

    /**
     * Each scroll value is a first visible index. Every draw and hit-test clamps it again, so a
     * stale value can't index past the list.
     */
    private int kitScroll = 0, cellScroll = 0, confScroll = 0, itemScroll = 0;

    /**
     * Panel and column geometry, valid only after init has run. render, mouseClicked and the popup
     * code all derive positions from these fields.
     */
    private int lx, ty, W, H;
    private int c1x, c1w, c2x, c2w, c3x, c3w, c4x, c4w;
    private int contentY, contentH;

    public LobbyKitScreen(S2CKitGroupsPacket.GroupData group) {
        super(Component.literal("Выбор снаряжения"));
        this.group = group;
        // The first kit is preselected. With an empty kit list selectedKit stays null, C2 stays
        // empty and confirm does nothing.
        if (!group.kits().isEmpty()) selectedKit = group.kits().get(0);
    }

    @Override
    protected void init() {
        // The panel is capped at 540x290 and keeps an 8px margin on small windows. For a 600x400
        // window: W=540, H=290, contentY=ty+20, and contentH=244 leaves 26px at the bottom for the
        // button.
        W = Math.min(540, width - 16);
        H = Math.min(290, height - 16);
        lx = (width - W) / 2; ty = (height - H) / 2;
        contentY = ty + 20; contentH = H - 46;

        // Five 3px gaps: left of C1, between each pair of columns, and right of C4. With W=540,
        // inner=525, so c1w=c2w=99, c4w=136, and C3 takes the remainder, 191; this absorbs
        // rounding so the columns end exactly 3px from the right edge.
        int gap = 3, inner = W - gap * 5;
        c1w = inner * 19 / 100; c2w = inner * 19 / 100;
        c4w = inner * 26 / 100; c3w = inner - c1w - c2w - c4w;
        c1x = lx + gap;               c2x = c1x + c1w + gap;
        c3x = c2x + c2w + gap;        c4x = c3x + c3w + gap;

        // init runs again on every resize, so the old button is removed before the new one is
        // added at the new position.
        clearWidgets();
        addRenderableWidget(Button.builder(Component.literal("Готов"), b -> confirm())
                .bounds(lx + W / 2 - 45, ty + H - 22, 90, 16).build());
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float delta) {
        g.fill(lx, ty, lx + W, ty + H, BG); g.renderOutline(lx, ty, W, H, BORDER);
        g.drawCenteredString(font, "Выбор снаряжения  §7— §f" + group.name(),
            lx + W/2, ty + 5, ORANGE);
        g.fill(lx + 1, contentY - 2, lx + W - 1, contentY - 1, DIV);

        // Фон и рамки колонок C1–C4
        g.fill(c1x, contentY, c1x + c1w, contentY + contentH, BG2);
        g.renderOutline(c1x, contentY, c1w, contentH, DIV);
        g.fill(c2x, contentY, c2x + c2w, contentY + contentH, BG2);
        g.renderOutline(c2x, contentY, c2w, contentH, DIV);
        g.fill(c3x, contentY, c3x + c3w, contentY + contentH, BG2);
        g.renderOutline(c3x, contentY, c3w, contentH, DIV);
        g.fill(c4x, contentY, c4x + c4w, contentY + contentH, BG2);
        g.renderOutline(c4x, contentY, c4w, contentH, DIV);

        colHeader(g, c1x, c1w, "Классы"); colHeader(g, c2x, c2w, "Слоты");
        colHeader(g,c3x,c3w,"Описание");

        // The 14px offset skips the column header drawn by colHeader. With contentH=244,
        // listH=230, so each list shows 230/18 = 12 rows.
        int listY = contentY + 14, listH = contentH - 14;

        renderKitList(g, mx, my, listY, listH);
        renderCellList(g, mx, my, listY, listH);
        renderDetails(g, mx, my, listY, listH);

        // C4: модель сверху (55%) + подтверждения снизу
        int modelH = listH * 55 / 100;
        int confH  = listH - modelH;
        int confY  = listY + modelH;

        renderPlayerModel(g, c4x, listY, c4w, modelH);
        g.fill(c4x + 2, confY, c4x + c4w - 2, confY + 1, DIV);
        renderConfirmed(g, mx, my, c4x, confY + 2, c4w, confH - 2);

        // Drawn after the columns so the button sits above them, but before the popup so the popup
        // can cover it.
        super.render(g, mx, my, delta);  // виджеты (кнопка "Готов")

        // Попап ПОВЕРХ всего — рисуем последним
        if (showObjPopup && selectedCell != null) {
            renderObjPopup(g, mx, my);
        }
    }

    private void colHeader(GuiGraphics g, int x, int w, String text) {
        g.fill(x, contentY, x + w, contentY + 13, 0xFF0D0D1A);
        g.drawCenteredString(font, text, x + w/2, contentY + 3, ORANGE);
        g.fill(x, contentY + 13, x + w, contentY + 14, DIV);
    }

    private void renderKitList(GuiGraphics g, int mx, int my, int listY, int listH) {
        List<S2CKitGroupsPacket.KitData> kits = group.kits();
        int visible = listH / ROW_H;
        // The start index is clamped so the last page stays full: 20 kits with 12 visible rows
        // allow start 0..8.
        int start = clamp(kitScroll, 0, Math.max(0, kits.size() - visible));
        for (int i = start; i < Math.min(start + visible, kits.size()); i++) {
            S2CKitGroupsPacket.KitData kit = kits.get(i);
            int ry = listY + (i - start) * ROW_H;
            // The selected kit is matched by equals, not by index, so it stays highlighted while
            // the list is scrolled.
            boolean sel = kit.equals(selectedKit);
            boolean hov = !showObjPopup && inBox(mx, my, c1x, ry, c1w, ROW_H - 1);
            g.fill(c1x, ry, c1x + c1w, ry + ROW_H - 1, sel ? SEL_G : hov ? SEL : 0);
            if (sel) g.renderOutline(c1x, ry, c1w, ROW_H - 1, GREEN);
            g.drawString(font, kit.name(), c1x + 5, ry + 4, sel ? GREEN : (hov ? WHITE : GRAY), false);
        }
    }

    private void renderCellList(GuiGraphics g, int mx, int my, int listY, int listH) {
        if (selectedKit == null) return;
        List<S2CKitGroupsPacket.CellData> cells = selectedKit.cells();
        int visible = listH / ROW_H;
        int start = clamp(cellScroll, 0, Math.max(0, cells.size() - visible));
        for (int i = start; i < Math.min(start + visible, cells.size()); i++) {
            S2CKitGroupsPacket.CellData cell = cells.get(i);
            int ry = listY + (i - start) * ROW_H;
            boolean sel   = cell.equals(selectedCell);
            boolean hov   = !showObjPopup && inBox(mx, my, c2x, ry, c2w, ROW_H - 1);
            // A cell with an entry in confirmed gets a green check prefix; the selected cell gets
            // an orange outline whether or not it is confirmed.
            S2CKitGroupsPacket.ObjectData confObj = confirmed.get(cell.id());
            boolean hasConf = confObj != null;

            g.fill(c2x, ry, c2x + c2w, ry + ROW_H - 1, sel ? SEL : (hov ? SEL : 0));
            if (sel) g.renderOutline(c2x, ry, c2w, ROW_H - 1, ORANGE);

            String prefix = hasConf ? "§a✔ " : "";
            g.drawString(font, prefix + cell.name(), c2x + 5, ry + 4,
                sel ? WHITE : (hov ? WHITE : GRAY), false);
        }
    }

    private void renderDetails(GuiGraphics g, int mx, int my, int listY, int listH) {
        // The popup covers this column, so nothing is drawn here while it is open.
        if (showObjPopup) return;
        if (previewObject == null) {
            g.drawCenteredString(font, "§7Выберите объект",
                c3x + c3w/2, listY + listH/2 - 4, GRAY);
            return;
        }
        int x = c3x + 3, y = listY + 3, w = c3w - 6;
        g.drawString(font, "§e" + previewObject.name(), x, y, WHITE, false); y += 11;
        for (String line : wrapText(previewObject.description(), w)) {
            // The description may use only the top half of the list area; extra wrapped lines are
            // dropped, not scrolled.
            if (y > listY + listH/2 - 4) break;
            g.drawString(font, "§7" + line, x, y, GRAY, false); y += 9;
        }
        // The item list starts at 45% of listH. With listH=230: divY=listY+103, itemH=114, so 9
        // item rows of 12px fit.
        int divY = listY + listH * 45 / 100;
        g.fill(c3x + 2, divY, c3x + c3w - 2, divY + 1, DIV);
        g.drawString(font, "§7Предметы:", x, divY + 3, GRAY, false);
        int iy = divY + 13, itemH = listH - (divY - listY) - 13;
        int visible = itemH / 12;
        // Empty stacks are filtered out first, so itemScroll indexes only real items and gaps in
        // the object's slot list leave no blank rows.
        List<ItemStack> nonEmpty = previewObject.items().stream().filter(s -> !s.isEmpty()).toList();
        int start = clamp(itemScroll, 0, Math.max(0, nonEmpty.size() - visible));
        for (int i = start; i < Math.min(start + visible, nonEmpty.size()); i++) {
            ItemStack stack = nonEmpty.get(i); int ry = iy + (i - start) * 12;
            PoseStack ps = g.pose(); ps.pushPose();
            // Scaling by 0.625 shrinks the 16px item icon to 10px so it fits a 12px row. The pose
            // is popped right after, so the scale doesn't leak into later draws.
            ps.translate(x, ry - 2, 0); ps.scale(0.625f, 0.625f, 1f);
            g.renderItem(stack, 0, 0); ps.popPose();
            String name = stack.getHoverName().getString();
            // Names wider than the space beside the icon are cut to fit with room for the
            // ellipsis, so the visible text never spills past the column.
            if (font.width(name) > w - 14) name = font.plainSubstrByWidth(name, w - 14 - font.width("…")) + "…";
            g.drawString(font, name, x + 13, ry + 1, WHITE, false);
        }
    }

    private void renderPlayerModel(GuiGraphics g, int x, int y, int w, int h) {
        Minecraft mc = Minecraft.getInstance(); if (mc.player == null) return;
        int cx = x + w/2, cy = y + h;
        // Evaluated as (w*2)/5. For w=136 and h=126 this gives min(54, 63) = 54.
        int scale = Math.min(w * 2/5, h / 2);
        float vmx = cx + 15, vmy = cy - h / 2f;

        // Временно одеваем игрока в выбранный объект
        Inventory inv = mc.player.getInventory();
        ItemStack[] savedArmor = new ItemStack[4];
        ItemStack savedSlot0  = inv.getItem(0).copy();
        int savedSelected = inv.selected;

        if (previewObject != null) {
            List<ItemStack> items = previewObject.items();
            // Броня берётся из слотов 36-39 объекта
            for (int i = 0; i < 4; i++) {
                savedArmor[i] = inv.armor.get(i).copy();
                // Indices 36 to 39 of the object's item list feed the four armor slots in order. A
                // list shorter than that leaves those slots empty, so the preview shows no
                // leftover armor.
                int srcIdx = 36 + i;
                if (srcIdx < items.size()) inv.armor.set(i, items.get(srcIdx).copy());
                else                       inv.armor.set(i, ItemStack.EMPTY);
            }
            // Hotbar слот 0 — первый не пустой из первых 9
            ItemStack mainhand = ItemStack.EMPTY;
            // Only the first nine entries are checked; the first non-empty one is shown in hotbar
            // slot 0, which is then made the held slot.
            for (int i = 0; i < Math.min(9, items.size()); i++) {
                if (!items.get(i).isEmpty()) { mainhand = items.get(i).copy(); break; }
            }
            inv.setItem(0, mainhand);
            inv.selected = 0;
        } else {
            // Nothing was changed in this branch, so the restore below is skipped as well.
            for (int i = 0; i < 4; i++) savedArmor[i] = null; // пометка что не трогали
        }

        InventoryScreen.renderEntityInInventoryFollowsMouse(g, x, y, x+w, y+h, scale, 0f, vmx, vmy, mc.player);

        // Восстанавливаем
        if (previewObject != null) {
            // Runs only when the preview changed the inventory, and puts back the armor copies,
            // slot 0 and the held-slot index saved above.
            for (int i = 0; i < 4; i++) inv.armor.set(i, savedArmor[i]);
            inv.setItem(0, savedSlot0);
            inv.selected = savedSelected;
        }
    }

    private void renderConfirmed(GuiGraphics g, int mx, int my, int x, int y, int w, int h) {
        List<Map.Entry<UUID, S2CKitGroupsPacket.ObjectData>> entries = new ArrayList<>(confirmed.entrySet());
        if (entries.isEmpty()) {
            g.drawCenteredString(font, "§7Нет выбора", x + w/2, y + h/2, GRAY);
            return;
        }
        int entryH = 20, visible = h / entryH, start = clamp(confScroll, 0, Math.max(0, entries.size() - visible));
        for (int i = start; i < Math.min(start + visible, entries.size()); i++) {
            var entry = entries.get(i);
            String cellName = "?";
            // The cell name is looked up in the current kit's cells and falls back to "?" when no
            // cell has that id.
            if (selectedKit != null)
                cellName = selectedKit.cells().stream().filter(c -> c.id().equals(entry.getKey()))
                    .map(S2CKitGroupsPacket.CellData::name).findFirst().orElse("?");
            int ry = y + (i - start) * entryH;
            boolean hov = !showObjPopup && inBox(mx, my, x+2, ry, w-4, entryH-1);
            g.fill(x + 2, ry, x + w - 2, ry + entryH - 1, hov ? 0xFF331111 : SEL_G);
            g.renderOutline(x + 2, ry, w - 4, entryH - 1, GREEN);
            g.drawString(font, "§7" + cellName, x + 5, ry + 2, GRAY, false);
            g.drawString(font, "§a" + entry.getValue().name(), x + 5, ry + 11, GREEN, false);
        }
    }

    // ── Попап выбора объекта ─────────────────────────────────────────────────

    private void renderObjPopup(GuiGraphics g, int mx, int my) {
        if (selectedCell == null) return;
        List<S2CKitGroupsPacket.ObjectData> objects = selectedCell.objects();
        // The popup is at most 160px wide and shows at most 8 rows. Three objects give ph = 18 +
        // 3*18 + 6 = 78.
        int pw = Math.min(160, c3w + c4w);
        int maxRows = Math.min(objects.size(), 8);
        int ph = 18 + maxRows * 18 + 6;
        // The popup opens just right of C2, vertically centred on the content area. It is then
        // pushed left to stay inside the panel, up to stay above the 26px button strip, and down
        // again so it never starts above contentY.
        int px = c2x + c2w + 2, py = contentY + contentH/2 - ph/2;
        if (px + pw > lx + W - 2) px = lx + W - 2 - pw;
        if (py + ph > ty + H - 26) py = ty + H - 26 - ph;
        if (py < contentY) py = contentY;

        g.fill(px, py, px + pw, py + ph, 0xFF0D0D18);
        g.renderOutline(px, py, pw, ph, ORANGE);

        // Заголовок + кнопка закрыть
        g.drawString(font, "§e" + selectedCell.name(), px + 5, py + 4, ORANGE, false);
        g.drawString(font, "§c✕", px + pw - 12, py + 4, 0xFFDD2222, false);
        g.fill(px + 1, py + 14, px + pw - 1, py + 15, DIV);

        if (objects.isEmpty()) {
            g.drawCenteredString(font, "§7Нет объектов", px + pw/2, py + ph/2, GRAY); return;
        }
        int listY = py + 16;
        int start = clamp(popupScroll, 0, Math.max(0, objects.size() - maxRows));
        for (int i = start; i < Math.min(start + maxRows, objects.size()); i++) {
            S2CKitGroupsPacket.ObjectData obj = objects.get(i);
            int ry = listY + (i - start) * 18;
            // The row that matches the object already confirmed for this cell is shown green.
            boolean isSel = obj.equals(confirmed.get(selectedCell.id()));
            boolean hov   = inBox(mx, my, px + 2, ry, pw - 4, 17);
            g.fill(px + 2, ry, px + pw - 2, ry + 18 - 1, isSel ? SEL_G : (hov ? SEL : 0));
            if (isSel) g.renderOutline(px + 2, ry, pw - 4, 17, GREEN);
            g.drawString(font, obj.name(), px + 6, ry + 4, isSel ? GREEN : (hov ? WHITE : GRAY), false);
        }
    }

    /**
     * Repeats renderObjPopup's geometry so that clicks land on what was drawn; the two must change
     * together. Every path returns true, so the click is always consumed.
     */
    private boolean handlePopupClick(double mx, double my) {
        if (selectedCell == null) { showObjPopup = false; return true; }
        List<S2CKitGroupsPacket.ObjectData> objects = selectedCell.objects();
        int pw = Math.min(160, c3w + c4w);
        int maxRows = Math.min(objects.size(), 8);
        int ph = 18 + maxRows * 18 + 6;
        int px = c2x + c2w + 2, py = contentY + contentH/2 - ph/2;
        if (px + pw > lx + W - 2) px = lx + W - 2 - pw;
        if (py + ph > ty + H - 26) py = ty + H - 26 - ph;
        if (py < contentY) py = contentY;

        // Кнопка ✕
        if (inBox(mx, my, px + pw - 14, py + 2, 12, 12)) { showObjPopup = false; return true; }
        // Клик вне попапа — закрыть
        if (!inBox(mx, my, px, py, pw, ph)) { showObjPopup = false; return true; }

        // Элементы списка
        int listY = py + 16;
        int start = clamp(popupScroll, 0, Math.max(0, objects.size() - maxRows));
        for (int i = start; i < Math.min(start + maxRows, objects.size()); i++) {
            int ry = listY + (i - start) * 18;
            if (inBox(mx, my, px + 2, ry, pw - 4, 17)) {
                S2CKitGroupsPacket.ObjectData obj = objects.get(i);
                // Clicking the confirmed object again clears the choice and the preview. Clicking
                // any other object replaces the cell's choice and previews it. Either way the
                // popup closes.
                if (obj.equals(confirmed.get(selectedCell.id()))) {
                    // Снять выбор
                    confirmed.remove(selectedCell.id());
                    previewObject = null;
                } else {
                    confirmed.put(selectedCell.id(), obj);
                    previewObject = obj;
                }
                showObjPopup = false;
                return true;
            }
        }
        // A click inside the popup that hits no row leaves it open.
        return true;
    }

    @Override
    public boolean mouseClicked(double mx, double my, int btn) {
        // The popup is modal: no click reaches the columns or the button while it is open.
        if (showObjPopup) { handlePopupClick(mx, my); return true; }

        int listY = contentY + 14, listH = contentH - 14;

        if (inCol(mx, my, c1x, c1w, listY)) {
            int idx = hitRow(my, listY, listH, kitScroll, group.kits().size());
            // Cell ids belong to one kit, so choosing a different kit drops every confirmed
            // choice. Clicking the kit already selected keeps them.
            if (idx >= 0 && !group.kits().get(idx).equals(selectedKit)) confirmed.clear(); // выбор слотов — только своего класса
            if (idx >= 0) { selectedKit = group.kits().get(idx); selectedCell = null; previewObject = null; kitScroll = 0; cellScroll = 0; return true; }
        }
        if (selectedKit != null && inCol(mx, my, c2x, c2w, listY)) {
            int idx = hitRow(my, listY, listH, cellScroll, selectedKit.cells().size());
            if (idx >= 0) {
                selectedCell = selectedKit.cells().get(idx);
                // The preview shows the cell's confirmed object, or nothing when the cell has no
                // choice yet.
                previewObject = confirmed.get(selectedCell.id());
                showObjPopup = true; popupScroll = 0;
                return true;
            }
        }
        // Клик по конфирм (C4 нижняя часть)
        int modelH = listH * 55 / 100;
        // Matches the confY+2 / confH-2 values render passes to renderConfirmed.
        int confY  = listY + modelH + 2;
        int confH  = listH - modelH - 2;
        if (selectedKit != null) {
            var entries = new ArrayList<>(confirmed.entrySet());
            int entryH = 20, visible = confH / entryH, start = clamp(confScroll, 0, Math.max(0, entries.size()-visible));
            for (int i = start; i < Math.min(start + visible, entries.size()); i++) {
                int ry = confY + (i - start) * entryH;
                if (inBox(mx, my, c4x+2, ry, c4w-4, entryH-1)) {
                    // The removed entry's object leaves the preview only if it is the one being
                    // shown.
                    if (entries.get(i).getValue().equals(previewObject)) previewObject = null; // снятый объект не остаётся в предпросмотре
                    confirmed.remove(entries.get(i).getKey()); return true; }
            }
        }
        return super.mouseClicked(mx, my, btn);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        // Negating sy makes a wheel-up step lower the first visible index. The event is always
        // consumed, even outside the columns.
        int d = (int) -sy; int listH = contentH - 14;
        // The popup limit uses its fixed 8-row maximum; with 10 objects, popupScroll ranges 0..2.
        if (showObjPopup) { popupScroll = clamp(popupScroll + d, 0, selectedCell == null ? 0 : Math.max(0, selectedCell.objects().size() - 8)); return true; }
        if (inCol(mx, my, c1x, c1w, contentY)) { kitScroll  = clamp(kitScroll  + d, 0, maxScroll(group.kits().size(), listH)); return true; }
        if (inCol(mx, my, c2x, c2w, contentY)) { cellScroll = clamp(cellScroll + d, 0, maxScroll(selectedKit == null ? 0 : selectedKit.cells().size(), listH)); return true; }
        // These two limits are loose; renderDetails and renderConfirmed clamp the value again to
        // the real list size when drawing.
        if (inCol(mx, my, c3x, c3w, contentY)) { itemScroll = clamp(itemScroll + d, 0, 99); return true; }
        if (inCol(mx, my, c4x, c4w, contentY)) { confScroll = clamp(confScroll + d, 0, 99); return true; }
        return true;
    }

    private void confirm() {
        if (selectedKit == null) return;
        List<C2SKitSelectionPacket.CellSelection> sels = new ArrayList<>();
        // One CellSelection per confirmed cell, in map order. With no confirmed cells an empty
        // list is still sent with the kit id.
        confirmed.forEach((cellId, obj) -> sels.add(new C2SKitSelectionPacket.CellSelection(cellId, obj.id())));
        PacketDistributor.sendToServer(new C2SKitSelectionPacket(selectedKit.id(), sels));
        onClose();
    }

    /**
     * Returns the index into the full list, not the visible row: with scroll 3, clicking the first
     * visible row returns 3. It returns -1 for the gap pixel below each row and below the last
     * row.
     */
    private int hitRow(double my, int listY, int listH, int scroll, int count) {
        int visible = listH / ROW_H, start = clamp(scroll, 0, Math.max(0, count - visible));
        for (int i = start; i < Math.min(start + visible, count); i++) {
            int ry = listY + (i - start) * ROW_H;
            if (my >= ry && my < ry + ROW_H - 1) return i;
        }
        return -1;
    }

    private boolean inBox(double mx, double my, int x, int y, int w, int h) { return mx >= x && mx < x+w && my >= y && my < y+h; }
    /**
     * Bounded only on the left, right and top; callers pass the list top, or contentY when
     * scrolling.
     */
    private boolean inCol(double mx, double my, int x, int w, int fromY) { return mx >= x && mx < x+w && my >= fromY; }
    /**
     * For 20 entries and listH=230 this is 20 - 12 = 8.
     */
    private int maxScroll(int count, int listH) { return Math.max(0, count - listH / ROW_H); }
    private static int clamp(int v, int min, int max) { return Math.max(min, Math.min(max, v)); }

    /**
     * Greedy wrap on single spaces. A word wider than maxWidth on its own still gets its own line,
     * since a break only happens when the current line isn't empty.
     */
    private List<String> wrapText(String text, int maxWidth) {
        List<String> lines = new ArrayList<>(); if (text == null || text.isEmpty()) return lines;
        String[] words = text.split(" "); StringBuilder cur = new StringBuilder();
        for (String w : words) { String test = cur.isEmpty() ? w : cur + " " + w; if (font.width(test) > maxWidth && !cur.isEmpty()) { lines.add(cur.toString()); cur = new StringBuilder(w); } else cur = new StringBuilder(test); }
        if (!cur.isEmpty()) lines.add(cur.toString()); return lines;
    }

    /**
     * Leaves the default background pass out, so only the panel drawn in render covers the world.
     * The game keeps running in single-player, and Escape does not close the screen.
     */
    @Override public void renderBackground(GuiGraphics g, int mx, int my, float d) { }
    @Override public boolean isPauseScreen() { return false; }
    @Override public boolean shouldCloseOnEsc() { return false; }
}
