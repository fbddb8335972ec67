package com.example.examplemod.client;

import com.example.examplemod.matchmaking.ActiveMatch;
import com.example.examplemod.network.s2c.S2CFlagStatesPacket;
import com.example.examplemod.network.s2c.S2CMatchScoreboardPacket;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.texture.MissingTextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

/**
 * HUD для очка матча и блока флагов во время ACTIVE.
 *
 * <p><b>Верхняя строка</b>: «score / goal» и головы игроков команд (16×16) по бокам.
 * Формат: «HEADS_ALLY ... SCORE_TEXT ... HEADS_ENEMY».
 * При неизвестном скине — фиолетово-чёрный шахматный паттерн ({@code MissingTexture}).
 *
 * <p><b>Блок флагов</b>: в правом верхнем углу: одна строка на флаг = цветной квадрат + имя.
 * Цвет квадрата берётся из {@link S2CFlagStatesPacket.FlagState#owningTeam()} в сравнении
 * с {@code myTeamId}; если {@code Optional.empty()} — квадрат не рисуется.
 *
 * <p>Рендерится только в фазе {@link ActiveMatch.Phase#ACTIVE}.
 */
@EventBusSubscriber(modid = "examplemod", value = Dist.CLIENT)
public class MatchScoreboardHud {

    /** Размер изображения головы в GUI (пиксели). */
    private static final int HEAD_SIZE = 16;

    /** Шаг между головами по горизонтали. */
    private static final int HEAD_STRIDE = HEAD_SIZE - 5;

    /** Отступ от краёв экрана. */
    private static final int FLAG_MARGIN = 4;

    /** Размер квадратика цвета флага. */
    private static final int FLAG_SQ = 8;

    /** Отступ между квадратиком и текстом. */
    private static final int FLAG_GAP = 2;

    /** Высота одной строки флага. */
    private static final int FLAG_LINE_H = Math.max(9, FLAG_SQ) + FLAG_GAP;

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.options.hideGui) return;

        ActiveMatch.Phase phase = ClientMatchState.getPhase();
        boolean isActive = phase == ActiveMatch.Phase.ACTIVE;

        if (isActive) renderScoreboard(event.getGuiGraphics(), mc);
        if (isActive) renderFlagHud(event.getGuiGraphics(), mc);
    }

    // --- Верхняя строка: очко и головы ---

    private static void renderScoreboard(GuiGraphics g, Minecraft mc) {
        S2CMatchScoreboardPacket.TeamEntry myTeam = ClientMatchScoreboardState.getMyTeam();
        S2CMatchScoreboardPacket.TeamEntry enemyTeam = ClientMatchScoreboardState.getEnemyTeam();

        if (myTeam == null || enemyTeam == null) return;

        int screenW = mc.getWindow().getGuiScaledWidth();
        String scoreText = myTeam.score() + " / " + myTeam.scoreGoal();
        int scoreW = mc.font.width(scoreText);
        int centerX = screenW / 2;
        int topY = 4;
        int headsRightGap = 6;        // зазор между последней головой и текстом очка
        int headsLeftGap = 6;         // зазор между текстом очка и первой головой врагов
        int scorePad = 3;             // outward padding чёрного фона за головами

        int myCount = myTeam.memberUUIDs().size();
        int enemyCount = enemyTeam.memberUUIDs().size();

        // Крайние X-координаты голов для расчёта фона
        int myRight = centerX - scoreW / 2 - headsRightGap;
        int myLeft = myRight - HEAD_SIZE - HEAD_STRIDE * (myCount - 1);
        int enemyLeft = centerX + scoreW / 2 + headsLeftGap;

        // Общий полупрозрачный фон подложки
        int bgX1 = myLeft - scorePad;
        int bgX2 = enemyLeft + HEAD_SIZE + HEAD_STRIDE * (enemyCount - 1) + scorePad;
        int bgY1 = topY - scorePad;
        int bgY2 = topY + HEAD_SIZE + scorePad;
        g.fill(bgX1, bgY1, bgX2, bgY2, 0x88000000);

        // Союзники — рисуем с правого края к центру: первый (i=0) левее всех, последний — ближе к очку.
        // Иксы считаются от myRight, который уже с буфером отделён от очка.
        for (int i = 0; i < myCount; i++) {
            UUID uuid = myTeam.memberUUIDs().get(i);
            int x = myRight - HEAD_SIZE - HEAD_STRIDE * (myCount - 1 - i);
            drawHead(g, mc, uuid, x, topY);
        }

        // Текст очка
        g.drawString(mc.font, scoreText,
                centerX - scoreW / 2,
                topY + HEAD_SIZE / 2 - mc.font.lineHeight / 2,
                0xFFFFFF, true);

        // Враги — рисуем с левого края от центра: первый (i=0) ближе к очку, последний — правее всех.
        // Начальный X уже отделён от очка зазором, остальные смещаются вправо на HEAD_STRIDE.
        for (int i = 0; i < enemyCount; i++) {
            UUID uuid = enemyTeam.memberUUIDs().get(i);
            int x = enemyLeft + HEAD_STRIDE * i;
            drawHead(g, mc, uuid, x, topY);
        }
    }

    /**
     * Рисует голову игрока 16×16.
     * Если скин игрока недоступен — фиолетово-чёрный {@link MissingTextureAtlasSprite}.
     */
    private static void drawHead(GuiGraphics g, Minecraft mc, UUID uuid, int x, int y) {
        ResourceLocation skin = getSkin(mc, uuid);
        // Слой 1: базовое лицо (UV 8,8, 8×8)
        g.blit(skin, x, y, HEAD_SIZE, HEAD_SIZE, 8.0F, 8.0F, 8, 8, 64, 64);
        // Слой 2: шляпа (UV 40,8, 8×8)
        g.blit(skin, x, y, HEAD_SIZE, HEAD_SIZE, 40.0F, 8.0F, 8, 8, 64, 64);
    }

    /**
     * Возвращает ресурс текстуры скина. При неизвестном игроке или отсутствии скина —
     * {@link MissingTextureAtlasSprite#getLocation()} (фиолетово-чёрный паттерн).
     */
    private static ResourceLocation getSkin(Minecraft mc, UUID uuid) {
        if (mc.level != null) {
            Player player = mc.level.getPlayerByUUID(uuid);
            if (player instanceof AbstractClientPlayer acp) {
                return acp.getSkin().texture();
            }
        }
        return MissingTextureAtlasSprite.getLocation();
    }

    // --- Блок флагов ---

    private static void renderFlagHud(GuiGraphics g, Minecraft mc) {
        List<S2CFlagStatesPacket.FlagState> flags = ClientFlagState.getFlags();
        if (flags.isEmpty()) return;

        UUID myTeamId = ClientMatchScoreboardState.getMyTeamId();
        int screenW = mc.getWindow().getGuiScaledWidth();

        int blockH = flags.size() * FLAG_LINE_H - FLAG_GAP + 8; // 4px padding сверху/снизу

        // Ширина блока = квадратик + gap + максимальная ширина названия + padding
        int maxLabelW = 0;
        for (S2CFlagStatesPacket.FlagState flag : flags) {
            maxLabelW = Math.max(maxLabelW, mc.font.width(flag.name()));
        }
        int blockW = FLAG_SQ + FLAG_GAP + maxLabelW + 8;

        int bx = screenW - FLAG_MARGIN - blockW;
        int by = FLAG_MARGIN;

        g.fill(bx, by, bx + blockW, by + blockH, 0x88000000);

        int ix = bx + 4;
        int iy = by + 4;
        for (S2CFlagStatesPacket.FlagState flag : flags) {
            Optional<UUID> owner = flag.owningTeam();
            if (owner.isPresent()) {
                int sqColor = owner.get().equals(myTeamId) ? 0xFF22CC44 : 0xFFDD2222;
                g.fill(ix, iy, ix + FLAG_SQ, iy + FLAG_SQ, sqColor);
            }
            int textY = iy + FLAG_SQ / 2 - mc.font.lineHeight / 2;
            g.drawString(mc.font, flag.name(), ix + FLAG_SQ + FLAG_GAP, textY, 0xFFFFFF, false);
            iy += FLAG_LINE_H;
        }
    }
}
