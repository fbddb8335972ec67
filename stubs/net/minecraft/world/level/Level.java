// Stand-in for Minecraft's Level: a flat world (solid below y 64, air above) with the blocks and block entities set in it.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Level implements BlockGetter {
    public static final ResourceKey<Level> OVERWORLD = new ResourceKey<>(
            ResourceLocation.withDefaultNamespace("dimension"), ResourceLocation.withDefaultNamespace("overworld"));

    public final boolean isClientSide;
    protected final Map<BlockPos, BlockState> blocks = new HashMap<>();
    protected final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();

    protected Level(boolean isClientSide) { this.isClientSide = isClientSide; }

    public abstract MinecraftServer getServer();

    public abstract List<? extends Player> players();

    public abstract long getGameTime();

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, (pos.getY() < 64 ? Blocks.STONE : Blocks.AIR).defaultBlockState());
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }

    public Map<BlockPos, BlockEntity> blockEntities() { return blockEntities; }

    /** Sets the block; a block with an entity gets a new one, which is then loaded. */
    public void setBlockAndUpdate(BlockPos pos, BlockState state) {
        // Putting the same state again still discards the old block entity and makes a new one
        // here, whereas Minecraft changes nothing when the state is unchanged.
        BlockEntity old = blockEntities.remove(pos);
        if (old != null) old.setRemoved();
        blocks.put(pos, state);
        if (state.getBlock() instanceof EntityBlock eb) addBlockEntity(eb.newBlockEntity(pos, state));
    }

    public void addBlockEntity(BlockEntity be) {
        if (be == null) return;
        be.setLevel(this);
        blockEntities.put(be.getBlockPos(), be);
        be.onLoad();
    }

    public boolean removeBlock(BlockPos pos) {
        setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
        // Gives true even when the block was already air, whereas Minecraft gives false when
        // nothing changed.
        return true;
    }

    public Player getPlayerByUUID(UUID uuid) {
        for (Player p : players()) if (p.getUUID().equals(uuid)) return p;
        return null;
    }
}
