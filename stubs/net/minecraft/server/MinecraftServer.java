// Stand-in for Minecraft's MinecraftServer: one world folder, its players, overworld, commands and tick tasks.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Queue;
import java.util.function.Consumer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
    private final Path worldDir;
    private final Consumer<String> out;
    private final PlayerList playerList = new PlayerList(this);
    private final ServerLevel overworld = new ServerLevel(this);
    private final Commands commands = new Commands();
    private final RegistryAccess registryAccess = new RegistryAccess() {};
    private final Queue<Runnable> tasks = new ArrayDeque<>();

    /** @param out where every message to a player or to the console is printed */
    public MinecraftServer(Path worldDir, Consumer<String> out) {
        this.worldDir = worldDir;
        this.out = out;
    }

    public PlayerList getPlayerList() { return playerList; }

    public ServerLevel getLevel(ResourceKey<Level> dimension) { return Level.OVERWORLD.equals(dimension) ? overworld : null; }

    public ServerLevel overworld() { return overworld; }

    public RegistryAccess registryAccess() { return registryAccess; }

    public Path getWorldPath(LevelResource resource) { return worldDir.resolve(resource.getId()); }

    /** The folder the world folder lies in. */
    public Path getServerDirectory() { return worldDir.toAbsolutePath().getParent(); }

    public Commands getCommands() { return commands; }

    public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(this, null, 4); }

    /** Runs the task at the start of the next tick. */
    public void execute(Runnable task) { tasks.add(task); }

    /** One tick: queued tasks, the world's time, then ServerTickEvent.Post. */
    public void tickServer() {
        for (int n = tasks.size(); n > 0; n--) tasks.poll().run();
        overworld.tick();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    /** A message to the server console. */
    public void sendSystemMessage(Component message) { print("[Server] " + message.getString()); }

    public void print(String line) { out.accept(line); }
}
