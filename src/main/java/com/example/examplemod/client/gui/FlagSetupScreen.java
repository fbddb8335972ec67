/*
 * Client form for configuring a flag at a position the server supplied in an S2COpenFlagGui
 * packet: name, radius, capture time, one of four flag types and two resource values. The packet
 * both fills every field and supplies the position sent back, so the screen keeps it for its whole
 * life. init creates all widgets once, including the two resource boxes. Each frame, render
 * highlights the chosen type's button and shows or hides the resource boxes by selectedType. save,
 * reached from the confirm button or Enter, parses and clamps the inputs, sends a C2SSetupFlag to
 * the server and closes.
 */
package com.example.examplemod.client.gui;

import com.example.examplemod.flag.FlagType;
import com.example.examplemod.network.c2s.C2SSetupFlag;
import com.example.examplemod.network.s2c.S2COpenFlagGui;

import java.util.Optional;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * GUI настройки флага.
 */
public class FlagSetupScreen extends Screen {

    private static final int W = 300;
    private static final int H = 220;
    private static final int COLOR_BG       = 0xFF1A1A1A;
    private static final int COLOR_BORDER   = 0xFFFFFFFF;
    private static final int COLOR_WHITE    = 0xFFFFFFFF;
    private static final int COLOR_GRAY     = 0xFF888888;
    private static final int COLOR_SEL      = 0xFF3366AA;
    private static final int COLOR_UNSEL    = 0xFF444444;
    private static final int COLOR_TEAM_SEL = 0xFF44AA44;

    private final S2COpenFlagGui pkt;

    private EditBox nameBox;
    private EditBox radiusBox;
    private EditBox captureTicksBox;   // тики захвата
    private EditBox resourceBonusBox;  // только RESOURCE_POINT
    private EditBox resourcePassiveRateBox; // только RESOURCE_POINT

    /**
     * Starts from the packet's type ordinal and changes only through the four type buttons; render
     * and save both read it.
     */
    private FlagType selectedType;

    /**
     * Panel origin computed in init and reused by render so drawing matches widget positions.
     */
    private int lx, ty;

    public FlagSetupScreen(S2COpenFlagGui pkt) {
        super(Component.literal("Настройка флага"));
        this.pkt = pkt;
        // Ordinals outside the enum, e.g. -1 or values().length, fall back to CAPTURE_HOLD instead
        // of throwing.
        this.selectedType = (pkt.typeOrdinal() >= 0 && pkt.typeOrdinal() < FlagType.values().length)
                ? FlagType.values()[pkt.typeOrdinal()]
                : FlagType.CAPTURE_HOLD;
    }

    @Override
    protected void init() {
        lx = (width - W) / 2;
        ty = (height - H) / 2;

        // ── Название флага ────────────────────────────────────────────────
        nameBox = new EditBox(font, lx + 10, ty + 24, W - 20, 18, Component.empty());
        nameBox.setMaxLength(32);
        nameBox.setHint(Component.literal("Название флага..."));
        nameBox.setBordered(false);
        nameBox.setTextColor(COLOR_WHITE);
        nameBox.setValue(pkt.name());
        addRenderableWidget(nameBox);

        // ── Строка полей: радиус + захват ─────────────────────────────────
        radiusBox = new EditBox(font, lx + 10, ty + 56, 55, 18, Component.empty());
        // Three characters bound the typed input, but save still clamps to 1..64, so "999" sends
        // 64 and "-5" sends 1.
        radiusBox.setMaxLength(3);
        radiusBox.setBordered(false);
        radiusBox.setTextColor(COLOR_WHITE);
        radiusBox.setValue(String.valueOf(pkt.radius()));
        addRenderableWidget(radiusBox);

        captureTicksBox = new EditBox(font, lx + 155, ty + 56, 70, 18, Component.empty());
        captureTicksBox.setMaxLength(6);
        captureTicksBox.setBordered(false);
        captureTicksBox.setTextColor(COLOR_WHITE);
        captureTicksBox.setValue(String.valueOf(pkt.params().captureTimeTicks()));
        addRenderableWidget(captureTicksBox);

        // ── 4 кнопки в 2 колонки × 2 строки ──────────────────────────────
        // Кнопки остаются на месте при любом выборе типа
        int btnW = 135;
        // Two columns of 135-wide buttons: left at lx+10, right at lx+20+135 = lx+155, whose right
        // edge at lx+290 leaves the same 10-pixel margin as the left. render draws its highlight
        // frames from these same numbers, so the two must change together.
        int btnY1 = ty + 82;      // первая строка
        int btnY2 = ty + 82 + 22; // вторая строка

        addRenderableWidget(Button.builder(Component.literal(FlagType.CAPTURE_HOLD.displayName()), b -> {
            selectedType = FlagType.CAPTURE_HOLD;
            rebuildConditionalWidgets();
        }).bounds(lx + 10, btnY1, btnW, 18).build());

        addRenderableWidget(Button.builder(Component.literal(FlagType.CAPTURE_WIN.displayName()), b -> {
            selectedType = FlagType.CAPTURE_WIN;
            rebuildConditionalWidgets();
        }).bounds(lx + 20 + btnW, btnY1, btnW, 18).build());

        addRenderableWidget(Button.builder(Component.literal(FlagType.SPAWN_POINT.displayName()), b -> {
            selectedType = FlagType.SPAWN_POINT;
            rebuildConditionalWidgets();
        }).bounds(lx + 10, btnY2, btnW, 18).build());

        addRenderableWidget(Button.builder(Component.literal(FlagType.RESOURCE_POINT.displayName()), b -> {
            selectedType = FlagType.RESOURCE_POINT;
            rebuildConditionalWidgets();
        }).bounds(lx + 20 + btnW, btnY2, btnW, 18).build());

        // ── Поля ресурсной точки (всегда созданы, управляем visibility) ───
        int belowButtonsY = ty + 132;  // Y под кнопками
        // Created whatever the type, so render only has to flip visible; the y given here is
        // overwritten each frame in render.
        resourceBonusBox = new EditBox(font, lx + 10, belowButtonsY, 80, 18, Component.empty());
        resourceBonusBox.setMaxLength(6);
        resourceBonusBox.setBordered(false);
        resourceBonusBox.setTextColor(COLOR_WHITE);
        resourceBonusBox.setValue(String.valueOf(pkt.params().resourceBonus()));
        addRenderableWidget(resourceBonusBox);

        resourcePassiveRateBox = new EditBox(font, lx + 155, belowButtonsY, 80, 18, Component.empty());
        resourcePassiveRateBox.setMaxLength(6);
        resourcePassiveRateBox.setBordered(false);
        resourcePassiveRateBox.setTextColor(COLOR_WHITE);
        resourcePassiveRateBox.setValue(String.valueOf(pkt.params().resourcePassiveRate()));
        addRenderableWidget(resourcePassiveRateBox);

        // ── Подтвердить ───────────────────────────────────────────────────
        addRenderableWidget(Button.builder(Component.literal("Подтвердить"),
                        b -> save())
                .bounds(lx + W / 2 - 55, ty + H - 26, 110, 18).build());

        setInitialFocus(nameBox);
    }

    /**
     * Вызывается при смене типа. Поля ресурсной точки создаются в init() и управляются
     * через visibility в render() — пересоздание здесь не нужно.
     */
    private void rebuildConditionalWidgets() {
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTicks) {
        // Фон
        g.fill(lx, ty, lx + W, ty + H, COLOR_BG);
        g.renderOutline(lx, ty, W, H, COLOR_BORDER);

        // Координаты флага
        g.drawString(font, "Флаг: " + pkt.pos().getX() + " " + pkt.pos().getY() + " " + pkt.pos().getZ(),
                lx + 8, ty + 8, COLOR_GRAY, false);

        // Фон поля названия
        g.fill(lx + 8, ty + 22, lx + W - 8, ty + 44, 0xFF0D0D0D);
        g.renderOutline(lx + 8, ty + 22, W - 16, 22, COLOR_GRAY);

        // Метки над полями
        g.drawString(font, "Радиус:", lx + 10, ty + 46, COLOR_GRAY, false);
        g.fill(lx + 8, ty + 54, lx + 8 + 61, ty + 76, 0xFF0D0D0D);
        g.renderOutline(lx + 8, ty + 54, 61, 22, COLOR_GRAY);

        g.drawString(font, "Захват (тики):", lx + 80, ty + 46, COLOR_GRAY, false);
        g.fill(lx + 153, ty + 54, lx + 153 + 76, ty + 76, 0xFF0D0D0D);
        g.renderOutline(lx + 153, ty + 54, 76, 22, COLOR_GRAY);

        // Рамки кнопок (2 строки)
        int btnW = 135;
        int btnY1 = ty + 82;
        int btnY2 = ty + 82 + 22;
        // Each frame is one pixel larger than its button on every side (x from lx+9 to lx+146, y
        // from btnY1-1 to btnY1+19 around an 18-high button), so the blue or gray shows as a
        // border. It is drawn before super.render so the button covers the middle.
        g.fill(lx + 9, btnY1 - 1, lx + 11 + btnW, btnY1 + 19,
                selectedType == FlagType.CAPTURE_HOLD ? COLOR_SEL : COLOR_UNSEL);
        g.fill(lx + 19 + btnW, btnY1 - 1, lx + 21 + btnW * 2, btnY1 + 19,
                selectedType == FlagType.CAPTURE_WIN ? COLOR_SEL : COLOR_UNSEL);
        g.fill(lx + 9, btnY2 - 1, lx + 11 + btnW, btnY2 + 19,
                selectedType == FlagType.SPAWN_POINT ? COLOR_SEL : COLOR_UNSEL);
        g.fill(lx + 19 + btnW, btnY2 - 1, lx + 21 + btnW * 2, btnY2 + 19,
                selectedType == FlagType.RESOURCE_POINT ? COLOR_SEL : COLOR_UNSEL);

        // Управляем видимостью полей ресурсной точки
        int belowButtonsY = ty + 126;
        if (selectedType == FlagType.RESOURCE_POINT) {
            // Всегда актуальный y от текущего ty
            resourceBonusBox.setY(belowButtonsY + 12);
            resourceBonusBox.visible = true;
            resourcePassiveRateBox.setY(belowButtonsY + 12);
            resourcePassiveRateBox.visible = true;

            g.drawString(font, "Бонус:", lx + 10, belowButtonsY, COLOR_GRAY, false);
            g.fill(lx + 8, belowButtonsY + 10, lx + 8 + 86, belowButtonsY + 32, 0xFF0D0D0D);
            g.renderOutline(lx + 8, belowButtonsY + 10, 86, 22, COLOR_GRAY);

            g.drawString(font, "Пассив:", lx + 155, belowButtonsY, COLOR_GRAY, false);
            g.fill(lx + 153, belowButtonsY + 10, lx + 153 + 84, belowButtonsY + 32, 0xFF0D0D0D);
            g.renderOutline(lx + 153, belowButtonsY + 10, 84, 22, COLOR_GRAY);
        } else {
            // Hidden boxes are neither drawn nor clickable but keep their text, so switching back
            // to RESOURCE_POINT restores what was typed.
            resourceBonusBox.visible = false;
            resourcePassiveRateBox.visible = false;
        }

        super.render(g, mouseX, mouseY, partialTicks);
    }

    @Override
    public boolean mouseClicked(double mx, double my, int btn) {
        return super.mouseClicked(mx, my, btn);
    }

    private void save() {
        String name = nameBox.getValue().trim();
        // An empty name or a non-numeric radius aborts silently, leaving the form open with no
        // message; the other fields fall back to defaults instead.
        if (name.isEmpty()) return;

        int radius;
        try { radius = Math.max(1, Math.min(64, Integer.parseInt(radiusBox.getValue().trim()))); }
        catch (NumberFormatException e) { return; }

        int captureTicks;
        // Anything below 20 is raised to 20, e.g. "5" sends 20; text that does not parse sends
        // 100.
        try { captureTicks = Math.max(20, Integer.parseInt(captureTicksBox.getValue().trim())); }
        catch (NumberFormatException e) { captureTicks = 100; }

        int resourceBonus = 0;
        int resourcePassiveRate = 0;
        // For other types both values stay 0 whatever the boxes contain. For RESOURCE_POINT,
        // negatives clamp to 0 and text that does not parse leaves 0.
        if (selectedType == FlagType.RESOURCE_POINT) {
            try { resourceBonus = Math.max(0, Integer.parseInt(resourceBonusBox.getValue().trim())); }
            catch (NumberFormatException ignored) {}
            try { resourcePassiveRate = Math.max(0, Integer.parseInt(resourcePassiveRateBox.getValue().trim())); }
            catch (NumberFormatException ignored) {}
        }

        var setup = new C2SSetupFlag.FlagSetup(
                name, radius, selectedType.ordinal(), captureTicks);
        PacketDistributor.sendToServer(
                new C2SSetupFlag(pkt.pos(), setup, Optional.empty(), resourceBonus, resourcePassiveRate));
        // Reached only after the packet is sent, so failed checks keep the form open.
        onClose();
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // 257 and 335 are GLFW's Enter and keypad Enter. Returning true even when save aborts
        // stops the key from also reaching the focused text box.
        if (keyCode == 257 || keyCode == 335) { save(); return true; } // Enter
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    /**
     * Returning false keeps a singleplayer world running while the form is open.
     */
    @Override
    public boolean isPauseScreen() { return false; }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float delta) {}
}
