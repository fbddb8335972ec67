// Stand-in for Minecraft's BuiltInRegistries: the item registry. The stand-in has no list of vanilla items:
// a minecraft: item comes into being the first time it is named.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class BuiltInRegistries {
    public static final Registry<Item> ITEM = new Registry<>() {
        @Override
        public Item get(ResourceLocation id) {
            Item item = super.get(id);
            return item == null && id.namespace().equals("minecraft") ? register(id, new Item(new Item.Properties())) : item;
        }

        @Override
        public boolean containsKey(ResourceLocation id) { return get(id) != null; }
    };

    private BuiltInRegistries() {}
}
