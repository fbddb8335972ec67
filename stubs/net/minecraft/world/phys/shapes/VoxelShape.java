// Stand-in for Minecraft's VoxelShape: shapes do nothing here.
package net.minecraft.world.phys.shapes;

public class VoxelShape {}
