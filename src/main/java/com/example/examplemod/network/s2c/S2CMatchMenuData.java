/*
 * Supplies the client's match menu with one entry for each match definition the server knows.
 * build turns MatchDefinitionManager's definitions into an id, a name, a description and a lobby
 * location string. The codec writes them as a counted list.
 */
package com.example.examplemod.network.s2c;

import com.example.examplemod.matchmaking.MatchDefinitionManager;

import io.netty.buffer.ByteBuf;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Сервер → клиент: список матчей для меню. */
public record S2CMatchMenuData(List<Entry> entries) implements CustomPacketPayload {

    public static final Type<S2CMatchMenuData> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("examplemod", "s2c_match_menu"));

    /**
     * lobbyCoords is already a string produced by the definition's lobbyDisplay, not numeric
     * coordinates.
     */
    public record Entry(UUID id, String name, String description, String lobbyCoords) {
        public static final StreamCodec<ByteBuf, Entry> STREAM_CODEC = StreamCodec.composite(
                UUIDUtil.STREAM_CODEC,     Entry::id,
                ByteBufCodecs.STRING_UTF8, Entry::name,
                ByteBufCodecs.STRING_UTF8, Entry::description,
                ByteBufCodecs.STRING_UTF8, Entry::lobbyCoords,
                Entry::new
        );
    }

    public static final StreamCodec<ByteBuf, S2CMatchMenuData> STREAM_CODEC =
            Entry.STREAM_CODEC.apply(ByteBufCodecs.list()).map(S2CMatchMenuData::new, S2CMatchMenuData::entries);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    /**
     * Entries keep the order in which getAll returns definitions, and that is the order the client
     * receives. With no definitions the packet carries an empty list.
     */
    public static S2CMatchMenuData build() {
        List<Entry> entries = MatchDefinitionManager.get().getAll().stream()
                .map(d -> new Entry(d.getId(), d.getName(), d.getDescription(), d.lobbyDisplay()))
                .toList();
        return new S2CMatchMenuData(entries);
    }
}
