/*
 * Lists every kit group in a centred panel, two text lines per row: the group name and up to four
 * of its class names. The list is read from ClientKitState at construction and again in init, and
 * refresh replaces it whole. Create and delete only send packets and never edit the list locally.
 * A click selects a row, and a second click on the same row within 400 ms opens
 * KitGroupDetailScreen. A popup with its own name field handles creation; while it is shown,
 * clicks skip the rows and Enter or Esc close it.
 */
package com.example.examplemod.client.gui;

import com.example.examplemod.client.ClientKitState;
import com.example.examplemod.network.c2s.C2SDeleteKitGroup;
import com.example.examplemod.network.c2s.C2SRequestShops;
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
 * Экран списка всех групп китов (создание, выбор, удаление).
 *
 * Стиль: тёмный фон #1A1A1A, белая рамка.
 */
public class KitGroupListScreen extends Screen {

    // ── Размеры ───────────────────────────────────────────────────────────────
    private static final int MAX_W      = 400;
    /**
     * Upper panel height; init shrinks it to the window.
     */
    private static final int MAX_H      = 260;
    /**
     * Each row is 40 px tall, room for the name line at +5 and the preview line at +18.
     */
    private static final int ROW_H      = 40;
    /**
     * Offset of the header separator from ty; rows start 2 px below it.
     */
    private static final int LIST_TOP   = 18;
    /**
     * Height kept at the bottom for the separator and button row.
     */
    private static final int LIST_BOT_PAD = 34;

    // ── Цвета ─────────────────────────────────────────────────────────────────
    private static final int C_BG      = 0xFF1A1A1A;
    private static final int C_BORDER  = 0xFFFFFFFF;
    private static final int C_SEL     = 0xFF223344;   // синий — выбран
    private static final int C_HOVER   = 0xFF2A2A2A;
    private static final int C_LINE    = 0xFF444444;
    private static final int C_ORANGE  = 0xFFFF8800;
    private static final int C_WHITE   = 0xFFFFFFFF;
    private static final int C_GRAY    = 0xFF888888;
    private static final int C_GREEN   = 0xFF22CC44;
    private static final int C_RED     = 0xFFCC2222;

    /**
     * Indexed by selectedIndex, where -1 means nothing is selected.
     */
    private List<S2CKitGroupsPacket.GroupData> groups;
    private int selectedIndex = -1;
    /**
     * Previous row click, used for double-click detection.
     */
    private int lastClickIndex = -1;
    private long lastClickTime = 0;
    /**
     * First visible row; render clamps it to the list length.
     */
    private int scroll = 0;

    // Попап создания группы
    private boolean showCreatePopup = false;
    /**
     * Built hidden in init and added as a widget, so it is drawn and takes input only while the
     * popup makes it visible.
     */
    private EditBox createNameBox;

    /**
     * Panel origin and size, set in init.
     */
    private int lx, ty, W, H;

    /**
     * The list is loaded here and reloaded in init, which also runs when this screen is shown
     * again.
     */
    public KitGroupListScreen() {
        super(Component.literal("Группы китов"));
        this.groups = ClientKitState.getGroups();
    }

    @Override
    protected void init() {
        // Re-reading here picks up the current groups whenever the screen is opened or resized.
        groups = ClientKitState.getGroups();
        // With a 400×300 window: W = min(400, 384) = 384, H = min(260, 276) = 260, lx = 8, ty =
        // 20.
        W  = Math.min(MAX_W, width - 16);
        H  = Math.min(MAX_H, height - 24);
        lx = (width - W) / 2;
        ty = (height - H) / 2;

        // Кнопки нижней панели
        addRenderableWidget(Button.builder(Component.literal("+ Создать"), b -> openCreatePopup())
                .bounds(lx + 6, ty + H - 28, 90, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Удалить"), b -> deleteSelected())
                .bounds(lx + 102, ty + H - 28, 80, 20).build());
        // The x expression places the 75 px shops button to the left of the close button at W −
        // 22.
        addRenderableWidget(Button.builder(Component.literal("Магазины →"), b -> openShops())
                .bounds(lx + W - 22 - 18 - 75 - 4, ty + 2, 75, 14).build());
        addRenderableWidget(Button.builder(Component.literal("✕"), b -> onClose())
                .bounds(lx + W - 22, ty + 2, 18, 14).build());

        // Попап создания (инициализируем поля, скрываем)
        createNameBox = new EditBox(font, lx + W / 2 - 80, ty + H / 2 - 8, 160, 18, Component.empty());
        // Centred in the panel, where the popup background is later drawn.
        createNameBox.setMaxLength(32);
        createNameBox.setVisible(false);
        addRenderableWidget(createNameBox);
    }

    /**
     * Clearing and focusing the field lets typing go straight into it.
     */
    private void openCreatePopup() {
        showCreatePopup = true;
        createNameBox.setVisible(true);
        createNameBox.setValue("");
        setFocused(createNameBox);
    }

    /**
     * A blank name sends nothing, but the popup still closes.
     */
    private void confirmCreate() {
        String name = createNameBox.getValue().trim();
        if (!name.isEmpty())
            PacketDistributor.sendToServer(new C2SSaveKitGroup(Optional.empty(), name));
        showCreatePopup = false;
        createNameBox.setVisible(false);
    }

    /**
     * Clears the selection at once; the row stays until refresh brings the new list.
     */
    private void deleteSelected() {
        if (selectedIndex < 0 || selectedIndex >= groups.size()) return;
        UUID id = groups.get(selectedIndex).id();
        PacketDistributor.sendToServer(new C2SDeleteKitGroup(id));
        selectedIndex = -1;
    }

    /**
     * Asks the server for shop data, then switches screens right away.
     */
    private void openShops() {
        PacketDistributor.sendToServer(new C2SRequestShops());
        minecraft.setScreen(new ShopListScreen());
    }

    /** Обновляет список групп. */
    public void refresh(List<S2CKitGroupsPacket.GroupData> newGroups) {
        // An index still in range is kept, so it points at whatever group now sits at that
        // position.
        this.groups = newGroups;
        if (selectedIndex >= groups.size()) selectedIndex = -1;
    }

    /**
     * Left empty so no default background is drawn.
     */
    @Override public void renderBackground(GuiGraphics g, int mx, int my, float pt) { }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The panel is drawn first and the widgets on top at super.render.
        g.fill(lx, ty, lx + W, ty + H, C_BG);
        g.renderOutline(lx, ty, W, H, C_BORDER);
        g.drawString(font, "Группы китов", lx + 8, ty + 4, C_ORANGE, false);
        g.fill(lx, ty + LIST_TOP, lx + W, ty + LIST_TOP + 1, C_LINE);

        // Разделитель над кнопками
        g.fill(lx, ty + H - LIST_BOT_PAD, lx + W, ty + H - LIST_BOT_PAD + 1, C_LINE);

        // With H = 260: 260 − 18 − 34 − 2 = 206 px, so 206 / 40 = 5 rows fit.
        int listH    = H - LIST_TOP - LIST_BOT_PAD - 2;
        int visibleRows = listH / ROW_H;
        // Clamps the start to 0..size−visible; with 8 groups and 5 rows a scroll of 6 becomes 3.
        int startActual = Math.max(0, Math.min(scroll, Math.max(0, groups.size() - visibleRows)));
        scroll = startActual; // прокрутка не уходит за конец списка

        if (groups.isEmpty()) {
            g.drawCenteredString(font, "§7Нет групп. Нажмите «+ Создать».",
                    lx + W / 2, ty + LIST_TOP + listH / 2 - 4, C_GRAY);
        }

        for (int i = startActual; i < Math.min(startActual + visibleRows, groups.size()); i++) {
            S2CKitGroupsPacket.GroupData grp = groups.get(i);
            // Rows begin 2 px below the header line and step by ROW_H.
            int ry  = ty + LIST_TOP + 2 + (i - startActual) * ROW_H;
            boolean sel = i == selectedIndex;
            boolean hov = mouseX >= lx + 2 && mouseX <= lx + W - 2 && mouseY >= ry && mouseY < ry + ROW_H - 2;
            g.fill(lx + 2, ry, lx + W - 2, ry + ROW_H - 2, sel ? C_SEL : (hov ? C_HOVER : 0));

            g.drawString(font, "§e" + grp.name(), lx + 8, ry + 5, C_WHITE, false);
            // Превью классов
            String kitPreview = grp.kits().isEmpty() ? "§8—"
                    : grp.kits().stream().limit(4).map(k -> "§7" + k.name())
                            .reduce((a, b) -> a + "§8, " + b).orElse("");
            // With kits A–F the preview reads "A, B, C, D ..."; with no kits it shows a dash.
            if (grp.kits().size() > 4) kitPreview += "§8 ...";
            g.drawString(font, kitPreview, lx + 8, ry + 18, C_GRAY, false);
            // A thin separator is drawn under each row except the last visible slot.
            if (i - startActual < visibleRows - 1)
                g.fill(lx + 4, ry + ROW_H - 2, lx + W - 4, ry + ROW_H - 1, 0xFF333333);
        }

        // Скроллбар
        if (groups.size() > visibleRows) {
            // Each arrow is bright only when rows are hidden in its direction.
            g.drawString(font, "▲", lx + W - 14, ty + LIST_TOP + 2, startActual > 0 ? C_WHITE : C_LINE, false);
            g.drawString(font, "▼", lx + W - 14, ty + H - LIST_BOT_PAD - 12,
                    startActual + visibleRows < groups.size() ? C_WHITE : C_LINE, false);
        }

        // Инфо-строка под списком
        if (!groups.isEmpty())
            g.drawString(font, "§8Двойной клик — открыть",
                    lx + 200, ty + H - 26, C_GRAY, false);

        // Widgets are drawn before the popup so the popup covers them.
        super.render(g, mouseX, mouseY, partialTick);

        // Попап создания
        if (showCreatePopup) {
            // With W = 400 the 220×60 popup starts at px = lx + 90.
            int pw = 220, ph = 60;
            int px = lx + (W - pw) / 2, py = ty + (H - ph) / 2;
            g.fill(px, py, px + pw, py + ph, 0xFF222244);
            g.renderOutline(px, py, pw, ph, C_BORDER);
            g.drawString(font, "Название группы:", px + 6, py + 5, C_WHITE, false);
            g.drawString(font, "Enter — создать  Esc — отмена", px + 6, py + 46, C_GRAY, false);
            createNameBox.render(g, mouseX, mouseY, partialTick); // поле поверх фона попапа
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // While the popup is open, row hits are skipped and the click goes only to the widgets.
        if (showCreatePopup) {
            return super.mouseClicked(mouseX, mouseY, button);
        }

        // Same layout maths as render, so click areas match the drawn rows.
        int listH    = H - LIST_TOP - LIST_BOT_PAD - 2;
        int visibleRows = listH / ROW_H;
        int startActual = Math.max(0, Math.min(scroll, Math.max(0, groups.size() - visibleRows)));

        for (int i = startActual; i < Math.min(startActual + visibleRows, groups.size()); i++) {
            int ry = ty + LIST_TOP + 2 + (i - startActual) * ROW_H;
            if (mouseX >= lx + 2 && mouseX <= lx + W - 2
                    && mouseY >= ry && mouseY < ry + ROW_H - 2) {
                long now = System.currentTimeMillis();
                // Only a second click on the same row within 400 ms opens the group; other clicks
                // just select.
                if (i == lastClickIndex && now - lastClickTime < 400) {
                    openDetail(i);
                } else {
                    selectedIndex = i;
                    lastClickIndex = i;
                    lastClickTime = now;
                }
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * Passes this screen along so the detail screen's Back button returns here.
     */
    private void openDetail(int idx) {
        if (idx < 0 || idx >= groups.size()) return;
        minecraft.setScreen(new KitGroupDetailScreen(groups.get(idx), this));
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (showCreatePopup) {
            // 257 and 335 are GLFW's Enter and keypad Enter codes.
            if (keyCode == 257 || keyCode == 335) { confirmCreate(); return true; }
            if (keyCode == 256) { // Esc
                // Returning true stops super.keyPressed from treating Esc as closing the whole
                // screen.
                showCreatePopup = false; createNameBox.setVisible(false); return true;
            }
        }
        // Other keys, and all keys while the popup is hidden, go to the focused widget and default
        // handling.
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
        // Upward wheel movement lowers the start by one row; only 0 is enforced here, and render
        // clamps the upper end.
        scroll = Math.max(0, scroll - (int) Math.signum(deltaY));
        return true;
    }

    /**
     * Returning false keeps a singleplayer game running while the screen is open.
     */
    @Override public boolean isPauseScreen() { return false; }
}
