// Stand-in for Minecraft's Blocks: air and the stone of the flat world.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public final class Blocks {
    public static final Block AIR = new Block(BlockBehaviour.Properties.of().noCollission());
    public static final Block STONE = new Block(BlockBehaviour.Properties.of().strength(1.5F, 6F));

    private Blocks() {}
}
