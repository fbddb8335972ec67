/*
 * Shows a client-side panel for naming a block position and marking it as a lobby or a spawn
 * point, then sends the choice to the server. init places every widget relative to a centred
 * 240x120 panel, and render draws the frame, the name field area and the type highlight from
 * selectedType. save runs from the confirm button or the Enter keys, and only sends a C2SSavePoint
 * packet for a non-blank name.
 */
package com.example.examplemod.client.gui;

import com.example.examplemod.matchmaking.PointType;
import com.example.examplemod.network.c2s.C2SSavePoint;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * GUI установки точки.
 *
 * Показывает: название, тип (Лобби/Спавн), координаты, кнопку «Подтвердить».
 */
public class PointSetupScreen extends Screen {

    private static final int W = 240;
    private static final int H = 120;

    private static final int COLOR_BG     = 0xFF1A1A1A;
    private static final int COLOR_BORDER = 0xFFFFFFFF;
    private static final int COLOR_WHITE  = 0xFFFFFFFF;
    private static final int COLOR_GRAY   = 0xFF888888;
    private static final int COLOR_ORANGE = 0xFFFF8800;
    private static final int COLOR_GREEN  = 0xFF22CC44;
    private static final int COLOR_SEL    = 0xFF334455;

    private final BlockPos pos;
    private PointType selectedType = PointType.LOBBY;
    private EditBox nameBox;

    /**
     * Top-left corner of the panel, set by init, which render needs to have run first; e.g. a
     * 480x270 screen gives lx = 120, ty = 75.
     */
    private int lx, ty;

    public PointSetupScreen(BlockPos pos) {
        super(Component.literal("Установка точки"));
        this.pos = pos;
    }

    @Override
    protected void init() {
        lx = (width  - W) / 2;
        ty = (height - H) / 2;

        nameBox = new EditBox(font, lx + 10, ty + 24, W - 20, 18, Component.literal(""));
        nameBox.setMaxLength(32);
        nameBox.setHint(Component.literal("Название точки..."));
        nameBox.setBordered(false);
        nameBox.setTextColor(COLOR_WHITE);
        addRenderableWidget(nameBox);

        // Кнопки типа
        addRenderableWidget(Button.builder(Component.literal("Лобби"), b -> selectedType = PointType.LOBBY)
            .bounds(lx + 10,  ty + 54, 80, 18).build());
        addRenderableWidget(Button.builder(Component.literal("Спавн"), b -> selectedType = PointType.SPAWN)
            .bounds(lx + 96,  ty + 54, 80, 18).build());

        // Подтвердить
        addRenderableWidget(Button.builder(Component.literal("Подтвердить"), b -> save())
            .bounds(lx + W/2 - 55, ty + H - 26, 110, 18).build());

        // Gives the name box focus so typing reaches it without a click.
        setInitialFocus(nameBox);
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float delta) {
        g.fill(lx, ty, lx + W, ty + H, COLOR_BG);
        g.renderOutline(lx, ty, W, H, COLOR_BORDER);

        g.drawString(font, "Установка точки: " + pos.getX() + " " + pos.getY() + " " + pos.getZ(),
            lx + 8, ty + 8, COLOR_GRAY, false);

        // Зона поля
        g.fill(lx + 8, ty + 22, lx + W - 8, ty + 44, 0xFF0D0D0D);
        g.renderOutline(lx + 8, ty + 22, W - 16, 22, COLOR_GRAY);

        // Кнопки типа — подсветка
        int lobbyX = lx + 10, spawnX = lx + 96, btnY = ty + 54;
        // Each frame is one pixel larger than its 80x18 button on every side and is drawn before
        // super.render, so only a 1px coloured border stays visible around the button.
        g.fill(lobbyX - 1, btnY - 1, lobbyX + 81, btnY + 19,
            selectedType == PointType.LOBBY ? COLOR_GREEN : COLOR_GRAY);
        g.fill(spawnX - 1, btnY - 1, spawnX + 81, btnY + 19,
            selectedType == PointType.SPAWN ? COLOR_ORANGE : COLOR_GRAY);

        g.drawString(font, "Координаты: " + pos.getX() + ", " + pos.getY() + ", " + pos.getZ(),
            lx + 10, ty + 78, COLOR_GRAY, false);

        // Called last so the widgets are drawn on top of the panel fill.
        super.render(g, mx, my, delta);
    }

    private void save() {
        String name = nameBox.getValue().trim();
        // A blank or whitespace-only name sends nothing and leaves the screen open.
        if (name.isEmpty()) return;

        // The type is sent as its enum ordinal, so the receiving side must decode it with the same
        // PointType constant order.
        PacketDistributor.sendToServer(
            new C2SSavePoint(pos, name, selectedType.ordinal())
        );
        onClose();
    }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        // GLFW key codes for Enter and keypad Enter.
        if (key == 257 || key == 335) { save(); return true; }
        return super.keyPressed(key, scan, mods);
    }

    /**
     * Left empty so the default screen background is not drawn behind the panel.
     */
    @Override public void renderBackground(GuiGraphics g, int mx, int my, float d) {}
    @Override public boolean isPauseScreen() { return false; }
}
