// Stand-in for Minecraft's Minecraft: the one client, with its screen, player, level, font, window and sounds.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.sounds.SoundManager;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public Screen screen;
    public LocalPlayer player;
    public ClientLevel level;
    public final Options options = new Options();
    public final Font font = new Font();
    private final Window window = new Window();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private SoundManager soundManager = new SoundManager();

    private Minecraft() {}

    public static Minecraft getInstance() { return INSTANCE; }

    /** Opens the new screen (or none) at the window's GUI size. */
    public void setScreen(Screen newScreen) {
        screen = newScreen;
        if (newScreen != null) newScreen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    public Window getWindow() { return window; }

    public RenderBuffers renderBuffers() { return renderBuffers; }

    public SoundManager getSoundManager() { return soundManager; }

    /** The client's task queue: a task runs at once. */
    public void execute(Runnable task) { task.run(); }

    /** Host-facing: forgets the screen, player, level, sounds and unconsumed key presses of the last game. */
    public void reset() {
        screen = null;
        player = null;
        level = null;
        options.hideGui = false;
        soundManager = new SoundManager();
        KeyMapping.releaseAll();
    }
}
