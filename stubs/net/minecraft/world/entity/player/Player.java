// Stand-in for Minecraft's Player: inventory, its menu, permission level and game mode.
package net.minecraft.world.entity.player;

import java.util.UUID;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final Inventory inventory;
    public final InventoryMenu inventoryMenu = new InventoryMenu();
    private final int permissionLevel;
    private boolean creative;

    protected Player(Level level, UUID uuid, String name, int permissionLevel, Inventory inventory) {
        super(level, uuid, name);
        this.permissionLevel = permissionLevel;
        this.inventory = inventory;
    }

    public Inventory getInventory() { return inventory; }

    /**
     * The level is fixed when the player is built, whereas Minecraft's ServerPlayer asks the
     * server for the profile's permission level.
     */
    public boolean hasPermissions(int level) { return permissionLevel >= level; }

    public int getPermissionLevel() { return permissionLevel; }

    public boolean isCreative() { return creative; }

    public void setCreative(boolean creative) { this.creative = creative; }

    @Override
    public ItemStack getMainHandItem() { return inventory.getItem(inventory.selected); }
}
