// Stand-in for Minecraft's LocalPlayer: the player the client plays as.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends AbstractClientPlayer {
    public LocalPlayer(ClientLevel level, Player mirrored) { super(level, mirrored); }
}
