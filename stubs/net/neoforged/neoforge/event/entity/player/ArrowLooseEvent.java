// Stand-in for NeoForge's ArrowLooseEvent: a player lets an arrow go, with the bow's charge.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.player.Player;

public class ArrowLooseEvent extends PlayerEvent {
    private final int charge;

    public ArrowLooseEvent(Player player, int charge) {
        super(player);
        this.charge = charge;
    }

    public int getCharge() { return charge; }
}
