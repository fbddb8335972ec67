/*
 * A client screen for editing one kit, laid out as three columns: the kit's cells, the objects in
 * the selected cell, and fields for naming and saving an object. Every edit is sent to the server
 * as a packet, and the screen never changes its own kit data. New data arrives through refresh,
 * which swaps in the group and kit records and drops any selection that no longer fits. init
 * computes the layout fields that render and mouseClicked reuse. The two selection indices tie the
 * columns together: the object list, the delete button and saveObject all read the selected cell.
 */
package com.example.examplemod.client.gui;

import com.example.examplemod.network.c2s.C2SDeleteCell;
import com.example.examplemod.network.c2s.C2SDeleteKitObject;
import com.example.examplemod.network.c2s.C2SSaveCell;
import com.example.examplemod.network.c2s.C2SSaveKit;
import com.example.examplemod.network.c2s.C2SSaveKitObject;
import com.example.examplemod.network.s2c.S2CKitGroupsPacket;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/** 3-column editor: cells list | objects list | object editing. */
public class KitClassEditorScreen extends Screen {

    /**
     * Panel caps and vertical bands in pixels. The header, column title and control rows stack as
     * HEADER_H + COLTITLE_H + 2 + CTRL_H + 2, so list rows start 68 px below the panel top.
     */
    private static final int MAX_W = 460, MAX_H = 290;
    private static final int COL_PAD   = 4;
    private static final int HEADER_H  = 28;
    private static final int COLTITLE_H = 14;
    private static final int CTRL_H    = 22;
    private static final int BOT_PAD   = 28;
    private static final int ROW_H     = 20;

    /**
     * ARGB colours with full alpha. Row fills in render also use a darker hover grey and fully
     * transparent for plain rows.
     */
    private static final int C_BG     = 0xFF1A1A1A;
    private static final int C_BORDER = 0xFFFFFFFF;
    private static final int C_SEL    = 0xFF223344;
    private static final int C_LINE   = 0xFF444444;
    private static final int C_ORANGE = 0xFFFF8800;
    private static final int C_WHITE  = 0xFFFFFFFF;
    private static final int C_GRAY   = 0xFF888888;

    private S2CKitGroupsPacket.GroupData group;
    private S2CKitGroupsPacket.KitData   kit;
    private final KitGroupDetailScreen   parent;

    /**
     * Panel origin and size, plus each column's x and width. init sets them, so render and
     * mouseClicked need init to have run first.
     */
    private int lx, ty, W, H;
    private int c1x, c1w, c2x, c2w, c3x, c3w;

    private EditBox kitNameBox;

    private EditBox cellNameBox;

    private EditBox objNameBox;
    private EditBox objDescBox;

    /**
     * Index into kit.cells() and into that cell's objects, with -1 meaning none. Callers still
     * range-check them because refresh can shrink the lists.
     */
    private int selectedCellIndex = -1;
    private int selectedObjIndex  = -1;

    public KitClassEditorScreen(S2CKitGroupsPacket.GroupData group,
                                S2CKitGroupsPacket.KitData   kit,
                                KitGroupDetailScreen parent) {
        super(Component.literal("Класс: " + kit.name()));
        this.group  = group;
        this.kit    = kit;
        this.parent = parent;
    }

    @Override
    protected void init() {
        // The panel keeps an 8 px margin each side but never exceeds 460 by 290. For a 480 by 300
        // window: W=460, H=276, lx=10, ty=12, colW=(460-16)/3=148, giving c1x=14, c2x=166, c3x=318
        // and c3w=460-308-4=148.
        W  = Math.min(MAX_W, width - 16);
        H  = Math.min(MAX_H, height - 24);
        lx = (width - W) / 2;
        ty = (height - H) / 2;

        int colW = (W - COL_PAD * 4) / 3;
        c1x = lx + COL_PAD;     c1w = colW;
        c2x = c1x + c1w + COL_PAD; c2w = colW;
        // The third column takes whatever width is left, so rounding loss from the division by 3
        // goes to it.
        c3x = c2x + c2w + COL_PAD; c3w = W - (c3x - lx) - COL_PAD;

        int nameY = ty + 6;
        // The name box spans the first column and half the second, and its confirm button sits 2
        // px to the right.
        kitNameBox = new EditBox(font, c1x, nameY, c1w + c2w / 2, 16, Component.empty());
        kitNameBox.setMaxLength(32);
        kitNameBox.setValue(kit.name());
        addRenderableWidget(kitNameBox);
        addRenderableWidget(Button.builder(Component.literal("✔"), b -> saveKitName())
                .bounds(c1x + c1w + c2w / 2 + 2, nameY, 26, 16).build());

        int ctrlY = ty + HEADER_H + COLTITLE_H + 2;
        // The box leaves 40 px at the column's right edge for two 18 px buttons, add and delete.
        cellNameBox = new EditBox(font, c1x, ctrlY, c1w - 40, 16, Component.empty());
        cellNameBox.setMaxLength(32);
        cellNameBox.setHint(Component.literal("Слот..."));
        addRenderableWidget(cellNameBox);
        addRenderableWidget(Button.builder(Component.literal("+"), b -> addCell())
                .bounds(c1x + c1w - 38, ctrlY, 18, 16).build());
        addRenderableWidget(Button.builder(Component.literal("✕"), b -> deleteCell())
                .bounds(c1x + c1w - 18, ctrlY, 18, 16).build());

        addRenderableWidget(Button.builder(Component.literal("Удалить"), b -> deleteObject())
                .bounds(c2x, ctrlY, c2w, 16).build());

        objNameBox = new EditBox(font, c3x, ctrlY, c3w, 16, Component.empty());
        objNameBox.setMaxLength(32);
        objNameBox.setHint(Component.literal("Название..."));
        addRenderableWidget(objNameBox);
        objDescBox = new EditBox(font, c3x, ctrlY + 20, c3w, 16, Component.empty());
        objDescBox.setMaxLength(64);
        objDescBox.setHint(Component.literal("Описание..."));
        addRenderableWidget(objDescBox);
        addRenderableWidget(Button.builder(Component.literal("Снапшот инвентаря"), b -> saveObject())
                .bounds(c3x, ctrlY + 40, c3w, 16).build());

        addRenderableWidget(Button.builder(Component.literal("✕"), b -> onClose())
                .bounds(lx + W - 20, ty + 2, 16, 14).build());
        // Before returning, the parent gets the current group record so it shows any data received
        // while this screen was open.
        addRenderableWidget(Button.builder(Component.literal("← Назад"), b -> { parent.refresh(group); minecraft.setScreen(parent); })
                .bounds(lx + W - 82, ty + H - BOT_PAD + 4, 78, 18).build());
    }

    /**
     * Blank names are ignored. Optional.of(kit.id()) sends an existing id, not an empty one, so
     * the server gets a rename of this kit.
     */
    private void saveKitName() {
        String n = kitNameBox.getValue().trim();
        if (n.isEmpty()) return;
        PacketDistributor.sendToServer(new C2SSaveKit(group.id(), Optional.of(kit.id()), n));
    }

    private void addCell() {
        String n = cellNameBox.getValue().trim();
        if (n.isEmpty()) return;
        // An empty cell id asks the server to create a new cell. The box is cleared at once,
        // before any reply arrives.
        PacketDistributor.sendToServer(new C2SSaveCell(group.id(), kit.id(), Optional.empty(), n));
        cellNameBox.setValue("");
    }

    private void deleteCell() {
        if (selectedCellIndex < 0 || selectedCellIndex >= kit.cells().size()) return;
        PacketDistributor.sendToServer(new C2SDeleteCell(group.id(), kit.id(), kit.cells().get(selectedCellIndex).id()));
        // Both selections are cleared because the objects column depends on the selected cell.
        selectedCellIndex = -1; selectedObjIndex = -1;
    }

    /**
     * Runs only when both indices point at existing entries. Only the object selection is reset,
     * so the cell stays selected.
     */
    private void deleteObject() {
        if (selectedCellIndex < 0 || selectedCellIndex >= kit.cells().size()) return;
        var objs = kit.cells().get(selectedCellIndex).objects();
        if (selectedObjIndex < 0 || selectedObjIndex >= objs.size()) return;
        PacketDistributor.sendToServer(new C2SDeleteKitObject(group.id(), kit.id(),
                kit.cells().get(selectedCellIndex).id(), objs.get(selectedObjIndex).id()));
        selectedObjIndex = -1;
    }

    private void saveObject() {
        if (selectedCellIndex < 0 || selectedCellIndex >= kit.cells().size()) return;
        String name = objNameBox.getValue().trim();
        if (name.isEmpty()) return;
        String desc = objDescBox.getValue().trim();
        var cell = kit.cells().get(selectedCellIndex);
        // A valid object selection turns the save into an update of that object's id. With no
        // selection the id is empty, so the same button adds a new object to the selected cell.
        Optional<UUID> existing = (selectedObjIndex >= 0 && selectedObjIndex < cell.objects().size())
                ? Optional.of(cell.objects().get(selectedObjIndex).id()) : Optional.empty();
        PacketDistributor.sendToServer(new C2SSaveKitObject(group.id(), kit.id(), cell.id(), existing, name, desc));
    }

    public UUID getGroupId() { return group.id(); }
    public UUID getKitId()   { return kit.id(); }

    /**
     * The indices are kept across updates but reset when they fall outside the new lists. The
     * object index is checked only while a cell is still selected.
     */
    public void refresh(S2CKitGroupsPacket.GroupData g, S2CKitGroupsPacket.KitData k) {
        group = g; kit = k;
        if (selectedCellIndex >= kit.cells().size()) selectedCellIndex = -1;
        if (selectedCellIndex >= 0 && selectedObjIndex >= kit.cells().get(selectedCellIndex).objects().size())
            selectedObjIndex = -1;
    }

    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float d) {}

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        g.fill(lx, ty, lx + W, ty + H, C_BG);
        g.renderOutline(lx, ty, W, H, C_BORDER);

        g.fill(lx, ty + HEADER_H, lx + W, ty + HEADER_H + 1, C_LINE);

        int titleY = ty + HEADER_H + 2;
        g.drawString(font, "§bСлоты",    c1x, titleY + 2, C_ORANGE, false);
        g.drawString(font, "§bОбъекты",  c2x, titleY + 2, C_ORANGE, false);
        g.drawString(font, "§bНовый объект", c3x, titleY + 2, C_ORANGE, false);

        g.fill(lx, ty + HEADER_H + COLTITLE_H, lx + W, ty + HEADER_H + COLTITLE_H + 1, C_LINE);
        g.fill(c2x - COL_PAD, ty + HEADER_H, c2x - COL_PAD + 1, ty + H - BOT_PAD, C_LINE);
        g.fill(c3x - COL_PAD, ty + HEADER_H, c3x - COL_PAD + 1, ty + H - BOT_PAD, C_LINE);
        g.fill(lx, ty + H - BOT_PAD, lx + W, ty + H - BOT_PAD + 1, C_LINE);

        int ctrlY = ty + HEADER_H + COLTITLE_H + 2;
        int listTop = ctrlY + CTRL_H + 2;
        // listH is computed but not read below.
        int listH   = ty + H - BOT_PAD - listTop;

        List<S2CKitGroupsPacket.CellData> cells = kit.cells();
        if (cells.isEmpty())
            g.drawString(font, "§8Нет слотов", c1x + 2, listTop + 4, C_GRAY, false);
        for (int i = 0; i < cells.size(); i++) {
            int ry = listTop + i * ROW_H;
            // Rows that would cross the bottom separator are not drawn. With H=276 the list area
            // is 248-68=180 px, so 9 rows of 20 fit.
            if (ry + ROW_H > ty + H - BOT_PAD) break;
            boolean sel = (i == selectedCellIndex);
            boolean hov = mx >= c1x && mx < c2x - COL_PAD && my >= ry && my < ry + ROW_H;
            // Only the selected row gets the blue fill and a hovered row a dark grey. Other rows
            // are filled with a fully transparent colour.
            g.fill(c1x, ry, c2x - COL_PAD - 1, ry + ROW_H - 1, sel ? C_SEL : (hov ? 0xFF2A2A2A : 0x00000000));
            g.drawString(font, cells.get(i).name(), c1x + 3, ry + 5, sel ? C_WHITE : C_GRAY, false);
        }

        if (selectedCellIndex >= 0 && selectedCellIndex < cells.size()) {
            List<S2CKitGroupsPacket.ObjectData> objs = cells.get(selectedCellIndex).objects();
            if (objs.isEmpty())
                g.drawString(font, "§8Нет объектов", c2x + 2, listTop + 4, C_GRAY, false);
            for (int i = 0; i < objs.size(); i++) {
                int ry = listTop + i * ROW_H;
                if (ry + ROW_H > ty + H - BOT_PAD) break;
                boolean sel = (i == selectedObjIndex);
                boolean hov = mx >= c2x && mx < c2x + c2w && my >= ry && my < ry + ROW_H;
                g.fill(c2x, ry, c2x + c2w - 1, ry + ROW_H - 1, sel ? C_SEL : (hov ? 0xFF2A2A2A : 0x00000000));
                var obj = objs.get(i);
                g.drawString(font, obj.name(), c2x + 3, ry + 5, sel ? C_WHITE : C_GRAY, false);
                // The count skips empty stacks, so it shows filled item slots and not the list
                // length.
                long nonEmpty = obj.items().stream().filter(s -> !s.isEmpty()).count();
                String cnt = nonEmpty + "пр";
                g.drawString(font, "§8" + cnt, c2x + c2w - font.width(cnt) - 2, ry + 5, C_GRAY, false);
            }
        } else {
            g.drawString(font, "§8← выберите слот", c2x + 3, listTop + 4, C_GRAY, false);
        }

        if (selectedCellIndex >= 0 && selectedCellIndex < cells.size()) {
            List<S2CKitGroupsPacket.ObjectData> objs = cells.get(selectedCellIndex).objects();
            if (selectedObjIndex >= 0 && selectedObjIndex < objs.size()) {
                var obj = objs.get(selectedObjIndex);
                // The summary starts 66 px below the list top, under the name, description and
                // save controls, which end 32 px below it.
                int infoY = listTop + 66;
                g.drawString(font, "§7Выбрано: §f" + obj.name(), c3x, infoY, C_GRAY, false);
                if (!obj.description().isEmpty())
                    g.drawString(font, "§8" + obj.description(), c3x, infoY + 12, C_GRAY, false);
                long nonEmpty = obj.items().stream().filter(s -> !s.isEmpty()).count();
                g.drawString(font, "§7Предметов: §f" + nonEmpty + " §8(из " + obj.items().size() + " слотов)", c3x, infoY + 24, C_GRAY, false);
            }
        }

        // Called last so the widgets are drawn on top of the panel fills.
        super.render(g, mx, my, pt);
    }

    @Override
    public boolean mouseClicked(double mx, double my, int btn) {
        int ctrlY = ty + HEADER_H + COLTITLE_H + 2;
        int listTop = ctrlY + CTRL_H + 2;
        List<S2CKitGroupsPacket.CellData> cells = kit.cells();

        if (mx >= c1x && mx < c2x - COL_PAD && my >= listTop) {
            // Clicks at or below listTop map to a row by integer division. For example, a click 45
            // px down gives 45/20 = row 2.
            int idx = ((int) my - listTop) / ROW_H;
            // The bottom bound repeats render's break condition, so rows too low to be drawn
            // cannot be selected.
            if (idx >= 0 && idx < cells.size() && listTop + (idx + 1) * ROW_H <= ty + H - BOT_PAD) { // только нарисованные строки
                // Changing the cell clears the object index, because the old index pointed into
                // the previous cell's list.
                selectedCellIndex = idx; selectedObjIndex = -1;
                return true;
            }
        }
        if (mx >= c2x && mx < c3x - COL_PAD && my >= listTop && selectedCellIndex >= 0 && selectedCellIndex < cells.size()) {
            int idx = ((int) my - listTop) / ROW_H;
            List<S2CKitGroupsPacket.ObjectData> objs = cells.get(selectedCellIndex).objects();
            if (idx >= 0 && idx < objs.size() && listTop + (idx + 1) * ROW_H <= ty + H - BOT_PAD) {
                selectedObjIndex = idx;
                var obj = objs.get(idx);
                // Clicking an object loads its name and description into the edit boxes, so saving
                // the unchanged text keeps those fields.
                objNameBox.setValue(obj.name());
                objDescBox.setValue(obj.description());
                return true;
            }
        }
        // Clicks outside both lists go to the default handler, which routes them to the buttons
        // and edit boxes.
        return super.mouseClicked(mx, my, btn);
    }

    @Override
    public boolean isPauseScreen() { return false; }
}
