// Stand-in for Minecraft's ItemStack: an item and a count, saved as NBT {id, count} and sent as count + id.
package net.minecraft.world.item;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);

    /**
     * Sends the item's text id and no components, while Minecraft sends a numeric registry id
     * followed by the stack's component changes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = new StreamCodec<>() {
        @Override
        public ItemStack decode(RegistryFriendlyByteBuf buf) {
            int count = ByteBufCodecs.VAR_INT.decode(buf);
            if (count <= 0) return EMPTY;
            return new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(ByteBufCodecs.STRING_UTF8.decode(buf))), count);
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, ItemStack stack) {
            ByteBufCodecs.VAR_INT.encode(buf, stack.isEmpty() ? 0 : stack.count);
            if (!stack.isEmpty()) ByteBufCodecs.STRING_UTF8.encode(buf, stack.item.toString());
        }
    };

    private final Item item;
    private int count;

    public ItemStack(ItemLike item) { this(item, 1); }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    public boolean isEmpty() { return item == null || count <= 0; }

    public Item getItem() { return isEmpty() ? null : item; }

    public int getCount() { return isEmpty() ? 0 : count; }

    public ItemStack copy() { return copyWithCount(count); }

    public ItemStack copyWithCount(int newCount) { return isEmpty() ? EMPTY : new ItemStack(item, newCount); }

    /**
     * Gives the item's registry path, while Minecraft gives the item's translated display name.
     */
    public Component getHoverName() { return Component.literal(isEmpty() ? "Air" : BuiltInRegistries.ITEM.getKey(item).path()); }

    /**
     * Only the id and count are written, while Minecraft also saves the stack's components.
     */
    public Tag save(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", item.toString());
        tag.putInt("count", count);
        return tag;
    }

    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        if (!tag.contains("id")) return EMPTY;
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(tag.getString("id")));
        return item == null ? EMPTY : new ItemStack(item, tag.contains("count") ? tag.getInt("count") : 1);
    }

    @Override
    public String toString() { return isEmpty() ? "0 air" : count + " " + item; }
}
