/*
 * Shows a player shop built from one server packet: a strip of tabs, a three-column grid of item
 * cards for the selected tab, and a detail panel for the selected card. Clicks change two pieces
 * of state, selectedTab and selectedItem, and each frame is drawn from them. init must run before
 * render or any click, because it sets the panel origin that all coordinates are measured from.
 * The buy button is enabled or disabled on every frame by canBuy, and pressing it sends the item
 * id to the server. mouseClicked repeats the tab and grid geometry used for drawing, so both must
 * be changed together.
 */
package com.example.examplemod.client.gui;

import com.example.examplemod.client.ClientFlagState;
import com.example.examplemod.network.c2s.C2SBuyShopItem;
import com.example.examplemod.network.s2c.S2CFlagStatesPacket;
import com.example.examplemod.network.s2c.S2COpenPlayerShop;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

public class PlayerShopScreen extends Screen {

    /**
     * SW and SH give the panel size, and every other coordinate is an offset from lx and ty.
     */
    private static final int SW = 480, SH = 280;
    private static final int C_BG     = 0xFF1A1A1A;
    private static final int C_BG2    = 0xFF111111;
    private static final int C_BORDER = 0xFFFFFFFF;
    private static final int C_ORANGE = 0xFFFF8800;
    private static final int C_WHITE  = 0xFFFFFFFF;
    private static final int C_GRAY   = 0xFF888888;
    private static final int C_DIVIDER= 0xFF444444;
    private static final int C_GREEN  = 0xFF22CC44;
    private static final int C_RED    = 0xFFDD2222;
    private static final int C_GOLD   = 0xFFFFAA00;
    private static final int C_SEL    = 0xFF223344;
    private static final int C_DARK   = 0xFF0D0D0D;

    /**
     * The field is final, so the screen always shows the kits, flags and items in the packet it
     * was built with.
     */
    private final S2COpenPlayerShop pkt;
    private int selectedTab = 0;
    /**
     * The grid matches this against cards by reference (item == selectedItem), so it must be an
     * element taken from the packet's own lists.
     */
    private S2COpenPlayerShop.ItemData selectedItem = null;
    private Button buyButton;

    /**
     * Top-left corner of the panel, set in init; both stay 0 until init has run.
     */
    private int lx, ty;

    public PlayerShopScreen(S2COpenPlayerShop pkt) {
        super(Component.literal("Магазин: " + pkt.shopName()));
        this.pkt = pkt;
    }

    @Override
    protected void init() {
        // Centers the panel, e.g. a width of 854 gives lx = (854 - 480) / 2 = 187. If the window
        // is narrower than 480, lx goes negative.
        lx = (width  - SW) / 2;
        ty = (height - SH) / 2;

        buyButton = Button.builder(Component.literal("Купить"), b -> buySelected())
            .bounds(lx + 310, ty + 230, 60, 20).build();
        // Starts disabled, and render sets its state again on every frame.
        buyButton.active = false;
        addRenderableWidget(buyButton);
    }

    /**
     * Gives an empty list when there are no tabs, and resets selectedTab to 0 when it points past
     * the last tab.
     */
    private List<S2COpenPlayerShop.ItemData> currentItems() {
        if (pkt.tabs().isEmpty()) return List.of();
        if (selectedTab >= pkt.tabs().size()) selectedTab = 0;
        return pkt.tabs().get(selectedTab).items();
    }

    // ── Проверка возможности покупки ──────────────────────────────────

    private boolean canBuy() {
        // Both rules must pass. An empty allowedKitIds means any kit may buy, but otherwise the
        // player's kit must be present and in the list. A required flag must be in ownedFlagIds.
        if (selectedItem == null) return false;
        if (!selectedItem.allowedKitIds().isEmpty()) {
            var kitId = pkt.playerKitId();
            if (kitId.isEmpty() || !selectedItem.allowedKitIds().contains(kitId.get())) return false;
        }
        if (selectedItem.requiredFlagId().isPresent()) {
            if (!pkt.ownedFlagIds().contains(selectedItem.requiredFlagId().get())) return false;
        }
        return true;
    }

    /**
     * Looks through allKits one by one and returns "?" for an id that is not there.
     */
    private String getKitName(UUID kitId) {
        return pkt.allKits().stream()
            .filter(k -> k.id().equals(kitId))
            .map(S2COpenPlayerShop.KitRef::name)
            .findFirst().orElse("?");
    }

    private void buySelected() {
        if (selectedItem == null || !canBuy()) return;
        // Only the item's id goes into the packet, with no price or quantity.
        PacketDistributor.sendToServer(new C2SBuyShopItem(selectedItem.id()));
    }

    // ── Rendering ─────────────────────────────────────────────────────

    @Override
    public void render(GuiGraphics g, int mx, int my, float delta) {
        // renderBackground is overridden to draw nothing, so only this fill sits behind the panel.
        g.fill(lx, ty, lx + SW, ty + SH, C_BG);
        g.renderOutline(lx, ty, SW, SH, C_BORDER);

        // Заголовок
        g.drawString(font, "§6" + pkt.shopName(), lx + 6, ty + 5, C_ORANGE, false);

        // Крестик
        int cx = lx + SW - 18, cy = ty + 3;
        // The close button's 16x14 hit box matches the one tested in mouseClicked.
        boolean cHov = mx >= cx && mx < cx + 16 && my >= cy && my < cy + 14;
        g.fill(cx, cy, cx + 16, cy + 14, 0xFF331111);
        g.drawCenteredString(font, "✕", cx + 8, cy + 3, cHov ? 0xFFFF5555 : C_RED);

        // Вкладки
        renderTabs(g, mx, my);

        // Разделитель
        g.fill(lx + 2, ty + 37, lx + SW - 2, ty + 38, C_DIVIDER);

        // Грид товаров (левая часть)
        renderItemGrid(g, mx, my);

        // Правый блок — детали
        renderRightPanel(g, mx, my);

        // Set before super.render draws the widgets, so the button shows this frame's state.
        buyButton.active = canBuy();
        super.render(g, mx, my, delta);
    }

    private void renderTabs(GuiGraphics g, int mx, int my) {
        int tabY = ty + 18, tabH = 16, tabX = lx + 5;
        for (int i = 0; i < pkt.tabs().size(); i++) {
            var tab = pkt.tabs().get(i);
            // The width is the text width plus 12, capped at 80. A label 50 wide gives a 62-wide
            // tab, and a label 100 wide gives 80, with the text left untrimmed.
            int tabW = Math.min(80, font.width(tab.name()) + 12);
            boolean active = i == selectedTab;
            boolean hov = mx >= tabX && mx < tabX + tabW && my >= tabY && my < tabY + tabH;
            g.fill(tabX, tabY, tabX + tabW, tabY + tabH, active ? 0xFF1A2A3A : C_BG);
            g.renderOutline(tabX, tabY, tabW, tabH, active ? C_ORANGE : hov ? C_ORANGE : C_DIVIDER);
            g.drawCenteredString(font, tab.name(), tabX + tabW/2, tabY + 4, active ? C_ORANGE : C_GRAY);
            tabX += tabW + 2;
        }
    }

    private void renderItemGrid(GuiGraphics g, int mx, int my) {
        // These constants are repeated in mouseClicked for hit-testing.
        int gridX = lx + 5, gridY = ty + 40, gridW = 295, gridH = 234;
        int cardW = 88, cardH = 52, cols = 3;

        List<S2COpenPlayerShop.ItemData> items = currentItems();
        for (int i = 0; i < items.size(); i++) {
            var item = items.get(i);
            int col = i % cols, row = i / cols;
            // Columns start 92 apart at offsets 0, 92 and 184, so the third card ends at 272,
            // inside the 295-wide grid.
            int cx = gridX + col * (cardW + 4);
            int cy = gridY + row * (cardH + 4);
            // Each row takes 56 px. Rows at 0, 56, 112 and 168 fit, since 168 + 52 = 220 is no
            // more than 234, but a fifth row at 224 does not. So at most 12 cards are drawn.
            if (cy + cardH > gridY + gridH) break;

            boolean hov = mx >= cx && mx < cx + cardW && my >= cy && my < cy + cardH;
            boolean sel = item == selectedItem;

            g.fill(cx, cy, cx + cardW, cy + cardH, sel ? C_SEL : hov ? 0xFF1E2233 : C_DARK);
            g.renderOutline(cx, cy, cardW, cardH, sel ? C_ORANGE : hov ? C_GRAY : C_DIVIDER);

            // Иконка
            if (!item.item().isEmpty()) {
                g.renderItem(item.item(), cx + 4, cy + 4);
            }

            // Название (обрезаем)
            String nameStr = item.name();
            int maxNameW = cardW - 28;
            // Names wider than 60 px are cut to 60 minus the width of ".." and then get ".."
            // added.
            if (font.width(nameStr) > maxNameW) nameStr = font.plainSubstrByWidth(nameStr, maxNameW - font.width("..")) + "..";
            g.drawString(font, nameStr, cx + 24, cy + 6, C_WHITE, false);

            // Цена
            g.drawString(font, "§6" + item.price() + " ₽", cx + 4, cy + 34, C_GOLD, false);

            // Кол-во
            if (item.quantity() > 1) {
                // The quantity is right-aligned 4 px from the card edge and shown only when it is
                // above 1.
                g.drawString(font, "x" + item.quantity(), cx + cardW - font.width("x" + item.quantity()) - 4, cy + 34, C_GRAY, false);
            }
        }
    }

    private void renderRightPanel(GuiGraphics g, int mx, int my) {
        // The panel runs from lx + 308 to lx + 474, right of the grid and inside the 480-wide
        // frame.
        int px = lx + 308, py = ty + 18, pw = 166, ph = 256;

        g.fill(px, py, px + pw, py + ph, C_BG2);
        g.renderOutline(px, py, pw, ph, C_DIVIDER);

        if (selectedItem == null) {
            g.drawCenteredString(this.font, "Выберите предмет", px + pw/2, py + ph/2, C_GRAY);
            return;
        }

        int y = py + 6;

        if (!selectedItem.item().isEmpty()) {
            g.renderItem(selectedItem.item(), px + pw/2 - 16, y);
            // The text starts 36 px lower when an icon is drawn, and only 4 px lower when there is
            // none.
            y += 36;
        } else {
            y += 4;
        }

        // Название
        String name = selectedItem.name();
        g.drawCenteredString(this.font, name, px + pw/2, y, C_WHITE);
        y += this.font.lineHeight + 4;

        // Цена
        g.drawCenteredString(this.font, "§6" + selectedItem.price() + " ₽", px + pw/2, y, C_GOLD);
        y += this.font.lineHeight + 6;

        // Разделитель
        g.fill(px + 4, y, px + pw - 4, y + 1, C_DIVIDER);
        y += 4;

        // Описание
        String desc = selectedItem.description();
        if (!desc.isEmpty()) {
            int maxW = pw - 12;
            String remaining = desc;
            // Wraps by pixel width: each pass draws the longest prefix that fits in 154 px and
            // drops it from the rest. The empty-chunk break ends the loop when not even one
            // character fits. Lines are not limited to the panel's height.
            while (!remaining.isEmpty()) {
                String chunk = this.font.plainSubstrByWidth(remaining, maxW);
                if (chunk.isEmpty()) break;
                g.drawString(this.font, chunk, px + 6, y, C_GRAY, false);
                y += this.font.lineHeight + 1;
                remaining = remaining.substring(chunk.length());
            }
            y += 4;
        }

        g.fill(px + 4, y, px + pw - 4, y + 1, C_DIVIDER);
        y += 4;

        // Классы
        g.drawString(this.font, "Требуемые классы:", px + 6, y, C_GRAY, false);
        y += this.font.lineHeight + 2;

        // A fixed 40 px box. Kit names are listed until the next line would start within 2 px of
        // its bottom.
        int kitBoxY = y, kitBoxH = 40;
        g.fill(px + 4, kitBoxY, px + pw - 4, kitBoxY + kitBoxH, 0xFF0D0D12);
        g.renderOutline(px + 4, kitBoxY, pw - 8, kitBoxH, C_DIVIDER);

        if (!selectedItem.allowedKitIds().isEmpty()) {
            int kitY = kitBoxY + 4;
            for (UUID kitId : selectedItem.allowedKitIds()) {
                String kitName = getKitName(kitId);
                // A check mark is shown only next to the player's current kit.
                boolean playerHasKit = pkt.playerKitId().map(kitId::equals).orElse(false);
                g.drawString(this.font, (playerHasKit ? "§a✔ " : "§7") + kitName, px + 8, kitY, C_WHITE, false);
                kitY += this.font.lineHeight + 1;
                if (kitY >= kitBoxY + kitBoxH - 2) break;
            }
        } else {
            g.drawCenteredString(this.font, "Все классы", px + pw/2, kitBoxY + kitBoxH/2 - this.font.lineHeight/2, C_GREEN);
        }

        y = kitBoxY + kitBoxH + 4;

        // Флаг
        if (selectedItem.requiredFlagId().isPresent()) {
            UUID reqFlagId = selectedItem.requiredFlagId().get();
            boolean owns = pkt.ownedFlagIds().contains(reqFlagId);
            // The name comes from ClientFlagState, while ownership comes from the packet. A
            // generic fallback word is used when the flag is unknown.
            String flagName = ClientFlagState.getFlags().stream()
                .filter(f -> f.flagId().equals(reqFlagId))
                .map(S2CFlagStatesPacket.FlagState::name)
                .findFirst().orElse("флаг");
            g.drawString(this.font, "Флаг: " + (owns ? "§a✔" : "§c✖") + " §f" + flagName, px + 8, y, C_WHITE, false);
            y += this.font.lineHeight + 3;
        }

        // Сообщение если кит не совпадает
        if (selectedItem != null && !selectedItem.allowedKitIds().isEmpty()
                && !pkt.playerKitId().map(selectedItem.allowedKitIds()::contains).orElse(false)) {
            String msg = "§cНеверный класс";
            g.drawCenteredString(this.font, msg, px + pw/2, y, C_RED);
        }
    }

    // ── Mouse ─────────────────────────────────────────────────────────

    @Override
    public boolean mouseClicked(double mx, double my, int btn) {
        // Крестик
        int cx = lx + SW - 18, cy = ty + 3;
        // Checks run in order: close button, then tabs, then cards. The first hit takes the click
        // whatever mouse button was pressed.
        if (mx >= cx && mx < cx + 16 && my >= cy && my < cy + 14) { onClose(); return true; }

        // Вкладки
        int tabY = ty + 18, tabH = 16, tabX = lx + 5;
        for (int i = 0; i < pkt.tabs().size(); i++) {
            var tab = pkt.tabs().get(i);
            int tabW = Math.min(80, font.width(tab.name()) + 12);
            if (mx >= tabX && mx < tabX + tabW && my >= tabY && my < tabY + tabH) {
                // Changing tabs clears the selection, which resets the panel and disables the buy
                // button.
                selectedTab = i; selectedItem = null; return true;
            }
            tabX += tabW + 2;
        }

        // Предметы в гриде
        int gridX = lx + 5, gridY = ty + 40, gridH = 234;
        int cardW = 88, cardH = 52, cols = 3;
        List<S2COpenPlayerShop.ItemData> items = currentItems();
        for (int i = 0; i < items.size(); i++) {
            int col = i % cols, row = i / cols;
            int ix = gridX + col * (cardW + 4), iy = gridY + row * (cardH + 4);
            if (iy + cardH > gridY + gridH) break; // как при отрисовке
            if (mx >= ix && mx < ix + cardW && my >= iy && my < iy + cardH) {
                selectedItem = items.get(i); return true;
            }
        }

        // Clicks that hit nothing here reach the widgets, including the buy button.
        return super.mouseClicked(mx, my, btn);
    }

    @Override public void renderBackground(GuiGraphics g, int mx, int my, float d) {}
    /**
     * The game keeps running while the shop is open.
     */
    @Override public boolean isPauseScreen() { return false; }
}
