// Stand-in for WorldEdit's WorldEditException.
package com.sk89q.worldedit;

public class WorldEditException extends Exception {
    public WorldEditException(String message) { super(message); }
}
