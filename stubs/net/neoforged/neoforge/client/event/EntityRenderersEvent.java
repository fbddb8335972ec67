// Stand-in for NeoForge's EntityRenderersEvent: renderer registration, keeping each block entity type's renderer provider.
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.Event;

public abstract class EntityRenderersEvent extends Event {
    /** Posted on the mod bus. */
    public static class RegisterRenderers extends EntityRenderersEvent {
        private final Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> blockEntityRenderers = new LinkedHashMap<>();

        public <T extends BlockEntity> void registerBlockEntityRenderer(BlockEntityType<? extends T> type,
                                                                        BlockEntityRendererProvider<T> provider) {
            blockEntityRenderers.put(type, provider);
        }

        /** Host-facing: a new renderer for that type's block entities, or null if none was registered. */
        @SuppressWarnings("unchecked")
        public BlockEntityRenderer<BlockEntity> create(BlockEntityType<?> type) {
            BlockEntityRendererProvider<?> provider = blockEntityRenderers.get(type);
            return provider == null ? null
                    : (BlockEntityRenderer<BlockEntity>) provider.create(new BlockEntityRendererProvider.Context());
        }
    }
}
