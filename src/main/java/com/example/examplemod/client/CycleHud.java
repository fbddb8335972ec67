/*
 * Draws a translucent two-line cycle progress box in the bottom-left corner after the GUI renders,
 * reading every value from ClientCycleState on each frame. Nothing is drawn while no cycle is
 * running, when there is no player, or when the GUI is hidden.
 */
package com.example.examplemod.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

/**
 * Шагомер цикла поверх GUI.
 * Рисует в левом нижнем углу: «▶ Цикл: N» и «Шаг X / Y» (+ «⏸ ожидание адм.»).
 */
@EventBusSubscriber(modid = "examplemod", value = Dist.CLIENT)
public class CycleHud {

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        if (!ClientCycleState.isRunning()) return;

        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.options.hideGui) return;

        GuiGraphics g = event.getGuiGraphics();
        int screenH = mc.getWindow().getGuiScaledHeight();

        // The stored step is zero-based, so adding 1 shows it one-based: index 0 of 5 steps reads
        // "Шаг 1 / 5".
        int step   = ClientCycleState.getCurrentStep() + 1;
        int total  = ClientCycleState.getTotalSteps();
        boolean waiting = ClientCycleState.isWaitingAdmin();

        String line1 = "▶ Цикл: " + ClientCycleState.getCycleName();
        // §6 is a formatting code that turns the waiting note gold.
        String line2 = "Шаг " + step + " / " + total + (waiting ? "  §6⏸ ожидание адм." : "");

        int x = 4;
        // Two 10-pixel lines take 20 pixels, so y + 20 ends 2 pixels above the screen bottom.
        int y = screenH - 22;
        int w = Math.max(mc.font.width(line1), mc.font.width(line2)) + 6;
        // w is measured from zero, so the box ends 2 pixels past text that starts at x = 4; alpha
        // 0x88 keeps it see-through.
        g.fill(x - 2, y - 2, w, y + 9 * 2 + 2, 0x88000000);
        g.drawString(mc.font, line1, x, y,          0xAAFFAA, false);
        g.drawString(mc.font, line2, x, y + 10,     0xFFFFAA, false);
    }
}
