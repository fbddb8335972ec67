// Stand-in for Minecraft's SoundInstance: a sound to be played, known by its id.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;

public interface SoundInstance {
    ResourceLocation getLocation();
}
