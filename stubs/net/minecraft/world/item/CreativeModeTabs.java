// Stand-in for Minecraft's CreativeModeTabs: the tab keys examplemod names.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class CreativeModeTabs {
    public static final ResourceKey<CreativeModeTab> SPAWN_EGGS = new ResourceKey<>(
            ResourceLocation.withDefaultNamespace("creative_mode_tab"), ResourceLocation.withDefaultNamespace("spawn_eggs"));

    private CreativeModeTabs() {}
}
