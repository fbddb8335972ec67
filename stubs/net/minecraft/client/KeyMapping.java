// Stand-in for Minecraft's KeyMapping: a named key that counts its presses until they are consumed.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.ArrayList;
import java.util.List;

public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();

    private final InputConstants.Type type;
    private final int key;
    private int clicks;

    public KeyMapping(String name, InputConstants.Type type, int key, String category) {
        this.type = type;
        this.key = key;
        ALL.add(this);
    }

    /** True once for each press not yet consumed. */
    public boolean consumeClick() {
        if (clicks == 0) return false;
        clicks--;
        return true;
    }

    /** Host-facing: the key with this GLFW code was pressed; every mapping bound to it counts a press. */
    public static void click(int keyCode) {
        for (KeyMapping mapping : ALL) if (mapping.type == InputConstants.Type.KEYSYM && mapping.key == keyCode) mapping.clicks++;
    }

    /** Forgets the presses not yet consumed (on a client reset). */
    static void releaseAll() {
        for (KeyMapping mapping : ALL) mapping.clicks = 0;
    }
}
