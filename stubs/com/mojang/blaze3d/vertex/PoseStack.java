// Stand-in for Mojang's PoseStack: one identity pose; pushing, moving and scaling do nothing.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

public class PoseStack {
    private final Pose pose = new Pose();

    public void pushPose() {}

    public void popPose() {}

    public void translate(double x, double y, double z) {}

    public void scale(float x, float y, float z) {}

    public Pose last() { return pose; }

    public static final class Pose {
        private final Matrix4f matrix = new Matrix4f();

        public Matrix4f pose() { return matrix; }
    }
}
