// Stand-in for Mojang's BufferBuilder: takes vertices and builds an empty mesh.
package com.mojang.blaze3d.vertex;

public class BufferBuilder implements VertexConsumer {
    public MeshData buildOrThrow() { return new MeshData(); }
}
