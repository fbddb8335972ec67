// Stand-in for Minecraft's ClientLevel: the client's view of the integrated server's level, read through in the same process.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class ClientLevel extends Level {
    private final ServerLevel server;
    private final Map<UUID, AbstractClientPlayer> mirrors = new HashMap<>();

    public ClientLevel(ServerLevel server) {
        super(true);
        this.server = server;
    }

    /** The client has no server of its own. */
    @Override
    public MinecraftServer getServer() { return null; }

    @Override
    public long getGameTime() { return server.getGameTime(); }

    @Override
    public BlockState getBlockState(BlockPos pos) { return server.getBlockState(pos); }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) { return server.getBlockEntity(pos); }

    /** One client player per connected server player: the client's own LocalPlayer for itself, else a kept mirror. */
    @Override
    public List<AbstractClientPlayer> players() {
        LocalPlayer local = Minecraft.getInstance().player;
        List<AbstractClientPlayer> players = new ArrayList<>();
        for (ServerPlayer serverPlayer : server.players()) {
            if (local != null && local.level() == this && local.mirrored() == serverPlayer) {
                players.add(local);
                continue;
            }
            AbstractClientPlayer mirror = mirrors.get(serverPlayer.getUUID());
            if (mirror == null || mirror.mirrored() != serverPlayer) {
                mirror = new AbstractClientPlayer(this, serverPlayer);
                mirrors.put(serverPlayer.getUUID(), mirror);
            }
            players.add(mirror);
        }
        return players;
    }
}
