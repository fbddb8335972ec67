// Stand-in for Minecraft's Entity: id, name, level, position and rotation.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

public abstract class Entity {
    private final UUID uuid;
    private final String name;
    private Level level;
    private double x, y, z;
    private float yRot, xRot;

    protected Entity(Level level, UUID uuid, String name) {
        this.level = level;
        this.uuid = uuid;
        this.name = name;
    }

    public UUID getUUID() { return uuid; }

    public Component getName() { return Component.literal(name); }

    public Level level() { return level; }

    public MinecraftServer getServer() { return level == null ? null : level.getServer(); }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }

    public BlockPos blockPosition() { return new BlockPos((int) Math.floor(getX()), (int) Math.floor(getY()), (int) Math.floor(getZ())); }

    /**
     * Unlike Minecraft's moveTo, which takes no level, this also moves the entity into the given
     * level.
     */
    public void moveTo(Level level, double x, double y, double z, float yRot, float xRot) {
        this.level = level;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public void sendSystemMessage(Component message) {}
}
