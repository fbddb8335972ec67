// Stand-in for Minecraft's MissingTextureAtlasSprite: the id of the missing texture.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class MissingTextureAtlasSprite {
    private static final ResourceLocation LOCATION = ResourceLocation.withDefaultNamespace("missingno");

    public static ResourceLocation getLocation() { return LOCATION; }
}
