package com.example.examplemod.client;

import com.example.examplemod.Config;
import com.example.examplemod.matchmaking.ActiveMatch;
import com.example.examplemod.network.s2c.S2CMatchScoreboardPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

/**
 * Лёгкий таймер для HUD матча, расположенный левее таблицы очков.
 * В LOBBY — обратный отсчёт перед стартом (цифры по центру).
 * В остальных фазах — таймер в формате m:ss, с предупреждением по цвету.
 */
@EventBusSubscriber(modid = "examplemod", value = Dist.CLIENT)
public class MatchTimerHud {

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        if (!ClientMatchState.isActive()) return;
        Minecraft mc = Minecraft.getInstance();
        GuiGraphics g = event.getGuiGraphics();
        int sw = mc.getWindow().getGuiScaledWidth();

        var phase = ClientMatchState.getPhase();
        final int secs = ClientMatchState.getRemainingSeconds();

        if (phase == ActiveMatch.Phase.LOBBY) {
            // Обратный отсчёт перед началом
            String text = String.valueOf(secs);
            int pad = 5;
            int textW = mc.font.width(text);
            int bx = sw / 2 - textW / 2 - pad;
            int by = 6;
            int bw = textW + pad * 2;
            int bh = mc.font.lineHeight + pad * 2;
            g.fill(bx, by, bx + bw, by + bh, 0xFF000000);
            g.renderOutline(bx, by, bw, bh, 0xFF222222);
            g.drawString(mc.font, text, sw / 2 - textW / 2, by + pad, 0xFFFFFFFF, false);
            return;
        }

        // Формат m:ss
        int m = secs / 60;
        int s = secs % 60;
        String text = String.format("%d:%02d", m, s);

        // Цвет предупреждения: красный в последние WARN_RED_SECONDS секунд
        int warnRed = Config.HUD_TIMER_WARN_RED_SECONDS.getAsInt();
        int warnOrange = Config.HUD_TIMER_WARN_ORANGE_SECONDS.getAsInt();
        int color;
        if (secs <= warnRed) {
            color = 0xFFDD2222; // красный
        } else if (secs <= warnOrange) {
            color = 0xFFFFAA00; // оранжевый
        } else {
            color = 0xFFFFFFFF; // белый
        }

        // Позиция: левее левого края фона таблицы очков
        final int HEAD_SIZE = 16;
        final int HEAD_STRIDE = HEAD_SIZE - 5;
        final int SCORE_PAD = 3;
        final int topY = 4;
        int scoreboardLeft = sw / 2;
        S2CMatchScoreboardPacket.TeamEntry myTeam = ClientMatchScoreboardState.getMyTeam();
        if (myTeam != null && !myTeam.memberUUIDs().isEmpty()) {
            String scoreText = myTeam.score() + " / " + myTeam.scoreGoal();
            int scoreW = mc.font.width(scoreText);
            int centerX = sw / 2;
            int headsRightGap = 6;
            int myRight = centerX - scoreW / 2 - headsRightGap;
            int myCount = myTeam.memberUUIDs().size();
            int myLeft = myRight - HEAD_SIZE - HEAD_STRIDE * (myCount - 1);
            scoreboardLeft = myLeft - SCORE_PAD;
        }
        // Зазор между таймером и фоном таблицы очков
        final int bufferX = 5;

        // Таймер может быть многозначным (m:ss), поэтому ширина зависит от текста.
        int pad = 4;
        int textW = mc.font.width(text);
        int bw = textW + pad * 2;
        int bh = 22;
        int by = topY - SCORE_PAD;
        int bx = scoreboardLeft - bufferX - bw;

        g.fill(bx, by, bx + bw, by + bh, 0xCC000000);
        g.renderOutline(bx, by, bw, bh, 0xFF333333);
        g.drawString(mc.font, text, bx + pad, by + bh / 2 - mc.font.lineHeight / 2, color, true);
    }
}
