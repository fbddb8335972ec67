/*
 * Shows a panel where the player types a team name and an optional description, then sends them to
 * the server as a create-team packet. init builds two text boxes and two buttons centred in a
 * 250×160 panel. render recomputes the same origin each frame, draws the panel and labels, then
 * lets the widgets paint over it. The create button checks the trimmed name locally and stores any
 * problem in errorMessage, which render shows until the next attempt. On success it sends the
 * packet and closes all screens, while the back button returns to the screen passed in.
 */
package com.example.examplemod.client.gui;

import com.example.examplemod.network.c2s.C2SCreateTeamPacket;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

public class CreateTeamScreen extends Screen {

    private static final int    W           = 250;
    private static final int    H           = 160;
    private static final int    COLOR_BG    = 0xE0101010;
    private static final int    COLOR_WHITE = 0xFFFFFFFF;
    private static final int    COLOR_ORANGE= 0xFFFF8800;
    private static final int    COLOR_GREEN = 0xFF22CC44;
    private static final int    COLOR_PINK  = 0xFFFF88BB;
    private static final int    COLOR_GRAY  = 0xFF888888;
    private static final int    COLOR_ERROR = 0xFFFF4444;

    /**
     * Screen shown again by the back button; a successful create does not come back here.
     */
    private final Screen parent;

    private EditBox nameField;
    private EditBox descField;
    private String  errorMessage = "";

    public CreateTeamScreen(Screen parent) {
        super(Component.literal("Создать команду"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // Origin that centres the W×H panel, e.g. a 450-wide window gives lx = (450 - 250) / 2 =
        // 100. render recomputes it the same way so the drawn frame and the widgets line up.
        int lx = (this.width - W) / 2;
        int ty = (this.height - H) / 2;

        // Поле названия
        nameField = new EditBox(this.font, lx + 20, ty + 40, W - 40, 20, Component.literal("Название"));
        nameField.setMaxLength(32);
        nameField.setHint(Component.literal("Название команды"));
        addRenderableWidget(nameField);

        // Поле описания
        descField = new EditBox(this.font, lx + 20, ty + 78, W - 40, 20, Component.literal("Описание"));
        descField.setMaxLength(64);
        descField.setHint(Component.literal("Краткое описание"));
        addRenderableWidget(descField);

        // Кнопка "Создать" (центр, большая)
        addRenderableWidget(Button.builder(Component.literal("создать"), btn -> onCreateClicked())
                .bounds(lx + 125 - 55, ty + 116, 110, 22).build());

        // Кнопка "← назад"
        addRenderableWidget(Button.builder(Component.literal("← назад"), btn -> {
                    assert this.minecraft != null;
                    minecraft.setScreen(parent);
                })
                .bounds(lx + 8, ty + H - 26, 60, 18).build());

        setInitialFocus(nameField);
    }

    private void onCreateClicked() {
        String name = nameField.getValue().trim();
        String desc = descField.getValue().trim();

        // Both checks use the trimmed name, so "  ab  " is rejected as too short, while the
        // description may be empty. The message stays until a later click replaces it or the
        // packet is sent.
        if (name.isEmpty()) {
            errorMessage = "Введите название команды";
            return;
        }
        if (name.length() < 3) {
            errorMessage = "Название слишком короткое (мин. 3)";
            return;
        }

        PacketDistributor.sendToServer(new C2SCreateTeamPacket(name, desc));
        assert this.minecraft != null;
        // Closing to null rather than to parent leaves the menu chain entirely once the packet is
        // sent.
        minecraft.setScreen(null);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float delta) {
        int lx = (this.width - W) / 2;
        int ty = (this.height - H) / 2;

        g.fill(lx, ty, lx + W, ty + H, 0xFF1A1A1A);
        g.renderOutline(lx, ty, W, H, COLOR_WHITE);

        // Заголовок
        g.drawCenteredString(this.font, "Создать команду", lx + W / 2, ty + 10, COLOR_WHITE);

        // Метки
        g.drawString(this.font, "Название", lx + 20, ty + 28, COLOR_ORANGE, false);
        g.drawString(this.font, "Описание", lx + 20, ty + 66, COLOR_GREEN, false);

        // Ошибка (между описанием и кнопкой «создать»)
        if (!errorMessage.isEmpty()) {
            g.drawCenteredString(this.font, errorMessage, lx + W / 2, ty + 104, COLOR_ERROR);
        }

        // Called last so the text boxes and buttons paint on top of the panel fill and labels.
        super.render(g, mouseX, mouseY, delta);
    }

    @Override
    public boolean isPauseScreen() { return false; }

    /**
     * Empty override keeps the world visible behind the panel instead of the default background.
     */
    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float delta) {}
}
