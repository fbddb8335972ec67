// Stand-in for Minecraft's EditBox: a one-line text field; typing appends, backspace deletes the last character.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

/**
 * A one-line text field with no cursor or selection, unlike Minecraft's EditBox: typing appends,
 * backspace is the only key handled and cuts the last character, and hint, border and text colour
 * settings are ignored.
 */
public class EditBox extends AbstractWidget {
    private static final int KEY_BACKSPACE = 259;

    private String value = "";
    private int maxLength = 32;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) value = value.substring(0, maxLength);
    }

    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
    }

    public String getValue() { return value; }

    public void setHint(Component hint) {}

    public void setBordered(boolean bordered) {}

    public void setTextColor(int color) {}

    public void setVisible(boolean visible) { this.visible = visible; }

    public boolean canConsumeInput() { return visible && active && isFocused(); }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!canConsumeInput() || keyCode != KEY_BACKSPACE) return false;
        if (!value.isEmpty()) value = value.substring(0, value.length() - 1);
        return true;
    }

    @Override
    public boolean charTyped(char c, int modifiers) {
        if (!canConsumeInput()) return false;
        if (c >= ' ' && c != 127 && c != '§' && value.length() < maxLength) value += c;
        return true;
    }
}
