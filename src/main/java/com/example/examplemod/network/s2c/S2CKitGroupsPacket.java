/*
 * Ships the whole kit hierarchy from server to client in one payload. Groups contain kits, kits
 * contain cells, cells contain objects, and each object holds a name, a description and item
 * stacks. build walks the KitGroupManager tree and copies each level into the matching record. The
 * codecs nest in the same order, with each level's list codec calling the next level's element
 * codec.
 */
package com.example.examplemod.network.s2c;

import com.example.examplemod.kit.KitGroupManager;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** Полный список групп/китов. */
public record S2CKitGroupsPacket(List<GroupData> groups) implements CustomPacketPayload {
    public static final Type<S2CKitGroupsPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("examplemod", "s2c_kit_groups"));

    public record ObjectData(UUID id, String name, String description, List<ItemStack> items) {
        /**
         * Item stacks are encoded against registries, so this codec needs RegistryFriendlyByteBuf
         * instead of a plain ByteBuf, and every enclosing codec up to the packet must use that
         * buffer type too. OPTIONAL_STREAM_CODEC also accepts empty stacks, so empty slots in an
         * object's item list still encode and decode.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ObjectData> STREAM_CODEC = StreamCodec.composite(
                UUIDUtil.STREAM_CODEC,                   ObjectData::id,
                ByteBufCodecs.STRING_UTF8,               ObjectData::name,
                ByteBufCodecs.STRING_UTF8,               ObjectData::description,
                ItemStack.OPTIONAL_STREAM_CODEC.apply(ByteBufCodecs.list()), ObjectData::items,
                ObjectData::new
        );
    }

    public record CellData(UUID id, String name, List<ObjectData> objects) {
        public static final StreamCodec<RegistryFriendlyByteBuf, CellData> STREAM_CODEC = StreamCodec.composite(
                UUIDUtil.STREAM_CODEC,               CellData::id,
                ByteBufCodecs.STRING_UTF8,           CellData::name,
                ObjectData.STREAM_CODEC.apply(ByteBufCodecs.list()), CellData::objects,
                CellData::new
        );
    }

    public record KitData(UUID id, String name, List<CellData> cells) {
        public static final StreamCodec<RegistryFriendlyByteBuf, KitData> STREAM_CODEC = StreamCodec.composite(
                UUIDUtil.STREAM_CODEC,               KitData::id,
                ByteBufCodecs.STRING_UTF8,           KitData::name,
                CellData.STREAM_CODEC.apply(ByteBufCodecs.list()), KitData::cells,
                KitData::new
        );
    }

    public record GroupData(UUID id, String name, List<KitData> kits) {
        public static final StreamCodec<RegistryFriendlyByteBuf, GroupData> STREAM_CODEC = StreamCodec.composite(
                UUIDUtil.STREAM_CODEC,               GroupData::id,
                ByteBufCodecs.STRING_UTF8,           GroupData::name,
                KitData.STREAM_CODEC.apply(ByteBufCodecs.list()), GroupData::kits,
                GroupData::new
        );
    }

    /**
     * The packet is just the group list: a varint group count, then each group's id, name and
     * nested kit list.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, S2CKitGroupsPacket> STREAM_CODEC =
            GroupData.STREAM_CODEC
                    .apply(ByteBufCodecs.list())
                    .map(S2CKitGroupsPacket::new, S2CKitGroupsPacket::groups);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    /**
     * Each call reads the manager's current tree, so clients only see later changes to groups,
     * kits, cells or objects after the packet is built and sent again. A level with no children
     * becomes an empty list, which encodes as a zero count.
     */
    public static S2CKitGroupsPacket build() {
        List<GroupData> groups = KitGroupManager.get().getGroups().stream()
                .map(g -> new GroupData(g.getId(), g.getName(),
                        g.getKits().stream()
                                .map(k -> new KitData(k.getId(), k.getName(),
                                        k.getCells().stream()
                                                .map(c -> new CellData(c.getId(), c.getName(),
                                                        c.getObjects().stream()
                                                                .map(o -> new ObjectData(o.getId(), o.getName(), o.getDescription(), o.getItems()))
                                                                .toList()))
                                                .toList()))
                                .toList()))
                .toList();
        return new S2CKitGroupsPacket(groups);
    }
}
