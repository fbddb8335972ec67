// Stand-in for NeoForge's RegisterKeyMappingsEvent: posted on the mod bus; keeps the key mappings registered.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    private final List<KeyMapping> mappings = new ArrayList<>();

    public void register(KeyMapping mapping) { mappings.add(mapping); }

    /** Host-facing: the mappings registered, in order. */
    public List<KeyMapping> getMappings() { return mappings; }
}
