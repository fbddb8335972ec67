/*
 * Shows the client's cached shop list as a scrollable column of 40-pixel rows inside a centered
 * panel, and turns clicks and key presses into server packets or screen changes. The list is read
 * from ClientShopState in the constructor and on every init, and can be swapped later through
 * refresh. Creating or deleting only sends a packet; the local list is never edited here. render
 * and mouseClicked derive the same visible window from scroll, H and ROW_H, so a click always
 * lands on the row drawn under the cursor. While the create dialog is open, the list ignores
 * clicks and Enter or Escape go to the dialog.
 */
package com.example.examplemod.client.gui;

import com.example.examplemod.client.ClientShopState;
import com.example.examplemod.network.c2s.C2SDeleteShop;
import com.example.examplemod.network.c2s.C2SRequestKitGroups;
import com.example.examplemod.network.c2s.C2SSaveShop;
import com.example.examplemod.network.s2c.S2CShopsPacket;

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
 * Список магазинов в виде строк.
 *
 * Логика кликов:
 *  - Одиночный клик  → выделить строку
 *  - Двойной клик    → открыть ShopEditorScreen
 *  - Кнопка «Создать» → диалог ввода имени → создаёт новый магазин
 *  - Кнопка «Удалить» → удаляет выделенный магазин
 */
public class ShopListScreen extends Screen {

    /**
     * These are upper bounds only; init shrinks the panel to fit small windows.
     */
    private static final int MAX_W       = 400;
    private static final int MAX_H       = 260;
    private static final int ROW_H       = 40;   // высота строки
    /**
     * LIST_TOP, LIST_BOT_PAD and a 2-pixel margin set the list height: with H = 260 it is 260 - 18
     * - 34 - 2 = 206 pixels, which fits 5 full 40-pixel rows.
     */
    private static final int LIST_TOP    = 18;   // отступ списка от заголовка
    private static final int LIST_BOT_PAD = 34;  // нижний отступ (под кнопки)

    private static final int C_BG     = 0xFF1A1A1A;
    private static final int C_BORDER = 0xFFFFFFFF;
    private static final int C_SEL    = 0xFF223344;
    private static final int C_HOVER  = 0xFF2A2A2A;
    private static final int C_LINE   = 0xFF444444;
    private static final int C_ORANGE = 0xFFFF8800;
    private static final int C_WHITE  = 0xFFFFFFFF;
    private static final int C_GRAY   = 0xFF888888;

    /**
     * The list is replaced as a whole and never modified here, so an index into it is only
     * meaningful for the current list.
     */
    private List<S2CShopsPacket.ShopData> shops;
    /**
     * A value of -1 means no row is selected.
     */
    private int selectedIndex      = -1;
    /**
     * Together with lastClickTime, this remembers the previous row click for double-click
     * detection.
     */
    private int lastClickIndex     = -1;
    private long lastClickTime     = 0;
    /**
     * This is the requested first visible row; render and mouseClicked clamp it so the last page
     * is always full.
     */
    private int scroll             = 0;

    // Диалог создания магазина
    private boolean showCreatePopup = false;
    /**
     * The box is created hidden in init and registered as a widget, so it receives typed keys once
     * it has focus.
     */
    private EditBox createNameBox;

    /**
     * These are set only in init, and every draw and hit test is offset from them, so those
     * methods assume init has run.
     */
    private int lx, ty, W, H;

    public ShopListScreen() {
        super(Component.literal("Магазины"));
        // Reading the list here keeps shops non-null even before init runs.
        this.shops = ClientShopState.getShops();
    }

    /**
     * Re-reads the shop list and recomputes the panel on each init, for example after a resize. In
     * a 320×240 window: W = min(400, 304) = 304, H = min(260, 216) = 216, lx = 8, ty = 12.
     */
    @Override
    protected void init() {
        this.shops = ClientShopState.getShops();
        W  = Math.min(MAX_W, width  - 16);
        H  = Math.min(MAX_H, height - 24);
        lx = (width  - W) / 2;
        ty = (height - H) / 2;

        // The bottom buttons sit at ty + H - 28, inside the strip below the lower divider that
        // LIST_BOT_PAD reserves.
        addRenderableWidget(Button.builder(Component.literal("+ Создать"),
                btn -> openCreatePopup())
                .bounds(lx + 6, ty + H - 28, 90, 20).build());

        addRenderableWidget(Button.builder(Component.literal("Удалить"),
                btn -> deleteSelected())
                .bounds(lx + 102, ty + H - 28, 80, 20).build());

        // Кнопка «← Группы»
        addRenderableWidget(Button.builder(Component.literal("← Группы"),
                btn -> goToGroups())
                .bounds(lx + W - 22 - 80 - 4, ty + 2, 80, 14).build());

        // Кнопка [X]
        addRenderableWidget(Button.builder(Component.literal("✕"),
                btn -> onClose())
                .bounds(lx + W - 22, ty + 2, 18, 14).build());

        // EditBox для названия нового магазина
        createNameBox = new EditBox(font, lx + W / 2 - 80, ty + H / 2 - 8, 160, 18,
                Component.empty());
        createNameBox.setMaxLength(32);
        createNameBox.setVisible(false);
        addRenderableWidget(createNameBox);
    }

    private void goToGroups() {
        PacketDistributor.sendToServer(new C2SRequestKitGroups());
        minecraft.setScreen(new KitGroupListScreen());
    }

    private void openCreatePopup() {
        showCreatePopup = true;
        createNameBox.setVisible(true);
        // Clears text left from a previous dialog, and focuses the box so typed keys reach it.
        createNameBox.setValue("");
        this.setFocused(createNameBox);
    }

    private void confirmCreate() {
        // After trimming, a whitespace-only name counts as empty: nothing is sent, but the dialog
        // still closes. A new shop is sent with no id.
        String name = createNameBox.getValue().trim();
        if (!name.isEmpty()) {
            PacketDistributor.sendToServer(new C2SSaveShop(Optional.empty(), name));
        }
        showCreatePopup = false;
        createNameBox.setVisible(false);
    }

    private void deleteSelected() {
        // This also catches an index left past the end after the list shrank.
        if (selectedIndex < 0 || selectedIndex >= shops.size()) return;
        UUID id = shops.get(selectedIndex).id();
        PacketDistributor.sendToServer(new C2SDeleteShop(id));
        // Only the selection is cleared; the row stays visible until shops is replaced.
        selectedIndex = -1;
    }

    /**
     * The selection is kept by position, not by shop id. It is dropped only if it now lies past
     * the end; for example, index 4 with a new list of 3 shops.
     */
    public void refresh(List<S2CShopsPacket.ShopData> newShops) {
        this.shops = newShops;
        if (selectedIndex >= shops.size()) selectedIndex = -1;
    }

    // ── Рендер ────────────────────────────────────────────────────────────────

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Фон + рамка
        graphics.fill(lx, ty, lx + W, ty + H, C_BG);
        // The panel, dividers and rows are drawn first, then the widgets, then the dialog, so each
        // layer covers the one before it.
        graphics.renderOutline(lx, ty, W, H, C_BORDER);

        // Заголовок
        graphics.drawString(font, "Магазины", lx + 8, ty + 4, C_ORANGE, false);
        graphics.fill(lx, ty + LIST_TOP, lx + W, ty + LIST_TOP + 1, C_LINE);
        graphics.fill(lx, ty + H - LIST_BOT_PAD, lx + W, ty + H - LIST_BOT_PAD + 1, C_LINE);

        // With 7 shops, 5 visible rows and scroll = 9, start = max(0, min(9, 7 - 5)) = 2, so rows
        // 2 through 6 are drawn.
        int listH = H - LIST_TOP - LIST_BOT_PAD - 2;
        int visibleRows = listH / ROW_H;
        int start = Math.max(0, Math.min(scroll, Math.max(0, shops.size() - visibleRows)));

        if (shops.isEmpty()) {
            graphics.drawCenteredString(font, "§7Нет магазинов. Нажмите «+ Создать».",
                    lx + W / 2, ty + LIST_TOP + listH / 2 - 4, C_GRAY);
        }

        for (int i = start; i < Math.min(start + visibleRows, shops.size()); i++) {
            S2CShopsPacket.ShopData shop = shops.get(i);
            // Rows start 2 pixels below the header divider; the third visible row is at ty + 18 +
            // 2 + 80.
            int ry = ty + LIST_TOP + 2 + (i - start) * ROW_H;

            boolean sel     = (i == selectedIndex);
            // The hover area stops 2 pixels short of the next row, leaving the gap where the
            // separator is drawn.
            boolean hov     = mouseX >= lx + 2 && mouseX <= lx + W - 2
                    && mouseY >= ry && mouseY < ry + ROW_H - 2;

            // A row that is neither selected nor hovered gets a fully transparent fill.
            int bg = sel ? C_SEL : (hov ? C_HOVER : 0x00000000);
            graphics.fill(lx + 2, ry, lx + W - 2, ry + ROW_H - 2, bg);

            // Название магазина
            graphics.drawString(font, "§e" + shop.name(), lx + 8, ry + 5, C_WHITE, false);

            // Кол-во вкладок
            int tabCount = shop.tabs() == null ? 0 : shop.tabs().size();
            // A null tab list is shown as 0 tabs.
            graphics.drawString(font, "§7Вкладок: " + tabCount, lx + 8, ry + 18, C_GRAY, false);

            // Разделительная линия
            if (i - start < visibleRows - 1) {
                // The separator is skipped under the last visible slot, so it does not touch the
                // lower divider.
                graphics.fill(lx + 4, ry + ROW_H - 2, lx + W - 4, ry + ROW_H - 1, 0xFF333333);
            }
        }

        // Скроллбар
        if (shops.size() > visibleRows) {
            // Each arrow is bright only when more rows exist in that direction.
            graphics.drawString(font, "▲", lx + W - 14, ty + LIST_TOP + 2,
                    start > 0 ? C_WHITE : C_LINE, false);
            graphics.drawString(font, "▼", lx + W - 14, ty + H - LIST_BOT_PAD - 12,
                    start + visibleRows < shops.size() ? C_WHITE : C_LINE, false);
        }

        // Подсказка
        if (!shops.isEmpty()) {
            graphics.drawString(font, "§8Двойной клик — открыть",
                    lx + 200, ty + H - 26, C_GRAY, false);
        }

        // This draws the buttons and the name box; anything drawn after it covers them.
        super.render(graphics, mouseX, mouseY, partialTick);

        // Диалог создания магазина
        if (showCreatePopup) {
            int pw = 220, ph = 60;
            int px = lx + (W - pw) / 2, py = ty + (H - ph) / 2;
            // The dialog fill also covers the name box that super.render already drew, so the box
            // is drawn a second time on top.
            graphics.fill(px, py, px + pw, py + ph, 0xFF222244);
            graphics.renderOutline(px, py, pw, ph, C_BORDER);
            graphics.drawString(font, "Название магазина:", px + 6, py + 5, C_WHITE, false);
            graphics.drawString(font, "Enter — создать  Esc — отмена", px + 6, py + 46,
                    C_GRAY, false);
            createNameBox.render(graphics, mouseX, mouseY, partialTick); // поле поверх фона диалога
        }
    }

    // ── Кликабельность ────────────────────────────────────────────────────────

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // While the dialog is open, only widgets such as the name box get the click; the list is
        // not hit-tested.
        if (showCreatePopup) return super.mouseClicked(mouseX, mouseY, button);

        // This geometry must match render exactly, or clicks would hit a different row from the
        // one drawn.
        int listH = H - LIST_TOP - LIST_BOT_PAD - 2;
        int visibleRows = listH / ROW_H;
        int start = Math.max(0, Math.min(scroll, Math.max(0, shops.size() - visibleRows)));

        for (int i = start; i < Math.min(start + visibleRows, shops.size()); i++) {
            int ry = ty + LIST_TOP + 2 + (i - start) * ROW_H;
            if (mouseX >= lx + 2 && mouseX <= lx + W - 2
                    && mouseY >= ry && mouseY < ry + ROW_H - 2) {
                long now = System.currentTimeMillis();
                // A click on row 3 at 1000 ms and again at 1300 ms (a 300 ms gap) opens the
                // editor. At 1500 ms (a 500 ms gap) the row is only selected again and the timer
                // restarts.
                if (i == lastClickIndex && now - lastClickTime < 400) {
                    openDetail(i);
                } else {
                    selectedIndex  = i;
                    lastClickIndex = i;
                    lastClickTime  = now;
                }
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    private void openDetail(int idx) {
        if (idx < 0 || idx >= shops.size()) return;
        // The editor receives the shop data together with this screen.
        minecraft.setScreen(new ShopEditorScreen(shops.get(idx), this));
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Consuming Escape here closes only the dialog and stops super from closing the whole
        // screen. Other keys fall through to super, which passes them to the focused name box.
        if (showCreatePopup) {
            if (keyCode == 257 || keyCode == 335) { // Enter / numpad Enter
                confirmCreate();
                return true;
            }
            if (keyCode == 256) { // Escape
                showCreatePopup = false;
                createNameBox.setVisible(false);
                return true;
            }
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        int visibleRows = (H - LIST_TOP - LIST_BOT_PAD - 2) / ROW_H;
        int maxScroll = Math.max(0, shops.size() - visibleRows);
        // signum moves exactly one row per wheel event, whatever its size. A positive scrollY
        // moves toward the top, and the result is clamped to 0..maxScroll.
        scroll = Math.max(0, Math.min(maxScroll, scroll - (int) Math.signum(scrollY)));
        return true;
    }

    /**
     * With an empty background, nothing darkens or blurs the world behind the panel.
     */
    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float delta) { }

    /**
     * Returning false keeps a singleplayer game running while the screen is open.
     */
    @Override
    public boolean isPauseScreen() { return false; }
}
