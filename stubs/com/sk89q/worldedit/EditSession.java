// Stand-in for WorldEdit's EditSession: the world a paste goes to.
package com.sk89q.worldedit;

import com.sk89q.worldedit.extent.Extent;
import com.sk89q.worldedit.world.World;

public class EditSession implements Extent, AutoCloseable {
    private final World world;

    EditSession(World world) { this.world = world; }

    public World getWorld() { return world; }

    @Override
    public void close() {}
}
