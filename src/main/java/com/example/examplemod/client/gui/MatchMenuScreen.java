/*
 * Client-side panel that lists the matches received from the server and lets the player select,
 * edit, create or start one. The constructor and refresh copy the entry list. init centres the
 * panel and places the three buttons. render, mouseClicked and mouseScrolled each recompute the
 * same visible window from the shared scroll offset, so drawing and hit-testing stay aligned. One
 * click selects a row for the edit button, and a second click on the same row within 400 ms starts
 * that match.
 */
package com.example.examplemod.client.gui;

import com.example.examplemod.network.c2s.C2SRequestCreateMatch;
import com.example.examplemod.network.c2s.C2SStartMatch;
import com.example.examplemod.network.s2c.S2CMatchMenuData;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

public class MatchMenuScreen extends Screen {
    private static final int W = 320, H = 210;
    /**
     * LIST_TOP is the list's offset below the panel top, and LIST_BOTTOM_PAD is the space kept
     * clear above the button strip at the bottom.
     */
    private static final int LIST_TOP = 14, LIST_ROW = 32, LIST_BOTTOM_PAD = 36;
    private static final int COLOR_BG = 0xFF1A1A1A, COLOR_BORDER = 0xFFFFFFFF;
    private static final int COLOR_WHITE = 0xFFFFFFFF, COLOR_GRAY = 0xFF888888;
    private static final int COLOR_SEL = 0xFF223344, COLOR_ORANGE = 0xFFFF8800, COLOR_GREEN = 0xFF22CC44;

    private List<S2CMatchMenuData.Entry> entries;
    /**
     * -1 means nothing is selected; the edit button then sends nothing.
     */
    private int selectedIdx = -1;
    private long lastClickTime = 0;
    private int  lastClickIdx  = -1;
    private int  scroll        = 0;
    /**
     * These hold the panel's top-left corner, set in init and read by render and the click
     * hit-test.
     */
    private int lx, ty;

    public MatchMenuScreen(List<S2CMatchMenuData.Entry> entries) {
        super(Component.literal("Матчи"));
        this.entries = new ArrayList<>(entries);
    }

    public void refresh(List<S2CMatchMenuData.Entry> newEntries) {
        this.entries = new ArrayList<>(newEntries);
        // The old selection index would point at an unrelated row in the new list, so it is
        // cleared.
        this.selectedIdx = -1;
    }

    @Override protected void init() {
        lx = (width - W) / 2; ty = (height - H) / 2;
        // An empty id asks the server for a fresh match, while the edit button sends the selected
        // match's id.
        addRenderableWidget(Button.builder(Component.literal("Создать матч"),
                b -> PacketDistributor.sendToServer(new C2SRequestCreateMatch(Optional.empty())))
                .bounds(lx + 8, ty + H - 28, 120, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Редактировать"),
                b -> {
                    if (selectedIdx >= 0 && selectedIdx < entries.size()) {
                        PacketDistributor.sendToServer(new C2SRequestCreateMatch(
                                Optional.of(entries.get(selectedIdx).id())));
                    }
                })
                .bounds(lx + 136, ty + H - 28, 120, 20).build());
        addRenderableWidget(Button.builder(Component.literal("✕"), b -> onClose())
                .bounds(lx + W - 22, ty + 2, 18, 14).build());
    }

    /**
     * Left empty so the default backdrop is not drawn; render paints its own opaque panel.
     */
    @Override public void renderBackground(GuiGraphics g, int mx, int my, float d) {}

    @Override public void render(GuiGraphics g, int mx, int my, float delta) {
        g.fill(lx, ty, lx + W, ty + H, COLOR_BG);
        g.renderOutline(lx, ty, W, H, COLOR_BORDER);
        // Draws a one-pixel divider between the list area and the button strip.
        g.fill(lx, ty + H - 34, lx + W, ty + H - 33, 0xFF444444);
        g.drawString(font, "Список матчей", lx + 8, ty + 4, COLOR_ORANGE, false);
        // 210 - 14 - 36 - 4 gives 156 px, and 156 / 32 gives 4 whole visible rows.
        int listH    = H - LIST_TOP - LIST_BOTTOM_PAD - 4;
        int visibleRows = listH / LIST_ROW;
        // Clamps the first shown row: with 10 entries and scroll 9 it becomes 6, showing rows 6 to
        // 9; with 3 entries it stays 0.
        int start    = Math.max(0, Math.min(scroll, Math.max(0, entries.size() - visibleRows)));
        for (int i = start; i < Math.min(start + visibleRows, entries.size()); i++) {
            S2CMatchMenuData.Entry e = entries.get(i);
            int rx = lx + 4, ry = ty + LIST_TOP + (i - start) * LIST_ROW, rw = W - 8;
            if (i == selectedIdx) g.fill(rx, ry, rx + rw, ry + LIST_ROW - 2, COLOR_SEL);
            g.renderOutline(rx, ry, rw, LIST_ROW - 2, i == selectedIdx ? COLOR_ORANGE : 0xFF333333);
            g.drawString(font, e.name(), rx + 6, ry + 4, COLOR_WHITE, false);
            g.drawString(font, e.description(), rx + 6, ry + 14, COLOR_GRAY, false);
            g.drawString(font, "♦ " + e.lobbyCoords(), rx + rw - 100, ry + 4, COLOR_GREEN, false);
        }
        if (entries.isEmpty()) {
            g.drawCenteredString(font, "Нет матчей. Создайте первый!",
                    lx + W/2, ty + H/2 - 10, COLOR_GRAY);
        }
        // Called last so the buttons draw on top of the panel and list.
        super.render(g, mx, my, delta);
    }

    @Override public boolean mouseClicked(double mx, double my, int btn) {
        if (btn == 0) {
            int listH = H - LIST_TOP - LIST_BOTTOM_PAD - 4, visibleRows = listH / LIST_ROW,
                    start = Math.max(0, Math.min(scroll, Math.max(0, entries.size() - visibleRows)));
            for (int i = start; i < Math.min(start + visibleRows, entries.size()); i++) {
                int ry = ty + LIST_TOP + (i - start) * LIST_ROW;
                // The hit box matches the drawn 30-px row outline, so the 2-px gap between rows
                // selects nothing.
                if (mx >= lx + 4 && mx <= lx + W - 4 && my >= ry && my <= ry + LIST_ROW - 2) {
                    long now = System.currentTimeMillis();
                    // A second click on the same row within 400 ms counts as a double click.
                    if (i == lastClickIdx && now - lastClickTime < 400) {
                        PacketDistributor.sendToServer(new C2SStartMatch(entries.get(i).id()));
                        onClose(); return true;
                    }
                    selectedIdx  = i;
                    lastClickIdx = i;
                    lastClickTime = now;
                    return true;
                }
            }
        }
        return super.mouseClicked(mx, my, btn);
    }

    @Override public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        int listH = H - LIST_TOP - LIST_BOTTOM_PAD - 4, visibleRows = listH / LIST_ROW;
        // Subtracting sy makes wheel-up move toward the top. The result is clamped to 0 through
        // size - 4, and the fractional result is truncated to int.
        scroll = (int) Math.max(0, Math.min(Math.max(0, entries.size() - visibleRows), scroll - sy));
        return true;
    }

    /**
     * Keeps the game running while the menu is open.
     */
    @Override public boolean isPauseScreen() { return false; }
}
