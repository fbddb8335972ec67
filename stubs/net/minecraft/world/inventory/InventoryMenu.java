// Stand-in for Minecraft's InventoryMenu: counts the full resyncs sent to the client.
package net.minecraft.world.inventory;

public class InventoryMenu {
    public int syncs;

    public void sendAllDataToRemote() { syncs++; }
}
