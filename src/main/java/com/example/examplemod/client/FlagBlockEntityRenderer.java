package com.example.examplemod.client;

import com.example.examplemod.ExampleMod;
import com.example.examplemod.flag.FlagBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

/**
 * Рендерит белый луч вдоль каждого блока флага когда в руке MM Controller.
 * Луч проходит по высоте блока вдоль оси Y, 4 плоскости (2 взаимно
 * перпендикулярные пары) для видимости под любым углом.
 */
public class FlagBlockEntityRenderer implements BlockEntityRenderer<FlagBlockEntity> {

    private static final ResourceLocation WHITE_TEXTURE =
            ResourceLocation.withDefaultNamespace("textures/block/white_concrete.png");

    public FlagBlockEntityRenderer(BlockEntityRendererProvider.Context ctx) {}

    @Override
    public void render(FlagBlockEntity blockEntity, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        Minecraft mc = Minecraft.getInstance();
        boolean holdingController = mc.player != null
                && mc.player.getMainHandItem().getItem() == ExampleMod.MM_CONTROLLER.get();
        if (!holdingController) return;

        final float alpha = 1.0f;

        // Half-width of the beam cross-section in block units
        final float hw = 0.04f;
        // Beam height in block units, starting from the block's bottom
        final float height = 1.0f;

        // Centre of block in local coordinates
        final float cx = 0.5f;
        final float cz = 0.5f;

        VertexConsumer vc = bufferSource.getBuffer(RenderType.beaconBeam(WHITE_TEXTURE, true));
        var m = poseStack.last().pose();

        // Plane A — constant Z axis
        addQuad(vc, m, cx - hw, 0, cz - hw,  cx + hw, height, cz - hw,  0,  1, alpha);
        addQuad(vc, m, cx + hw, 0, cz + hw,  cx - hw, height, cz + hw,  0, -1, alpha);

        // Plane B — constant X axis (perpendicular to Plane A)
        addQuad(vc, m, cx - hw, 0, cz + hw,  cx - hw, height, cz - hw, -1,  0, alpha);
        addQuad(vc, m, cx + hw, 0, cz - hw,  cx + hw, height, cz + hw,  1,  0, alpha);
    }

    private static void addQuad(VertexConsumer vc, Matrix4f m,
                                 float x1, float y1, float z1,
                                 float x2, float y2, float z2,
                                 float nx, float nz, float a) {
        vc.addVertex(m, x1, y1, z1).setColor(1f, 1f, 1f, a).setUv(0, 1).setUv2(240, 240).setNormal(nx, 0, nz);
        vc.addVertex(m, x1, y2, z1).setColor(1f, 1f, 1f, a).setUv(0, 0).setUv2(240, 240).setNormal(nx, 0, nz);
        vc.addVertex(m, x2, y2, z2).setColor(1f, 1f, 1f, a).setUv(1, 0).setUv2(240, 240).setNormal(nx, 0, nz);
        vc.addVertex(m, x2, y1, z2).setColor(1f, 1f, 1f, a).setUv(1, 1).setUv2(240, 240).setNormal(nx, 0, nz);
    }

    @Override
    public boolean shouldRenderOffScreen(FlagBlockEntity blockEntity) {
        return true;
    }

    @Override
    public int getViewDistance() {
        return 256;
    }
}
