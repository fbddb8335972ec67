// Stand-in for Minecraft's RegistryAccess: the server's registries, passed to item saving and loading.
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {}
