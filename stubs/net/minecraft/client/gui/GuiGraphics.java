// Stand-in for Minecraft's GuiGraphics: draws nothing but keeps the text drawn and where, for the console's look.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    /** One drawn string: its text (with § codes), left x, top y and ARGB colour. */
    public record Text(String text, int x, int y, int color) {
        @Override
        public String toString() { return text + " @" + x + "," + y; }
    }

    private final List<Text> texts = new ArrayList<>();
    private final PoseStack pose = new PoseStack();

    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        texts.add(new Text(text, x, y, color));
        return x + font.width(text);
    }

    public int drawString(Font font, String text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public void drawCenteredString(Font font, String text, int centreX, int y, int color) {
        drawString(font, text, centreX - font.width(text) / 2, y, color, true);
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {}

    public void renderOutline(int x, int y, int width, int height, int color) {}

    public void blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
                     int uWidth, int vHeight, int textureWidth, int textureHeight) {}

    public void renderItem(ItemStack stack, int x, int y) {}

    /** Host-facing: the strings drawn, in order. A centred string is kept at its computed left x. */
    public List<Text> texts() { return texts; }

    public PoseStack pose() { return pose; }

    public void flush() {}
}
