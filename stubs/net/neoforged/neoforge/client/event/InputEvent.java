// Stand-in for NeoForge's InputEvent: a key the client pressed (GLFW key code).
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class InputEvent extends Event {
    public static class Key extends InputEvent {
        private final int key;

        public Key(int key) { this.key = key; }

        public int getKey() { return key; }
    }
}
