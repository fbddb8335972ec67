// Stand-in for Minecraft's Shapes: shapes do nothing here.
package net.minecraft.world.phys.shapes;

public final class Shapes {
    public static VoxelShape empty() { return new VoxelShape(); }

    private Shapes() {}
}
