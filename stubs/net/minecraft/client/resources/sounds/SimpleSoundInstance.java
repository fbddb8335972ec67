// Stand-in for Minecraft's SimpleSoundInstance: keeps the sound event.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;

public class SimpleSoundInstance implements SoundInstance {
    private final SoundEvent event;

    private SimpleSoundInstance(SoundEvent event) { this.event = event; }

    /**
     * Pitch and volume are dropped here, while Minecraft's forUI keeps both in the sound instance.
     */
    public static SimpleSoundInstance forUI(SoundEvent event, float pitch, float volume) { return new SimpleSoundInstance(event); }

    public SoundEvent getEvent() { return event; }
}
