// Stand-in for Minecraft's Options: only whether the HUD is hidden.
package net.minecraft.client;

public class Options {
    public boolean hideGui;
}
