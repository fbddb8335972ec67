// Stand-in for Minecraft's AbstractWidget: a widget's bounds, label, focus, and whether it is shown and usable.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.network.chat.Component;

/**
 * Holds a widget's bounds, label, focus and shown or usable flags; unlike Minecraft's
 * AbstractWidget, x and the label cannot be changed after construction, and render draws nothing.
 */
public abstract class AbstractWidget implements GuiEventListener, Renderable, NarratableEntry {
    public boolean active = true;
    public boolean visible = true;
    private final int x;
    private int y;
    private final int width, height;
    private final Component message;
    private boolean focused;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int getX() { return x; }
    public int getY() { return y; }
    public void setY(int y) { this.y = y; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }

    public Component getMessage() { return message; }

    @Override
    public boolean isFocused() { return focused; }

    @Override
    public void setFocused(boolean focused) { this.focused = focused; }

    @Override
    public boolean isMouseOver(double mouseX, double mouseY) {
        return visible && mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    /** A left click on a shown, usable widget is taken. */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Unlike Minecraft's AbstractWidget, no click sound is played before onClick runs.
        if (button != 0 || !active || !isMouseOver(mouseX, mouseY)) return false;
        onClick(mouseX, mouseY);
        return true;
    }

    protected void onClick(double mouseX, double mouseY) {}

    /** Widgets draw nothing: the host lists them itself. */
    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {}
}
