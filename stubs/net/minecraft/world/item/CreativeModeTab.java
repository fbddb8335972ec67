// Stand-in for Minecraft's CreativeModeTab: the builder calls only (there is no creative inventory here).
package net.minecraft.world.item;

import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.ItemLike;

public class CreativeModeTab {
    public static Builder builder() { return new Builder(); }

    public interface DisplayItemsGenerator {
        void accept(ItemDisplayParameters parameters, Output output);
    }

    public interface Output {
        void accept(ItemLike item);
    }

    public static class ItemDisplayParameters {}

    /**
     * Every setter ignores its argument and build returns a bare tab, so a display-items generator
     * never runs, unlike in Minecraft.
     */
    public static class Builder {
        public Builder title(Component title) { return this; }

        @SafeVarargs
        public final Builder withTabsBefore(ResourceKey<CreativeModeTab>... tabs) { return this; }

        public Builder icon(Supplier<ItemStack> icon) { return this; }

        public Builder displayItems(DisplayItemsGenerator generator) { return this; }

        public CreativeModeTab build() { return new CreativeModeTab(); }
    }
}
