// Stand-in for Minecraft's SoundManager: plays nothing, but keeps the sound events played.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;

public class SoundManager {
    private final List<SoundEvent> played = new ArrayList<>();

    public void play(SoundInstance sound) {
        if (sound instanceof SimpleSoundInstance simple) played.add(simple.getEvent());
    }

    /** The sound events played so far, oldest first (host-facing). */
    public List<SoundEvent> played() { return played; }
}
