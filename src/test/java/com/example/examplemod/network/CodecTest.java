/*
 * Round-trip tests for the most nested packet codecs. Each packet is built with nested records,
 * Optionals both present and empty, lists, UUIDs, Cyrillic and empty strings, and item stacks. It
 * is encoded into a buffer and decoded back. roundTrip compares the printed forms and requires
 * every byte to be consumed, so a field that is written but not read, or read in a different
 * order, fails the test.
 */
package com.example.examplemod.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.example.examplemod.network.c2s.C2SKitSelectionPacket;
import com.example.examplemod.network.c2s.C2SSaveCycleCell;
import com.example.examplemod.network.c2s.C2SSaveShopItem;
import com.example.examplemod.network.s2c.S2CKitGroupsPacket;
import com.example.examplemod.network.s2c.S2COpenCreateMatch;
import com.example.examplemod.network.s2c.S2COpenPlayerShop;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** Самые сложные кодеки пакетов: после кодирования и декодирования все поля на месте. */
class CodecTest {
    /**
     * Three random UUIDs are reused in different roles, so a codec that swaps two id fields
     * produces a different string.
     */
    private static final UUID A = UUID.randomUUID(), B = UUID.randomUUID(), C = UUID.randomUUID();

    private static ItemStack stack(String id, int count) {
        // Resolves the id through the item registry and wraps the item in a stack of the given
        // count.
        return new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(id)), count);
    }

    /** Записи сравниваются по тексту: ItemStack, как в игре, не сравнивается по значению. */
    private static <T> void roundTrip(StreamCodec<? super RegistryFriendlyByteBuf, T> codec, T value) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        codec.encode(buf, value);
        // Records print every component, so a dropped, reordered or changed field changes the
        // string even though ItemStack has no value equality.
        assertEquals(value.toString(), codec.decode(buf).toString());
        // Readable bytes left over mean decode stopped before the end of what encode wrote.
        assertFalse(buf.isReadable());
    }

    @Test
    void packetsComeBackWithEveryField() {
        // The slot mixes a one-element list with a two-element list, and a present Optional with
        // an empty one, inside TeamExtras.
        var slot = new S2COpenCreateMatch.SlotData(A, "Red", List.of(B), List.of(B, C),
                new S2COpenCreateMatch.TeamExtras(25, Optional.of(C), Optional.empty()));
        // An empty description string and the two opposite boolean values exercise both branches
        // of those fields.
        var match = new S2COpenCreateMatch.MatchData(A, "Финал", "", 300, true, false, List.of(slot), List.of(C));
        roundTrip(S2COpenCreateMatch.STREAM_CODEC, new S2COpenCreateMatch(
                List.of(new S2COpenCreateMatch.TeamEntry(A, "Red")),
                List.of(new S2COpenCreateMatch.PointEntry(B, "Лобби (1, 64, 2)", 0)),
                Optional.of(match),
                List.of(new S2COpenCreateMatch.GroupEntry(C, "Штурм")),
                List.of(new S2COpenCreateMatch.FlagEntry(C, "Флаг", 8, 2)),
                List.of()));

        var object = new S2CKitGroupsPacket.ObjectData(A, "Меч", "острый",
                List.of(stack("minecraft:diamond_sword", 1), ItemStack.EMPTY, stack("minecraft:arrow", 64)));
        roundTrip(S2CKitGroupsPacket.STREAM_CODEC, new S2CKitGroupsPacket(List.of(new S2CKitGroupsPacket.GroupData(A, "Штурм",
                List.of(new S2CKitGroupsPacket.KitData(B, "Медик",
                        List.of(new S2CKitGroupsPacket.CellData(C, "Оружие", List.of(object)))))))));

        var item = new S2COpenPlayerShop.ItemData(A, "Лук", 30, "дальний", stack("minecraft:bow", 2), 2, List.of(B), Optional.of(C));
        roundTrip(S2COpenPlayerShop.STREAM_CODEC, new S2COpenPlayerShop("Оружейная",
                List.of(new S2COpenPlayerShop.TabData(B, "Оружие", List.of(item))),
                List.of(new S2COpenPlayerShop.KitRef(B, "Медик")), Optional.of(B), List.of(C)));

        // An empty Optional at the top level and a present one inside ItemFields check that each
        // Optional carries its own presence flag.
        roundTrip(C2SSaveShopItem.STREAM_CODEC, new C2SSaveShopItem(A, B, Optional.empty(),
                new C2SSaveShopItem.ItemFields("Лук", 30, "", 2, Optional.of(C)), true, List.of(A, B)));
        roundTrip(C2SKitSelectionPacket.STREAM_CODEC, new C2SKitSelectionPacket(A,
                List.of(new C2SKitSelectionPacket.CellSelection(B, C), new C2SKitSelectionPacket.CellSelection(C, B))));
        roundTrip(C2SSaveCycleCell.STREAM_CODEC, new C2SSaveCycleCell(A, Optional.of(B), 6, Optional.empty(), Optional.of(C),
                "team list", 1, 3, "arena", -5, 64, 12, 30));
    }
}
