// Stand-in for Minecraft's SimpleSoundInstance: keeps the sound event, volume and pitch.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public class SimpleSoundInstance implements SoundInstance {
    private final SoundEvent event;
    private final float volume, pitch;

    public SimpleSoundInstance(SoundEvent event, float volume, float pitch) {
        this.event = event;
        this.volume = volume;
        this.pitch = pitch;
    }

    public static SimpleSoundInstance forUI(SoundEvent event, float pitch, float volume) {
        return new SimpleSoundInstance(event, volume, pitch);
    }

    public SoundEvent getEvent() { return event; }

    public float getVolume() { return volume; }

    public float getPitch() { return pitch; }

    @Override
    public ResourceLocation getLocation() { return event.getLocation(); }
}
