/*
 * Declares three client key mappings (G, equals and Y) for the team, kit and cycle menus, all in
 * one shared category. The class only defines the constants and neither registers them nor checks
 * for presses.
 */
package com.example.examplemod.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;

import org.lwjgl.glfw.GLFW;

public class KeyBindings {

    /**
     * Горячая клавиша для открытия меню выбора команды.
     */
    public static final KeyMapping OPEN_TEAM_MENU = new KeyMapping(
            "key.examplemod.open_team_menu",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_G,
            "key.categories.examplemod"
    );

    /**
     * Горячая клавиша для открытия меню наборов.
     */
    public static final KeyMapping OPEN_KIT_MENU = new KeyMapping(
            "key.examplemod.open_kit_menu",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_EQUAL,
            "key.categories.examplemod"
    );

    /**
     * Горячая клавиша для открытия меню циклов.
     */
    public static final KeyMapping OPEN_CYCLE_MENU = new KeyMapping(
            "key.examplemod.open_cycle_menu",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_Y,
            "key.categories.examplemod"
    );

}
