// Stand-in for Minecraft's NBT Tag: its toString() is the SNBT text.
package net.minecraft.nbt;

public interface Tag {
    @Override
    String toString();
}
