// Stand-in for Minecraft's AbstractClientPlayer: the client's view of a player, mirroring the server's player in the same process.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

public class AbstractClientPlayer extends Player {
    private static final PlayerSkin DEFAULT_SKIN =
            new PlayerSkin(ResourceLocation.withDefaultNamespace("textures/entity/player/wide/steve.png"));

    private final Player mirrored;

    /** Same UUID, name, permission level and inventory object as the mirrored player; position and health read through. */
    public AbstractClientPlayer(ClientLevel level, Player mirrored) {
        super(level, mirrored.getUUID(), mirrored.getName().getString(), mirrored.getPermissionLevel(), mirrored.getInventory());
        this.mirrored = mirrored;
    }

    /** Host-facing: the server's player this one shows. */
    public Player mirrored() { return mirrored; }

    public PlayerSkin getSkin() { return DEFAULT_SKIN; }

    @Override public double getX() { return mirrored.getX(); }
    @Override public double getY() { return mirrored.getY(); }
    @Override public double getZ() { return mirrored.getZ(); }
    @Override public float getYRot() { return mirrored.getYRot(); }
    @Override public float getXRot() { return mirrored.getXRot(); }
    @Override public float getHealth() { return mirrored.getHealth(); }
    @Override public boolean isAlive() { return mirrored.isAlive(); }
    @Override public boolean isCreative() { return mirrored.isCreative(); }
}
