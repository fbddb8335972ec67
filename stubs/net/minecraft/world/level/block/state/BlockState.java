// Stand-in for Minecraft's BlockState: a block (no properties).
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public class BlockState {
    private final Block block;

    public BlockState(Block block) { this.block = block; }

    public Block getBlock() { return block; }

    /** Solid: a block with collision, not air. */
    public boolean isSolid() { return block != Blocks.AIR && block.properties().hasCollision; }
}
