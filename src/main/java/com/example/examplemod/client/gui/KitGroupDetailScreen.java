/*
 * Shows one kit group in a centred two-column panel. The left column holds a field to rename the
 * group, a field and button to add a class, and a scrollable list of the group's classes. The
 * right column shows the selected class's name and cell count, with delete and edit buttons above.
 * Every change is only sent to the server as a packet, and the shown group changes only when
 * refresh is handed a new one. A click selects a row, and a second click on the same row within
 * 400 ms opens KitClassEditorScreen.
 */
package com.example.examplemod.client.gui;

import com.example.examplemod.network.c2s.C2SDeleteKit;
import com.example.examplemod.network.c2s.C2SSaveKit;
import com.example.examplemod.network.c2s.C2SSaveKitGroup;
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

/**
 * Экран редактирования группы китов.
 * Двухпанельный: левая — настройки + список классов, правая — информация о выбранном классе.
 */
public class KitGroupDetailScreen extends Screen {

    /**
     * Upper bounds on the panel size; init shrinks them to fit small windows.
     */
    private static final int MAX_W = 420;
    private static final int MAX_H = 270;
    /**
     * Row height of the class list in pixels; render and mouseClicked both use it, so drawn rows
     * and click areas line up.
     */
    private static final int ROW_H = 22;

    /**
     * Colours are ARGB with a fully opaque alpha byte.
     */
    private static final int C_BG      = 0xFF1A1A1A;
    private static final int C_BORDER  = 0xFFFFFFFF;
    private static final int C_SEL     = 0xFF223344;
    private static final int C_LINE    = 0xFF444444;
    private static final int C_ORANGE  = 0xFFFF8800;
    private static final int C_WHITE   = 0xFFFFFFFF;
    private static final int C_GRAY    = 0xFF888888;

    private S2CKitGroupsPacket.GroupData group;
    private final KitGroupListScreen parent;

    private EditBox groupNameBox;
    private EditBox newKitNameBox;

    /**
     * -1 means no class is selected; any other value is an index into group.kits().
     */
    private int selectedKitIndex  = -1;
    /**
     * Row and time of the previous row click, used to detect a double click.
     */
    private int lastClickedKit    = -1;
    private long lastKitClickTime = 0;
    /**
     * Index of the first visible row; the wheel can push it past the last valid start until the
     * next render clamps it.
     */
    private int kitScroll         = 0;

    /**
     * Panel left x, top y, width and height, set in init and used as the origin for all drawing
     * and hit tests.
     */
    private int lx, ty, W, H;

    /**
     * Left column width; ROW2_Y and LIST_TOP_Y are offsets from ty, and BOTTOM_PAD is the strip
     * kept for the hint line and Back button.
     */
    private static final int LEFT_W  = 180;
    private static final int ROW2_Y  = 42;
    private static final int LIST_TOP_Y = 68;
    private static final int BOTTOM_PAD = 34;

    public KitGroupDetailScreen(S2CKitGroupsPacket.GroupData group, KitGroupListScreen parent) {
        super(Component.literal("Группа: " + group.name()));
        this.group  = group;
        this.parent = parent;
    }

    public UUID getGroupId() { return group.id(); }

    @Override
    protected void init() {
        // With a 400×300 window: W = min(420, 384) = 384, H = min(270, 276) = 270, lx = 8, ty =
        // 15.
        W  = Math.min(MAX_W, width - 16);
        H  = Math.min(MAX_H, height - 24);
        lx = (width - W) / 2;
        ty = (height - H) / 2;

        // Название группы — левая колонка, над списком
        groupNameBox = new EditBox(font, lx + 8, ty + 18, LEFT_W - 8, 18, Component.empty());
        groupNameBox.setMaxLength(32);
        groupNameBox.setValue(group.name());
        addRenderableWidget(groupNameBox);
        addRenderableWidget(Button.builder(Component.literal("✔"), b -> saveGroupName())
                .bounds(lx + LEFT_W + 2, ty + 18, 20, 18)
                .build());

        // Новый класс — строка ROW2_Y
        newKitNameBox = new EditBox(font, lx + 8, ty + ROW2_Y, LEFT_W - 8 - 60 - 2, 18, Component.empty());
        // The field is 110 px wide (180 − 8 − 60 − 2), so it ends at lx + 118, just before the 60
        // px button at lx + 122.
        newKitNameBox.setMaxLength(32);
        newKitNameBox.setHint(Component.literal("Новый класс..."));
        addRenderableWidget(newKitNameBox);

        // + Класс — справа от поля нового класса
        addRenderableWidget(Button.builder(Component.literal("+ Класс"), b -> createKit())
                .bounds(lx + LEFT_W - 58, ty + ROW2_Y, 60, 18).build());

        // Удалить класс + Редактировать — правая колонка
        addRenderableWidget(Button.builder(Component.literal("Удалить класс"), b -> deleteKit())
                .bounds(lx + LEFT_W + 30, ty + ROW2_Y, 130, 18).build());
        addRenderableWidget(Button.builder(Component.literal("Редактировать →"), b -> {
                    // The range is checked here and again in openKitEditor, so a stale selection
                    // does nothing.
                    if (selectedKitIndex >= 0 && selectedKitIndex < group.kits().size())
                        openKitEditor(selectedKitIndex);
                }).bounds(lx + LEFT_W + 30, ty + ROW2_Y + 22, 130, 18).build());

        addRenderableWidget(Button.builder(Component.literal("✕"), b -> onClose())
                .bounds(lx + W - 22, ty + 2, 18, 14).build());
        // Back shows the parent list screen again, which runs its init afresh.
        addRenderableWidget(Button.builder(Component.literal("← Назад"),
                        b -> minecraft.setScreen(parent))
                .bounds(lx + W - 86, ty + H - 28, 80, 20).build());
    }

    /**
     * A blank or whitespace-only name sends nothing; the group's id is passed, whereas the list
     * screen's create path passes Optional.empty().
     */
    private void saveGroupName() {
        String name = groupNameBox.getValue().trim();
        if (!name.isEmpty())
            PacketDistributor.sendToServer(new C2SSaveKitGroup(Optional.of(group.id()), name));
    }

    /**
     * The new kit is sent with no kit id; the field is cleared only after a non-blank name was
     * sent.
     */
    private void createKit() {
        String name = newKitNameBox.getValue().trim();
        if (name.isEmpty()) return;
        PacketDistributor.sendToServer(new C2SSaveKit(group.id(), Optional.empty(), name));
        newKitNameBox.setValue("");
    }

    /**
     * Selection is cleared at once, but the row stays in the list until refresh brings new data.
     */
    private void deleteKit() {
        if (selectedKitIndex < 0 || selectedKitIndex >= group.kits().size()) return;
        S2CKitGroupsPacket.KitData k = group.kits().get(selectedKitIndex);
        PacketDistributor.sendToServer(new C2SDeleteKit(group.id(), k.id()));
        selectedKitIndex = -1;
    }

    /**
     * An index still in range is kept, so it points at whatever kit now sits at that position.
     */
    public void refresh(S2CKitGroupsPacket.GroupData updated) {
        this.group = updated;
        if (selectedKitIndex >= group.kits().size())
            selectedKitIndex = -1;
    }

    /**
     * Left empty so no default background is drawn behind the panel.
     */
    @Override public void renderBackground(GuiGraphics g, int mx, int my, float pt) { }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.fill(lx, ty, lx + W, ty + H, C_BG);
        g.renderOutline(lx, ty, W, H, C_BORDER);
        g.drawString(font, "§bГруппа", lx + 8, ty + 4, C_ORANGE, false);

        // Горизонтальный разделитель между названием группы и списком классов
        g.fill(lx, ty + LIST_TOP_Y - 2, lx + W, ty + LIST_TOP_Y - 1, C_LINE);
        g.drawString(font, "§7Классы:", lx + 8, ty + LIST_TOP_Y + 1, C_GRAY, false);

        // Вертикальный разделитель
        int divX = lx + LEFT_W + 24;
        g.fill(divX, ty + LIST_TOP_Y, divX + 1, ty + H - BOTTOM_PAD, C_LINE);

        // Правая панель — инфо
        if (selectedKitIndex < 0) {
            g.drawString(font, "§7← Выберите класс", divX + 6, ty + LIST_TOP_Y + 60, C_GRAY, false);
        } else {
            // Relies on refresh and deleteKit keeping selectedKitIndex below the list size.
            S2CKitGroupsPacket.KitData k = group.kits().get(selectedKitIndex);
            g.drawString(font, "§e" + k.name(), divX + 6, ty + LIST_TOP_Y + 60, C_WHITE, false);
            g.drawString(font, "§7Слотов: " + k.cells().size(), divX + 6, ty + LIST_TOP_Y + 72, C_GRAY, false);
        }

        // Горизонтальный разделитель над кнопкой Назад
        g.fill(lx, ty + H - BOTTOM_PAD, lx + W, ty + H - BOTTOM_PAD + 1, C_LINE);

        // Информационная строка
        g.drawString(font, "§8Двойной клик — открыть редактор",
                lx + 8, ty + H - 24, C_GRAY, false);

        // Список классов
        int listTopActual    = ty + LIST_TOP_Y + 12;
        // With H = 270: 270 − 68 − 12 − 34 = 156 px, so 156 / 22 = 7 whole rows fit.
        int listHActual      = H - LIST_TOP_Y - 12 - BOTTOM_PAD;
        int visibleRowsActual = listHActual / ROW_H;
        // Clamps the start to 0..size−visible; with 10 kits and 7 rows a kitScroll of 5 becomes 3.
        int startActual      = Math.max(0, Math.min(kitScroll, Math.max(0, group.kits().size() - visibleRowsActual)));
        kitScroll = startActual; // прокрутка не уходит за конец списка

        List<S2CKitGroupsPacket.KitData> kits = group.kits();
        if (kits.isEmpty())
            g.drawString(font, "§8Нет классов", lx + 8, listTopActual + 4, C_GRAY, false);

        for (int i = startActual; i < Math.min(startActual + visibleRowsActual, kits.size()); i++) {
            int ry  = listTopActual + (i - startActual) * ROW_H;
            boolean sel = i == selectedKitIndex;
            boolean hov = mouseX >= lx + 2 && mouseX <= lx + LEFT_W + 22
                    && mouseY >= ry && mouseY < ry + ROW_H - 1;
            // Colour 0 is fully transparent, so unselected, unhovered rows get no fill.
            g.fill(lx + 2, ry, lx + LEFT_W + 22, ry + ROW_H - 1, sel ? C_SEL : (hov ? 0xFF2A2A2A : 0));
            g.drawString(font, kits.get(i).name(), lx + 6, ry + 6, sel ? C_WHITE : C_GRAY, false);
        }

        // Widgets are drawn after the panel so they sit on top of it.
        super.render(g, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Same layout maths as render, so clicks hit the rows as drawn; here the clamped start is
        // not written back.
        int listTopActual    = ty + LIST_TOP_Y + 12;
        int listHActual      = H - LIST_TOP_Y - 12 - BOTTOM_PAD;
        int visibleRowsActual = listHActual / ROW_H;
        int startActual      = Math.max(0, Math.min(kitScroll, Math.max(0, group.kits().size() - visibleRowsActual)));

        for (int i = startActual; i < Math.min(startActual + visibleRowsActual, group.kits().size()); i++) {
            int ry = listTopActual + (i - startActual) * ROW_H;
            if (mouseX >= lx + 2 && mouseX <= lx + LEFT_W + 22
                    && mouseY >= ry && mouseY < ry + ROW_H - 1) {
                long now = System.currentTimeMillis();
                // Only a second click on the same row within 400 ms opens the editor; any other
                // click just selects that row.
                if (i == lastClickedKit && now - lastKitClickTime < 400) {
                    openKitEditor(i);
                } else {
                    selectedKitIndex = i;
                    lastClickedKit   = i;
                    lastKitClickTime = now;
                }
                // Returning true keeps the click from also reaching the widgets.
                return true;
            }
        }
        // Clicks outside the rows go to the buttons and text fields.
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * Passes the current group, the chosen kit and this screen to the editor.
     */
    private void openKitEditor(int idx) {
        if (idx < 0 || idx >= group.kits().size()) return;
        S2CKitGroupsPacket.KitData k = group.kits().get(idx);
        minecraft.setScreen(new KitClassEditorScreen(group, k, this));
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
        // Upward wheel movement (positive deltaY) lowers the start by one row; only 0 is enforced
        // here, and render clamps the upper end.
        kitScroll = Math.max(0, kitScroll - (int) Math.signum(deltaY));
        return true;
    }

    /**
     * Returning false keeps a singleplayer game running while the screen is open.
     */
    @Override public boolean isPauseScreen() { return false; }
}
