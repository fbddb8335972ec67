/*
 * Lists the teams received from the server in a fixed 300×220 panel, five 34-pixel rows at a time.
 * Each row shows the creator's face, the name, the description, the member count and an apply
 * button. The entry list and whether the player is already in a team are passed in once. render
 * and mouseClicked derive the visible rows from scrollOffset using the same row geometry. Clicking
 * an apply button sends an application and at once replaces that entry with a copy marked as
 * applied, so the checkmark appears without waiting for a reply.
 */
package com.example.examplemod.client.gui;

import com.example.examplemod.network.c2s.C2SApplyToTeamPacket;
import com.example.examplemod.network.c2s.C2SCancelRequestsPacket;
import com.example.examplemod.network.s2c.S2CTeamMenuPacket;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.texture.MissingTextureAtlasSprite;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;

public class TeamMenuScreen extends Screen {

    // ── Размеры (~300 × 220) ─────────────────────────────────────────────────
    private static final int W       = 300;
    private static final int H       = 220;
    private static final int ROW_H   = 34;
    private static final int LIST_Y  = 18;
    /**
     * LIST_H = 220 - 18 - 32 = 170, so VISIBLE_ROWS = 170 / 34 = 5 whole rows with nothing left
     * over.
     */
    private static final int LIST_H  = H - LIST_Y - 32; // оставляем место для кнопок
    private static final int VISIBLE_ROWS = LIST_H / ROW_H;

    // ── Цвета (ARGB) ────────────────────────────────────────────────────────
    private static final int COLOR_BG          = 0xE0101010; // чёрный, непрозрачность ~88%
    private static final int COLOR_BG_ENTRY    = 0xCC1A1A2E; // тёмный, непрозрачность ~80%
    private static final int COLOR_ORANGE      = 0xFFFF8800;
    private static final int COLOR_GREEN       = 0xFF22CC44; // зелёный для описания
    private static final int COLOR_RED_RING    = 0xFFDD2222; // красный
    private static final int COLOR_PINK        = 0xFFFF88BB; // розовый
    private static final int COLOR_WHITE       = 0xFFFFFFFF;
    private static final int COLOR_GRAY        = 0xFF888888;

    /**
     * mouseClicked calls set on this list, so the list passed in must be mutable.
     */
    private final List<S2CTeamMenuPacket.Entry> entries;
    /**
     * This is fixed at construction; while it is true, no application is sent for any team.
     */
    private final boolean playerIsInTeam;

    /**
     * This is the index of the first visible entry; mouseScrolled keeps it within
     * 0..entries.size() - 5.
     */
    private int scrollOffset = 0;
    /**
     * These are computed in init, and every position in render and mouseClicked is offset from
     * them.
     */
    private int leftX, topY;

    public TeamMenuScreen(List<S2CTeamMenuPacket.Entry> entries, boolean playerIsInTeam) {
        super(Component.literal("Команды"));
        this.entries = entries;
        this.playerIsInTeam = playerIsInTeam;
    }

    /**
     * Centers the panel and places the three buttons on one row at topY + H - 28, below the list
     * area.
     */
    @Override
    protected void init() {
        leftX = (this.width  - W) / 2;
        topY  = (this.height - H) / 2;

        // Кнопка «Создать команду»
        addRenderableWidget(Button.builder(
                Component.literal("Создать команду"),
                btn -> {
                    assert minecraft != null;
                    // The creation screen receives this screen as an argument.
                    minecraft.setScreen(new CreateTeamScreen(this));
                }
        ).bounds(leftX + 8, topY + H - 28, 100, 20).build());

        addRenderableWidget(Button.builder(
                Component.literal("Отменить запросы"),
                btn -> {
                    // The cancel packet is sent, and then the screen closes.
                    PacketDistributor.sendToServer(new C2SCancelRequestsPacket());
                    assert minecraft != null;
                    minecraft.setScreen(null);
                }
        ).bounds(leftX + 116, topY + H - 28, 112, 20).build());

        // Кнопка закрытия (×)
        addRenderableWidget(Button.builder(
                Component.literal("X"),
                btn -> {
                    assert minecraft != null;
                    minecraft.setScreen(null);
                }
        ).bounds(leftX + W - 26, topY + H - 28, 18, 20).build());
    }

    /**
     * The rows are drawn before super.render, so the buttons stay on top of them.
     */
    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float delta) {
        // Фон окна (сплошной тёмно-серый с тонкой рамкой)
        g.fill(leftX, topY, leftX + W, topY + H, 0xFF1A1A1A);
        g.renderOutline(leftX, topY, W, H, COLOR_WHITE);

        // Заголовок
        g.drawString(font, "Команды", leftX + 8, topY + 6, COLOR_WHITE);

        // Тонкая разделительная линия под шапкой
        g.fill(leftX, topY + LIST_Y - 2, leftX + W, topY + LIST_Y - 1, COLOR_GRAY);

        // Список команд
        int start = scrollOffset;
        // With 7 entries and scrollOffset = 2, end = min(7, 7) = 7, so entries 2 through 6 are
        // drawn.
        int end   = Math.min(start + VISIBLE_ROWS, entries.size());

        for (int i = start; i < end; i++) {
            renderEntry(g, entries.get(i), topY + LIST_Y + (i - start) * ROW_H, mouseX, mouseY);
        }

        // Если нет команд — сообщение по центру
        if (entries.isEmpty()) {
            g.drawCenteredString(font, "Нет команд. Создайте первую!",
                    leftX + W / 2, topY + H / 2 - 10, COLOR_GRAY);
        }

        super.render(g, mouseX, mouseY, delta);
    }

    /**
     * y is the top of the row; every element is placed relative to it and to the left edge of the
     * panel.
     */
    private void renderEntry(GuiGraphics g, S2CTeamMenuPacket.Entry entry, int y, int mouseX, int mouseY) {
        // Фон записи
        int x = leftX + 4;
        g.fill(x, y + 1, leftX + W - 4, y + ROW_H - 1, COLOR_BG_ENTRY);

        // === Квадратная аватарка создателя ===
        int cx = x + 16;
        // cy is the vertical middle of the row; the 18-pixel face is centered on (cx, cy).
        int cy = y + ROW_H / 2;
        renderPlayerFace(g, entry.creatorUUID(), cx - 9, cy - 9, 18);

        // === Название команды (оранжевым) на полоске ===
        int barX = x + 32;
        g.fill(barX, y + 5, barX + 140, y + 14, 0x55FF8800);
        // trimText limits characters, not pixels, so a long name of wide glyphs can still run past
        // the 140-pixel bar.
        g.drawString(font, trimText(entry.name(), 18), barX + 3, y + 6, COLOR_ORANGE, false);

        // === Описание (зелёным) ===
        g.fill(barX, y + 18, barX + 140, y + 27, 0x5522CC44);
        g.drawString(font, trimText(entry.description(), 22), barX + 3, y + 19, COLOR_GREEN, false);

        // === Кол-во участников с иконкой ===
        int iconX = leftX + W - 64;
        int iconY = cy - 5;
        g.fill(iconX + 3, iconY, iconX + 8, iconY + 5, COLOR_GRAY);
        g.fill(iconX, iconY + 1, iconX + 5, iconY + 6, COLOR_WHITE);
        g.drawString(font, String.valueOf(entry.memberCount()), iconX + 10, cy - 4, COLOR_WHITE, false);

        // === Кнопка «Подать заявку» ([+] квадрат) ===
        int btnX = leftX + W - 30;
        int btnY = y + 8;
        // The applied flag changes both the border color and the glyph, and hover highlighting
        // applies only to unapplied entries.
        boolean applied = entry.hasApplied();
        // Рамка + текст
        int borderColor = applied ? COLOR_GRAY : COLOR_WHITE;
        g.renderOutline(btnX, btnY, 18, 18, borderColor);
        if (applied) {
            g.drawCenteredString(font, "✓", btnX + 9, btnY + 5, COLOR_GRAY);
        } else {
            g.drawCenteredString(font, "+", btnX + 9, btnY + 5, COLOR_WHITE);
        }

        // Подсветка при наведении
        if (mouseX >= btnX && mouseX < btnX + 18 && mouseY >= btnY && mouseY < btnY + 18) {
            if (!applied) {
                g.fill(btnX, btnY, btnX + 18, btnY + 18, 0x33FFFFFF);
            }
        }
    }

    // ── Клики ────────────────────────────────────────────────────────────────

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button is handled. The button rectangle repeats the btnX and btnY math
        // from renderEntry.
        if (button == 0) {
            int start = scrollOffset;
            int end   = Math.min(start + VISIBLE_ROWS, entries.size());
            for (int i = start; i < end; i++) {
                S2CTeamMenuPacket.Entry entry = entries.get(i);
                int y  = topY + LIST_Y + (i - start) * ROW_H;
                int btnX = leftX + W - 30;
                int btnY = y + 8;
                if (mouseX >= btnX && mouseX < btnX + 18
                        && mouseY >= btnY && mouseY < btnY + 18) {
                    // A click on the button is consumed even when nothing is sent, that is, when
                    // the entry is already applied or the player is already in a team.
                    if (!entry.hasApplied() && !playerIsInTeam) {
                        PacketDistributor.sendToServer(new C2SApplyToTeamPacket(entry.teamId()));
                        // Локально обновляем иконку
                        entries.set(i, new S2CTeamMenuPacket.Entry(
                                entry.teamId(), entry.creatorUUID(), entry.name(),
                                entry.description(), entry.memberCount(), true));
                    }
                    return true;
                }
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        int maxScroll = Math.max(0, entries.size() - VISIBLE_ROWS);
        // With 7 entries, maxScroll = 2; from scrollOffset 2, a scrollY of 1.0 gives 1. The
        // subtraction is done in double and then cast to int.
        scrollOffset = (int) Math.max(0, Math.min(maxScroll, scrollOffset - scrollY));
        return true;
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float delta) {
        // Не вызываем super — не размываем фон мира
    }

    /**
     * Returning false keeps a singleplayer game running while the menu is open.
     */
    @Override
    public boolean isPauseScreen() { return false; }

    // ── Вспомогательные ──────────────────────────────────────────────────────

    /** Рисует окружность (пустую внутри) заданным цветом. */
    private void drawCircleOutline(GuiGraphics g, int cx, int cy, int r, int color) {
        // Перебираем углы и рисуем пиксели по периметру
        for (int deg = 0; deg < 360; deg += 3) {
            double rad = Math.toRadians(deg);
            int px = cx + (int) Math.round(r * Math.cos(rad));
            int py = cy + (int) Math.round(r * Math.sin(rad));
            g.fill(px, py, px + 1, py + 1, color);
        }
    }

    /** Рисует мини-аватар игрока из скина. */
    private void renderPlayerFace(GuiGraphics g, UUID uuid, int x, int y, int size) {
        // A skin is found only when the creator is loaded as a player in the client's level;
        // otherwise the missing-texture sprite is drawn. Each blit scales an 8×8 region of the
        // 64×64 skin up to size pixels.
        Minecraft mc = Minecraft.getInstance();
        ResourceLocation skin = null;
        if (mc.level != null) {
            Player player = mc.level.getPlayerByUUID(uuid);
            if (player instanceof AbstractClientPlayer acp) {
                skin = acp.getSkin().texture();
            }
        }
        if (skin == null) {
            skin = MissingTextureAtlasSprite.getLocation();
        }
        // Лицо: UV-регион [8,8]..[16,16] (стандартный скин 64×64)
        g.blit(skin, x, y, size, size, 8f, 8f, 8, 8, 64, 64);
        // Второй слой (hat)
        g.blit(skin, x, y, size, size, 40f, 8f, 8, 8, 64, 64);
    }

    /** Обрезает строку до нужной длины, добавляя «…» при необходимости. */
    private String trimText(String text, int maxChars) {
        // A null text gives an empty string. A longer text becomes maxChars - 1 characters plus
        // the ellipsis; for example, "abcdefg" with a limit of 5 gives "abcd…".
        if (text == null) return "";
        return text.length() > maxChars
                ? text.substring(0, maxChars - 1) + "…"
                : text;
    }
}
