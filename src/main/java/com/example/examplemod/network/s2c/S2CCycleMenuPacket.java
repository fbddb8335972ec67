/*
 * Packs the server's current cycle definitions into one payload for the client, and defines how
 * that payload is written to and read from a byte buffer. build() copies each cycle and its cells
 * from CycleManager into plain records. The nested stream codecs then write a list of cycles, each
 * holding a list of cells, with each cell's twelve fields sent as three grouped records in a fixed
 * order.
 */
package com.example.examplemod.network.s2c;

import com.example.examplemod.cycle.CycleManager;

import io.netty.buffer.ByteBuf;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record S2CCycleMenuPacket(List<CycleData> cycles) implements CustomPacketPayload {
    /**
     * Both sides must register this same namespace and path for the bytes to reach this codec.
     */
    public static final Type<S2CCycleMenuPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("examplemod", "s2c_cycle_menu"));

    // Подкомпоненты — ≤ 6 аргументов каждый
    public record CellMeta(UUID id, int typeOrdinal, Optional<UUID> pointId, Optional<UUID> matchId, String command) {
        /**
         * Each optional UUID is written as a presence flag, followed by sixteen bytes only when
         * present; so a cell with no point but a match id writes a false flag, then a true flag
         * and the UUID.
         */
        public static final StreamCodec<ByteBuf, CellMeta> STREAM_CODEC = StreamCodec.composite(
                UUIDUtil.STREAM_CODEC, CellMeta::id,
                ByteBufCodecs.VAR_INT, CellMeta::typeOrdinal,
                ByteBufCodecs.optional(UUIDUtil.STREAM_CODEC), CellMeta::pointId,
                ByteBufCodecs.optional(UUIDUtil.STREAM_CODEC), CellMeta::matchId,
                ByteBufCodecs.STRING_UTF8, CellMeta::command,
                CellMeta::new);
    }

    /**
     * Groups the goto and paste parameters so that CellData can be composed from records of at
     * most six fields each.
     */
    public record CellExtra(int gotoStepIndex, int gotoMaxTimes, String schematicName, int pasteX, int pasteY, int pasteZ) {
        public static final StreamCodec<ByteBuf, CellExtra> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, CellExtra::gotoStepIndex,
                ByteBufCodecs.VAR_INT, CellExtra::gotoMaxTimes,
                ByteBufCodecs.STRING_UTF8, CellExtra::schematicName,
                ByteBufCodecs.VAR_INT, CellExtra::pasteX,
                ByteBufCodecs.VAR_INT, CellExtra::pasteY,
                ByteBufCodecs.VAR_INT, CellExtra::pasteZ,
                CellExtra::new);
    }

    /**
     * The single field gets its own record so it can serve as the third part of CellData's
     * composite codec.
     */
    public record CellWait(int waitSeconds) {
        public static final StreamCodec<ByteBuf, CellWait> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, CellWait::waitSeconds,
                CellWait::new);
    }

    // Полная запись о ячейке — 12 полей через двухуровневую композицию
    public record CellData(
            UUID id, int typeOrdinal, Optional<UUID> pointId, Optional<UUID> matchId,
            String command,
            int gotoStepIndex, int gotoMaxTimes,
            String schematicName, int pasteX, int pasteY, int pasteZ,
            int waitSeconds) {
        /**
         * Encoding splits a CellData into meta, extra and wait records and writes them in that
         * order, and decoding flattens the same three back; reordering getters or constructor
         * arguments here shifts every later field.
         */
        public static final StreamCodec<ByteBuf, CellData> STREAM_CODEC = StreamCodec.composite(
                CellMeta.STREAM_CODEC, d -> new CellMeta(d.id(), d.typeOrdinal(), d.pointId(), d.matchId(), d.command()),
                CellExtra.STREAM_CODEC, d -> new CellExtra(d.gotoStepIndex(), d.gotoMaxTimes(), d.schematicName(), d.pasteX(), d.pasteY(), d.pasteZ()),
                CellWait.STREAM_CODEC, d -> new CellWait(d.waitSeconds()),
                (CellMeta meta, CellExtra extra, CellWait wait) -> new CellData(
                        meta.id(), meta.typeOrdinal(), meta.pointId(), meta.matchId(), meta.command(),
                        extra.gotoStepIndex(), extra.gotoMaxTimes(), extra.schematicName(),
                        extra.pasteX(), extra.pasteY(), extra.pasteZ(),
                        wait.waitSeconds())
        );
    }

    public record CycleData(
            UUID id, String name, int minPlayerCount,
            List<CellData> cells) {
        /**
         * The list codec writes the element count first, so a cycle with two cells writes its
         * UUID, name, player count, the count 2, then two cell encodings.
         */
        public static final StreamCodec<ByteBuf, CycleData> STREAM_CODEC = StreamCodec.composite(
                UUIDUtil.STREAM_CODEC, CycleData::id,
                ByteBufCodecs.STRING_UTF8, CycleData::name,
                ByteBufCodecs.VAR_INT, CycleData::minPlayerCount,
                CellData.STREAM_CODEC.apply(ByteBufCodecs.list()), CycleData::cells,
                CycleData::new);
    }

    /**
     * Decoding wraps the read list in a new packet, and encoding unwraps it through cycles().
     */
    public static final StreamCodec<ByteBuf, S2CCycleMenuPacket> STREAM_CODEC =
            CycleData.STREAM_CODEC
                    .apply(ByteBufCodecs.list())
                    .map(S2CCycleMenuPacket::new, S2CCycleMenuPacket::cycles);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    /**
     * The client must decode typeOrdinal with the same enum constant order; null point and match
     * ids become empty optionals for the optional codec.
     */
    public static S2CCycleMenuPacket build() {
        List<CycleData> list = CycleManager.get().getCycles().stream()
                .map(c -> new CycleData(
                        c.getId(), c.getName(), c.getMinPlayerCount(),
                        c.getCells().stream().map(cell -> new CellData(
                                cell.getId(), cell.getType().ordinal(),
                                Optional.ofNullable(cell.getPointId()),
                                Optional.ofNullable(cell.getMatchId()),
                                cell.getCommand(),
                                cell.getGotoStepIndex(), cell.getGotoMaxTimes(),
                                cell.getSchematicName(), cell.getPasteX(), cell.getPasteY(), cell.getPasteZ(),
                                cell.getWaitSeconds()
                        )).toList()
                ))
                .toList();
        return new S2CCycleMenuPacket(list);
    }
}
