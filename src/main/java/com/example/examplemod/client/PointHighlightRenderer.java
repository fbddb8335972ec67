package com.example.examplemod.client;

import com.example.examplemod.network.s2c.S2CPointHighlightPacket;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

/**
 * Подсвечивает точки лобби и спавна редактируемого матча (ClientPointHighlightState):
 * над каждой точкой — вертикальный столб из линий её цвета.
 */
@EventBusSubscriber(modid = "examplemod", value = Dist.CLIENT)
public class PointHighlightRenderer {

    private static final float PILLAR_HEIGHT = 3f;

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;

        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null || ClientPointHighlightState.isEmpty()) return;

        PoseStack ps = event.getPoseStack();
        Vec3 cam = event.getCamera().getPosition();
        MultiBufferSource.BufferSource bufferSource = mc.renderBuffers().bufferSource();
        VertexConsumer lineConsumer = bufferSource.getBuffer(RenderType.lines());

        ps.pushPose();
        ps.translate(-cam.x, -cam.y, -cam.z);
        Matrix4f mat = ps.last().pose();

        for (S2CPointHighlightPacket.Entry e : ClientPointHighlightState.getEntries()) {
            float x = e.pos().getX() + 0.5f, y = e.pos().getY() + 1f, z = e.pos().getZ() + 0.5f;
            float red = ((e.color() >> 16) & 0xFF) / 255f;
            float green = ((e.color() >> 8) & 0xFF) / 255f;
            float blue = (e.color() & 0xFF) / 255f;
            lineConsumer.addVertex(mat, x, y, z).setColor(red, green, blue, 1f).setNormal(ps.last(), 0f, 1f, 0f);
            lineConsumer.addVertex(mat, x, y + PILLAR_HEIGHT, z).setColor(red, green, blue, 1f).setNormal(ps.last(), 0f, 1f, 0f);
        }

        ps.popPose();
        bufferSource.endBatch(RenderType.lines());
    }
}
