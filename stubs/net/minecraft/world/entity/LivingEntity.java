// Stand-in for Minecraft's LivingEntity: health (20 at most) and the main hand.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    private float health = getMaxHealth();

    protected LivingEntity(Level level, UUID uuid, String name) { super(level, uuid, name); }

    public float getHealth() { return health; }

    public void setHealth(float health) { this.health = Math.max(0, Math.min(getMaxHealth(), health)); }

    public float getMaxHealth() { return 20; }

    public boolean isAlive() { return health > 0; }

    /**
     * Always empty here, while Minecraft returns what the main hand holds.
     */
    public ItemStack getMainHandItem() { return ItemStack.EMPTY; }
}
