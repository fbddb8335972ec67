// Stand-in for Minecraft's BlockEntityType: makes a block entity for its block; known by its registry id for saving.
package net.minecraft.world.level.block.entity;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntityType<T extends BlockEntity> {
    private static final Map<String, BlockEntityType<?>> BY_ID = new HashMap<>();

    private final BlockEntitySupplier<? extends T> factory;
    private final Block[] validBlocks;
    private String id;

    private BlockEntityType(BlockEntitySupplier<? extends T> factory, Block[] validBlocks) {
        this.factory = factory;
        this.validBlocks = validBlocks;
    }

    public T create(BlockPos pos, BlockState state) { return factory.create(pos, state); }

    public Block validBlock() { return validBlocks[0]; }

    public String id() { return id; }

    /** Called when the registry names the type. */
    public void setId(String id) {
        this.id = id;
        BY_ID.put(id, this);
    }

    /**
     * Finds only types named through setId; Minecraft looks block entity types up in its block
     * entity type registry instead.
     */
    public static BlockEntityType<?> byId(String id) { return BY_ID.get(id); }

    public interface BlockEntitySupplier<T extends BlockEntity> {
        T create(BlockPos pos, BlockState state);
    }

    public static final class Builder<T extends BlockEntity> {
        private final BlockEntitySupplier<? extends T> factory;
        private final Block[] validBlocks;

        private Builder(BlockEntitySupplier<? extends T> factory, Block[] validBlocks) {
            this.factory = factory;
            this.validBlocks = validBlocks;
        }

        public static <T extends BlockEntity> Builder<T> of(BlockEntitySupplier<? extends T> factory, Block... validBlocks) {
            return new Builder<>(factory, validBlocks);
        }

        /**
         * The argument is ignored here, while Minecraft keeps it in the type it builds.
         */
        public BlockEntityType<T> build(Object dataFixerType) { return new BlockEntityType<>(factory, validBlocks); }
    }
}
