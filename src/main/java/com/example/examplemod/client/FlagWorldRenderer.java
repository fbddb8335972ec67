/*
 * Draws world-space markers after translucent blocks: a horizontal circle of line segments at each
 * flag's radius, for every flag known to ClientFlagState, and a three-block vertical line above
 * every entry in ClientPointHighlightState. All geometry goes into the shared lines() buffer in
 * world coordinates, by shifting the pose stack by the negative camera position. The lines batch
 * is ended at the end of the handler. A circle turns blue and more opaque while any team is
 * capturing its flag.
 */
package com.example.examplemod.client;

import com.example.examplemod.network.s2c.S2CFlagStatesPacket;
import com.example.examplemod.network.s2c.S2CPointHighlightPacket;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

/**
 * Отображает радиус захвата каждого флага окружностью из линий на земле.
 * Использует lines() RenderType.
 * Во время захвата окружность рисуется синим и менее прозрачной.
 */
@EventBusSubscriber(modid = "examplemod", value = Dist.CLIENT)
public class FlagWorldRenderer {

    /**
     * Each of the 48 segments spans 7.5 degrees of the circle.
     */
    private static final int CIRCLE_SEGMENTS = 48;

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // The event fires once per render stage; only this stage draws, so the markers are drawn
        // once per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;

        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) return;

        List<S2CFlagStatesPacket.FlagState> flags = ClientFlagState.getFlags();
        // Both lists are checked, since point highlights can exist with no flags.
        if (flags.isEmpty() && ClientPointHighlightState.isEmpty()) return;

        PoseStack ps = event.getPoseStack();
        Vec3 cam = event.getCamera().getPosition();
        MultiBufferSource.BufferSource bufferSource =
                mc.renderBuffers().bufferSource();

        VertexConsumer lineConsumer = bufferSource.getBuffer(RenderType.lines());

        ps.pushPose();
        // After this shift, world coordinates can be passed straight to addVertex.
        ps.translate(-cam.x, -cam.y, -cam.z);

        for (S2CFlagStatesPacket.FlagState flag : flags) {
            BlockPos pos = flag.pos();
            double cx = pos.getX() + 0.5;
            double cy = pos.getY() + 0.01; // чуть выше пола
            double cz = pos.getZ() + 0.5;
            // Radius in blocks, measured on the horizontal plane around the block centre.
            double r  = flag.radius();

            float red = 1f, green = 1f, blue = 1f, alpha = 0.5f;

            if (flag.capturingTeam().isPresent()) {
                // Идёт захват — синий цвет
                red = 0.1f; green = 0.5f; blue = 1.0f;
                alpha = 0.7f;
            }

            // Рисуем окружность как замкнутую линию из CIRCLE_SEGMENTS отрезков
            double prevX = cx + r;
            // The walk starts at angle 0, point (cx + r, cz); the last step uses angle 2π and ends
            // back on it, closing the circle.
            double prevZ = cz;
            for (int i = 1; i <= CIRCLE_SEGMENTS; i++) {
                double angle = 2 * Math.PI * i / CIRCLE_SEGMENTS;
                double nextX = cx + r * Math.cos(angle);
                double nextZ = cz + r * Math.sin(angle);
                // Для RenderType.lines нормаль — направление отрезка
                float len = (float) Math.hypot(nextX - prevX, nextZ - prevZ);
                // Unit direction of the segment; for r = 4 each segment is about 2 * 4 *
                // sin(3.75°) ≈ 0.52 blocks long.
                float nx = (float) (nextX - prevX) / len, nz = (float) (nextZ - prevZ) / len;

                // The pose does not change inside the loop; it is read again on each pass.
                Matrix4f mat = ps.last().pose();
                lineConsumer
                    .addVertex(mat, (float) prevX, (float) cy, (float) prevZ)
                    .setColor(red, green, blue, alpha)
                    .setNormal(ps.last(), nx, 0f, nz);
                lineConsumer
                    .addVertex(mat, (float) nextX, (float) cy, (float) nextZ)
                    .setColor(red, green, blue, alpha)
                    .setNormal(ps.last(), nx, 0f, nz);

                // The end of this segment becomes the start of the next.
                prevX = nextX;
                prevZ = nextZ;
            }
        }

        // Точки лобби/спавна редактируемого матча — вертикальный столб её цвета
        for (S2CPointHighlightPacket.Entry e : ClientPointHighlightState.getEntries()) {
            // The line starts on top of the block, centred, and rises 3 blocks.
            float x = e.pos().getX() + 0.5f, y = e.pos().getY() + 1f, z = e.pos().getZ() + 0.5f;
            // Only the RGB bytes of the packed colour are used; the line is always drawn fully
            // opaque.
            float r = ((e.color() >> 16) & 0xFF) / 255f, g = ((e.color() >> 8) & 0xFF) / 255f, b = (e.color() & 0xFF) / 255f;
            lineConsumer.addVertex(ps.last().pose(), x, y, z).setColor(r, g, b, 1f).setNormal(ps.last(), 0f, 1f, 0f);
            lineConsumer.addVertex(ps.last().pose(), x, y + 3f, z).setColor(r, g, b, 1f).setNormal(ps.last(), 0f, 1f, 0f);
        }

        // The pose is popped before the batch is ended.
        ps.popPose();
        // Ending the lines batch here draws the queued segments now rather than at a later flush
        // of the shared buffer source.
        bufferSource.endBatch(RenderType.lines());
    }
}
