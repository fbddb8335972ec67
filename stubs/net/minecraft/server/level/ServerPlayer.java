// Stand-in for Minecraft's ServerPlayer: a connected player; the messages it receives and what it drops are printed.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public final List<String> messages = new ArrayList<>();

    public ServerPlayer(MinecraftServer server, UUID uuid, String name, int permissionLevel) {
        super(server.overworld(), uuid, name, permissionLevel, new Inventory());
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() { return server; }

    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        moveTo(level, x, y, z, yRot, xRot);
    }

    @Override
    public void sendSystemMessage(Component message) {
        messages.add(message.getString());
        server.print("[" + getName().getString() + "] " + message.getString());
    }

    /** Throws the stack at the player's feet; the stand-in world keeps no item entities, so the drop is printed. */
    public void drop(ItemStack stack, boolean includeThrowerName) {
        server.print("drop " + getName().getString() + ": " + stack);
    }

    public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(server, this, getPermissionLevel()); }
}
