// Stand-in for Minecraft's UseOnContext: an item used on a block.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class UseOnContext {
    private final Level level;
    private final Player player;
    private final BlockPos pos;
    private final boolean sneaking;

    public UseOnContext(Level level, Player player, BlockPos pos, boolean sneaking) {
        this.level = level;
        this.player = player;
        this.pos = pos;
        this.sneaking = sneaking;
    }

    public Level getLevel() { return level; }

    public Player getPlayer() { return player; }

    public BlockPos getClickedPos() { return pos; }

    /**
     * Returns the flag given to the constructor, whereas Minecraft asks the player whether
     * secondary use is active.
     */
    public boolean isSecondaryUseActive() { return sneaking; }
}
