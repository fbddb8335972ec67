// Stand-in for Minecraft's BaseEntityBlock: a block with a block entity, with the hooks FlagBlock overrides.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import java.util.function.Function;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BaseEntityBlock extends Block implements EntityBlock {
    protected BaseEntityBlock(Properties properties) { super(properties); }

    /**
     * Ignores the factory, whereas Minecraft's simpleCodec builds a codec that calls it with the
     * decoded properties.
     */
    protected static <B extends Block> MapCodec<B> simpleCodec(Function<Properties, B> factory) { return new MapCodec<>(); }

    protected abstract MapCodec<? extends BaseEntityBlock> codec();

    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) { return new VoxelShape(); }

    public VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) { return new VoxelShape(); }

    public RenderShape getRenderShape(BlockState state) { return RenderShape.MODEL; }
}
