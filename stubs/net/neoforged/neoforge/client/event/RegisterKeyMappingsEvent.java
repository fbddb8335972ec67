// Stand-in for NeoForge's RegisterKeyMappingsEvent: posted on the mod bus (a KeyMapping hears its key once made).
package net.neoforged.neoforge.client.event;

import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    /**
     * Does nothing in this stub, while NeoForge's version adds the mapping to the game's key
     * settings.
     */
    public void register(KeyMapping mapping) {}
}
