// Stand-in for Minecraft's RenderType: a named render layer that draws nothing.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

public class RenderType {
    private static final RenderType LINES = new RenderType("lines");

    private final String name;

    private RenderType(String name) { this.name = name; }

    public static RenderType lines() { return LINES; }

    /**
     * Makes a new instance on each call, whereas Minecraft caches one per texture and flag.
     */
    public static RenderType beaconBeam(ResourceLocation texture, boolean translucent) {
        return new RenderType("beacon_beam[" + texture + (translucent ? ",translucent]" : "]"));
    }

    @Override
    public String toString() { return name; }
}
