// Stand-in for Minecraft's Font: every character 6 px wide (§ colour codes take none), lines 9 px high.
package net.minecraft.client.gui;

public class Font {
    private static final int CHAR_WIDTH = 6;

    public final int lineHeight = 9;

    public int width(String text) {
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '§') i++;
            else width += CHAR_WIDTH;
        }
        return width;
    }

    /** The longest start of the text that is at most maxWidth wide (a § code stays with its letter). */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int width = 0;
        int i = 0;
        while (i < text.length()) {
            if (text.charAt(i) == '§') {
                i = Math.min(i + 2, text.length());
                continue;
            }
            if (width + CHAR_WIDTH > maxWidth) break;
            width += CHAR_WIDTH;
            i++;
        }
        return text.substring(0, i);
    }
}
