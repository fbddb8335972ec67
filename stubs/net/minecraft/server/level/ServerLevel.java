// Stand-in for Minecraft's ServerLevel: the server's world, its game time, and its block entities saved in the world folder.
package net.minecraft.server.level;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private long gameTime;

    public ServerLevel(MinecraftServer server) {
        super(false);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() { return server; }

    @Override
    public List<ServerPlayer> players() { return server.getPlayerList().getPlayers(); }

    @Override
    public long getGameTime() { return gameTime; }

    public void tick() { gameTime++; }

    /** Writes each block entity as one SNBT line: its position, its type and what it saves. */
    public void save(Path file) throws IOException {
        List<String> lines = new ArrayList<>();
        for (BlockEntity be : blockEntities.values()) {
            lines.add(be.saveWithFullMetadata(server.registryAccess()).toString());
        }
        Files.createDirectories(file.getParent());
        Files.write(file, lines, StandardCharsets.UTF_8);
    }

    /** Places each saved block entity's block and entity again, then loads the entity. */
    public void load(Path file) throws Exception {
        if (!Files.exists(file)) return;
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.isBlank()) continue;
            CompoundTag tag = TagParser.parseTag(line);
            BlockPos pos = new BlockPos(tag.getInt("x"), tag.getInt("y"), tag.getInt("z"));
            BlockEntityType<?> type = BlockEntityType.byId(tag.getString("id"));
            if (type == null) continue;
            var state = type.validBlock().defaultBlockState();
            blocks.put(pos, state);
            BlockEntity be = type.create(pos, state);
            be.loadWithComponents(tag, server.registryAccess());
            addBlockEntity(be);
        }
    }
}
