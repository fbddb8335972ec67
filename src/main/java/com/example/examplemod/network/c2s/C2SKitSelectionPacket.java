/*
 * Sends a player's kit choice from client to server: the chosen kit's UUID and a list of cell and
 * object UUID pairs. The nested CellSelection codec encodes one pair, and list() lifts it into a
 * size-prefixed list for the outer codec.
 */
package com.example.examplemod.network.c2s;

import io.netty.buffer.ByteBuf;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client → Server: выбор кита в лобби — класс и объект для каждой ячейки */
public record C2SKitSelectionPacket(UUID kitId, List<CellSelection> selections) implements CustomPacketPayload {

    /** Выбранный объект в ячейке кита. */
    public record CellSelection(UUID cellId, UUID objectId) {
        /**
         * Each pair is written as two UUIDs, the cell first and then the object.
         */
        public static final StreamCodec<ByteBuf, CellSelection> STREAM_CODEC = StreamCodec.composite(
                UUIDUtil.STREAM_CODEC, CellSelection::cellId,
                UUIDUtil.STREAM_CODEC, CellSelection::objectId,
                CellSelection::new
        );
    }

    public static final Type<C2SKitSelectionPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("examplemod", "c2s_kit_selection"));

    public static final StreamCodec<ByteBuf, C2SKitSelectionPacket> STREAM_CODEC =
            StreamCodec.composite(
                    UUIDUtil.STREAM_CODEC, C2SKitSelectionPacket::kitId,
                    CellSelection.STREAM_CODEC.apply(ByteBufCodecs.list()), C2SKitSelectionPacket::selections,
                    C2SKitSelectionPacket::new
            );

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
