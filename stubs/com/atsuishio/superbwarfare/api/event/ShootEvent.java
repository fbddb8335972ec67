// Stand-in for Superb Warfare's ShootEvent (a mod that can't be had here): a gun fired, posted on the game bus.
package com.atsuishio.superbwarfare.api.event;

import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.Event;

public abstract class ShootEvent extends Event {
    private final Entity shooter;

    protected ShootEvent(Entity shooter) { this.shooter = shooter; }

    public Entity getShooter() { return shooter; }

    public static class Post extends ShootEvent {
        public Post(Entity shooter) { super(shooter); }
    }
}
