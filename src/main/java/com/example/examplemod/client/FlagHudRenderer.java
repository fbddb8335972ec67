/*
 * Draws a row of capture-progress rings for nearby flags near the top centre of the GUI after the
 * HUD is rendered, but only while a player exists, the GUI is shown and the client match phase is
 * ACTIVE. onRenderGui gets the flags in range from ClientFlagState and picks each ring's colour
 * from the owning and capturing teams, compared with the team id from ClientMatchScoreboardState.
 * It splits the smoothed progress across four quarter sectors, each drawn as a grey border, a dark
 * background and a coloured fill by drawAnnulus, then drawDisc covers the middle and the flag name
 * is printed below. Both helpers issue their own immediate draw calls, which is why the
 * GuiGraphics batch is flushed before them.
 */
package com.example.examplemod.client;

import com.example.examplemod.matchmaking.ActiveMatch;
import com.example.examplemod.network.s2c.S2CFlagStatesPacket;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.core.BlockPos;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

import org.joml.Matrix4f;

/**
 * Рисует компактный HUD с прогрессом захвата флагов под скорбордом.
 * Каждый флаг — кольцо из 4 сегментов (N/E/S/W), заполняемое по часовой стрелке.
 * Цвет сегмента: синий = наша команда владеет/захватывает, красный = противник,
 * тёмно-серый = нейтрален.
 * Флаги отображаются только внутри радиуса от игрока.
 */
@EventBusSubscriber(modid = "examplemod", value = Dist.CLIENT)
public class FlagHudRenderer {

    // ── Размеры ───────────────────────────────────────────────────────────────
    private static final int   OUTER_R           = 9;
    /**
     * Ring radii in GUI pixels; the border annulus reaches one pixel past each (4 to 10), and the
     * centre disc uses INNER_R - 1 = 4.
     */
    private static final int   INNER_R           = 5;
    /**
     * Angular steps per arc; drawAnnulus emits SEGMENTS + 1 outer/inner vertex pairs, so 42
     * vertices per call.
     */
    private static final int   SEGMENTS          = 20;
    /**
     * Total gap between neighbouring sectors; half is trimmed from each end of every quarter,
     * leaving 81 degrees of drawable arc per sector.
     */
    private static final float GAP_RAD           = (float) Math.toRadians(9.0);
    /**
     * Together with GAP_BELOW and OUTER_R this fixes the ring centre at y = 23 + 3 + 9 = 35.
     */
    private static final int   SCOREBOARD_BOTTOM = 23;
    private static final int   GAP_BELOW         = 3;
    private static final int   SPACING           = 5;

    // ── Цвета ─────────────────────────────────────────────────────────────────
    private static final int COLOR_MY_TEAM  = 0xFF3399FF;
    /**
     * Colours are packed ARGB, alpha in the top byte.
     */
    private static final int COLOR_ENEMY    = 0xFFFF3333;
    /**
     * Alpha 0xCC makes the background translucent; it is also the fill colour of a neutral flag,
     * so a neutral fill looks the same as an empty sector.
     */
    private static final int COLOR_BG       = 0xCC1A1A1A;
    private static final int COLOR_BORDER   = 0xFF888888;
    private static final int COLOR_CENTER   = 0xFF080808;  // почти чёрный

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // Nothing is drawn when there is no player or the GUI is hidden.
        if (mc.player == null || mc.options.hideGui) return;
        if (ClientMatchState.getPhase() != ActiveMatch.Phase.ACTIVE) return;

        BlockPos playerPos = mc.player.blockPosition();
        // Flags are filtered by ClientFlagState against the player's block position; an empty
        // result skips all drawing, including the flush.
        List<S2CFlagStatesPacket.FlagState> active = ClientFlagState.getFlagsInRange(playerPos);
        if (active.isEmpty()) return;

        GuiGraphics g = event.getGuiGraphics();
        int sw = mc.getWindow().getGuiScaledWidth();
        Font font = mc.font;
        UUID myTeamId = ClientMatchScoreboardState.getMyTeamId();

        // All rings share one centre line.
        int cy = SCOREBOARD_BOTTOM + GAP_BELOW + OUTER_R;
        int ringDiam = OUTER_R * 2;
        // For three flags this is 3 * 18 + 2 * 5 = 64 pixels; the list is never empty here, so the
        // spacing term is never negative.
        int totalW = active.size() * ringDiam + (active.size() - 1) * SPACING;
        // Центрируем ряд колец по горизонтали (cx — центр кольца).
        int startX = sw / 2 - totalW / 2 + OUTER_R;

        // Сбрасываем накопленный batch перед прямой отрисовкой геометрии.
        g.flush();
        // One pose matrix is taken once and reused by every helper call this frame.
        Matrix4f mat = g.pose().last().pose();

        for (int idx = 0; idx < active.size(); idx++) {
            S2CFlagStatesPacket.FlagState flag = active.get(idx);
            // Ring centres step by ringDiam + SPACING = 23 pixels.
            int cx = startX + idx * (ringDiam + SPACING);

            // Treated as a 0..1 value, with each quarter sector covering 0.25 of it.
            float progress = ClientFlagState.getSmoothedProgress(flag.flagId());

            int fillColor;
            // Ownership colours the ring only when nobody is capturing; an active capture shows
            // the capturer's colour instead, and a flag with neither falls back to COLOR_BG.
            if (flag.owningTeam().isPresent() && flag.capturingTeam().isEmpty()) {
                fillColor = flag.owningTeam().get().equals(myTeamId) ? COLOR_MY_TEAM : COLOR_ENEMY;
            } else if (flag.capturingTeam().isPresent()) {
                fillColor = flag.capturingTeam().get().equals(myTeamId) ? COLOR_MY_TEAM : COLOR_ENEMY;
            } else {
                fillColor = COLOR_BG;
            }

            // Drawable arc of one quarter after removing the gap.
            final float quarterArc = (float)(Math.PI / 2) - GAP_RAD;

            for (int s = 0; s < 4; s++) {
                // Sector 0 begins 4.5 degrees clockwise from straight up, because drawAnnulus
                // measures angles from the top.
                float sectorStart = s * (float)(Math.PI / 2) + GAP_RAD / 2;
                float sectorEnd   = sectorStart + quarterArc;

                // s-й сегмент заполняется, когда progress > s * 0.25
                float fillFraction = (progress - s * 0.25f) / 0.25f;
                // With progress 0.6, sectors 0 and 1 clamp to 1, sector 2 gets (0.6 - 0.5) / 0.25
                // = 0.4, and sector 3 is negative and clamps to 0.
                fillFraction = Math.max(0f, Math.min(1f, fillFraction));
                // The fill always grows clockwise from the start of its sector.
                float fillEnd = sectorStart + quarterArc * fillFraction;

                // Граница (серая обводка за сегментом)
                drawAnnulus(mat, cx, cy, INNER_R - 1, OUTER_R + 1, sectorStart, sectorEnd, COLOR_BORDER);
                // Фон (полупрозрачный)
                drawAnnulus(mat, cx, cy, INNER_R, OUTER_R, sectorStart, sectorEnd, COLOR_BG);
                // Заполнение текущим цветом
                if (fillFraction > 0.001f) {
                    // Drawn after the background so it covers it; near-zero fractions are skipped
                    // to avoid drawing a zero-width strip.
                    drawAnnulus(mat, cx, cy, INNER_R, OUTER_R, sectorStart, fillEnd, fillColor);
                }
            }

            // ── Центр ─────────────────────────────────────────────────────────
            drawDisc(mat, cx, cy, INNER_R - 1, COLOR_CENTER);

            // ── Подпись под кольцом ───────────────────────────────────────────
            g.drawCenteredString(font, flag.name(), cx, cy + OUTER_R + 2, 0xFFCCCCCC);
        }
    }

    // ── Геометрические помощники ──────────────────────────────────────────────

    private static void drawAnnulus(Matrix4f mat, int cx, int cy,
                                    int innerR, int outerR,
                                    float startAngle, float endAngle, int color) {
        // Unpack ARGB into 0..1 floats for the vertex colour.
        float a  = ((color >> 24) & 0xFF) / 255f;
        float red = ((color >> 16) & 0xFF) / 255f;
        float grn = ((color >>  8) & 0xFF) / 255f;
        float blu = ( color        & 0xFF) / 255f;

        // Blend state and shader are set on every call and blending is switched off at the end, so
        // each helper leaves blending disabled.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(GameRenderer::getPositionColorShader);

        // A fresh buffer is begun and drawn per call, so every annulus is its own draw call.
        BufferBuilder buf = Tesselator.getInstance()
                .begin(VertexFormat.Mode.TRIANGLE_STRIP, DefaultVertexFormat.POSITION_COLOR);

        // When endAngle equals startAngle the step is zero and every vertex pair falls on the same
        // spot.
        float step = (endAngle - startAngle) / SEGMENTS;
        for (int i = 0; i <= SEGMENTS; i++) {
            float angle = startAngle + step * i;
            float sin = (float) Math.sin(angle);
            float cos = (float) Math.cos(angle);
            // Outer and inner vertices alternate so the triangle strip forms quads along the arc;
            // y subtracts the cosine because GUI y grows downward, so rising angles run clockwise
            // from the top.
            buf.addVertex(mat, cx + outerR * sin, cy - outerR * cos, 0).setColor(red, grn, blu, a);
            buf.addVertex(mat, cx + innerR * sin, cy - innerR * cos, 0).setColor(red, grn, blu, a);
        }

        // Draws immediately with the shader set above.
        BufferUploader.drawWithShader(buf.buildOrThrow());
        RenderSystem.disableBlend();
    }

    /**
     * Filled circle made as a triangle fan around the centre point.
     */
    private static void drawDisc(Matrix4f mat, int cx, int cy, int r, int color) {
        float a  = ((color >> 24) & 0xFF) / 255f;
        float red = ((color >> 16) & 0xFF) / 255f;
        float grn = ((color >>  8) & 0xFF) / 255f;
        float blu = ( color        & 0xFF) / 255f;

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(GameRenderer::getPositionColorShader);

        BufferBuilder buf = Tesselator.getInstance()
                .begin(VertexFormat.Mode.TRIANGLE_FAN, DefaultVertexFormat.POSITION_COLOR);

        // The fan's first vertex is the centre shared by all its triangles.
        buf.addVertex(mat, cx, cy, 0).setColor(red, grn, blu, a);
        int ds = 24;
        // The loop includes ds, so the last rim vertex repeats the first and closes the disc.
        for (int i = 0; i <= ds; i++) {
            float angle = (float)(2 * Math.PI * i / ds);
            buf.addVertex(mat, cx + r * (float) Math.sin(angle), cy - r * (float) Math.cos(angle), 0)
               .setColor(red, grn, blu, a);
        }

        BufferUploader.drawWithShader(buf.buildOrThrow());
        RenderSystem.disableBlend();
    }
}
