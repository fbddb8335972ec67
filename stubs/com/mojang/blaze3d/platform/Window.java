// Stand-in for Mojang's Window: a fixed 640x360 GUI-scaled window.
package com.mojang.blaze3d.platform;

public class Window {
    public int getGuiScaledWidth() { return 640; }

    public int getGuiScaledHeight() { return 360; }
}
