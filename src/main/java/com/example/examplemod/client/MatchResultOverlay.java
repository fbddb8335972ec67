/*
 * Shows a centred banner with the match result for a configurable number of seconds. show()
 * records the result, winner name and start time, reads the display length from Config and plays a
 * matching UI sound. onRenderGui then draws a dark strip with a large title and an optional
 * subtitle each frame, fading in and out over FADE_MS, and clears the result once the time is up.
 * The static fields are the only state shared by the two, so a later show() replaces any banner
 * still on screen and restarts its timer.
 */
package com.example.examplemod.client;

import com.example.examplemod.Config;
import com.example.examplemod.ModSounds;
import com.example.examplemod.network.s2c.S2CMatchResultPacket;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

/**
 * Показывает оверлей с результатом матча на несколько секунд.
 * Запускается по {@link S2CMatchResultPacket}, исчезает по таймеру.
 */
@EventBusSubscriber(modid = "examplemod", value = Dist.CLIENT)
public class MatchResultOverlay {

    /**
     * 8 seconds until the first show(), which overwrites it from the config.
     */
    private static long displayMs = 8_000L;
    private static final long FADE_MS = 800L;

    private static S2CMatchResultPacket.Result activeResult = null;
    private static String winnerName = "";
    /**
     * Wall-clock time of the last show(); elapsed time is measured against it.
     */
    private static long shownAt = 0L;

    // ── Приём пакета ─────────────────────────────────────────────────────────

    public static void show(S2CMatchResultPacket pkt) {
        activeResult = pkt.result();
        winnerName   = pkt.winnerName();
        shownAt      = System.currentTimeMillis();
        // Config seconds times 1000L gives a long in milliseconds; 5 seconds gives 5000.
        displayMs    = Config.MATCH_RESULT_DISPLAY_SECONDS.getAsInt() * 1000L;
        playSound(pkt.result());
    }

    private static void playSound(S2CMatchResultPacket.Result result) {
        Minecraft mc = Minecraft.getInstance();
        // The switch covers all three Result values, so every result has a sound.
        SoundEvent sound = switch (result) {
            case VICTORY -> ModSounds.MATCH_VICTORY.get();
            case DEFEAT  -> ModSounds.MATCH_DEFEAT.get();
            case DRAW    -> ModSounds.MATCH_DRAW.get();
        };
        // forUI plays a non-positional sound at volume 1 and pitch 1.
        mc.getSoundManager().play(SimpleSoundInstance.forUI(sound, 1.0F, 1.0F));
    }

    // ── Рендеринг ─────────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        // A null result means no banner is showing.
        if (activeResult == null) return;

        long elapsed = System.currentTimeMillis() - shownAt;
        // Clearing the result once it expires stops later frames from computing elapsed time at
        // all.
        if (elapsed > displayMs) {
            activeResult = null;
            return;
        }

        // Фейдинг: появление за FADE_MS, держим, исчезание за FADE_MS
        float alpha;
        // With displayMs 8000, alpha is 0.5 at 400 ms, 1 in the middle and 0.5 again at 7600 ms;
        // if displayMs is below 2 * FADE_MS the fade-in branch is checked first.
        if (elapsed < FADE_MS) {
            alpha = (float) elapsed / FADE_MS;
        } else if (elapsed > displayMs - FADE_MS) {
            alpha = (float) (displayMs - elapsed) / FADE_MS;
        } else {
            alpha = 1f;
        }
        // Keeps alpha within 0..1 for any elapsed value the branches give.
        alpha = Math.max(0f, Math.min(1f, alpha));

        Minecraft mc = Minecraft.getInstance();
        GuiGraphics g = event.getGuiGraphics();
        int sw = mc.getWindow().getGuiScaledWidth();
        int sh = mc.getWindow().getGuiScaledHeight();

        // RGB only; the alpha byte is OR'd in from the fade when drawing.
        int baseColor = switch (activeResult) {
            case VICTORY -> 0x00FF44;
            case DEFEAT  -> 0xDD2222;
            case DRAW    -> 0x888888;
        };

        String line1 = switch (activeResult) {
            case VICTORY -> "ПОБЕДА!";
            case DEFEAT  -> "ПОРАЖЕНИЕ";
            case DRAW    -> "НИЧЬЯ";
        };

        String line2 = switch (activeResult) {
            // §e is the Minecraft formatting code that turns the rest of the text yellow; an empty
            // winner name leaves line2 empty, and the subtitle is then skipped.
            case VICTORY -> winnerName.isEmpty() ? "" : "Команда §e" + winnerName;
            case DEFEAT  -> winnerName.isEmpty() ? "" : "Победила: " + winnerName;
            case DRAW    -> "Время вышло";
        };

        // A 60-pixel strip is centred vertically across the full screen width.
        int stripH = 60;
        int stripY = sh / 2 - stripH / 2;
        // Background alpha peaks at 0xB0 (176) at full fade.
        int bgAlpha = (int)(alpha * 0xB0);
        g.fill(0, stripY, sw, stripY + stripH, (bgAlpha << 24) | 0x000000);

        // Заголовок
        PoseStack ps = g.pose();
        int colorArgb = (Math.max(4, (int)(alpha * 0xFF)) << 24) | baseColor; // альфу < 4 шрифт рисует непрозрачной
        ps.pushPose();
        // Translate to the title's centre, then scale by 2.5, so the half-width and half-height
        // offsets below are in unscaled font units and still centre the text.
        ps.translate(sw / 2.0, sh / 2.0 - 14, 0);
        ps.scale(2.5f, 2.5f, 1f);
        g.drawString(mc.font, line1,
                -mc.font.width(line1) / 2, -mc.font.lineHeight / 2,
                colorArgb, false);
        ps.popPose();

        // Подпись
        if (!line2.isEmpty()) {
            // The subtitle peaks at alpha 0xC8 and keeps the same floor of 4 as the title.
            int subAlpha = Math.max(4, (int)(alpha * 0xC8));
            g.drawString(mc.font, line2,
                    sw / 2 - mc.font.width(line2) / 2, sh / 2 + 14,
                    (subAlpha << 24) | 0xCCCCCC, false);
        }
    }
}
