// Stand-in for Mojang's BufferUploader: drawing a mesh does nothing.
package com.mojang.blaze3d.vertex;

public class BufferUploader {
    public static void drawWithShader(MeshData mesh) {}
}
