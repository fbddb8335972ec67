// Stand-in for WorldEdit (a program that can't be had here): enough for examplemod's schematic restore to run through it.
package com.sk89q.worldedit;

public class WorldEdit {
    private static final WorldEdit INSTANCE = new WorldEdit();

    public static WorldEdit getInstance() { return INSTANCE; }

    public EditSessionBuilder newEditSessionBuilder() { return new EditSessionBuilder(); }
}
