// Stand-in for Mojang's VertexConsumer: every call is accepted and dropped.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

/**
 * Drops all input; the game's consumer writes vertex data.
 */
public interface VertexConsumer {
    default VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) { return this; }

    default VertexConsumer setColor(float red, float green, float blue, float alpha) { return this; }

    default VertexConsumer setUv(float u, float v) { return this; }

    default VertexConsumer setUv2(int u, int v) { return this; }

    default VertexConsumer setNormal(float x, float y, float z) { return this; }

    default VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) { return this; }
}
