// Stand-in for WorldEdit's Clipboard: what a schematic file held.
package com.sk89q.worldedit.extent.clipboard;

public interface Clipboard {
    /** How many bytes the schematic file held. */
    int size();
}
