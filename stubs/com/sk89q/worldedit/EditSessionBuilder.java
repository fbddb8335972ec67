// Stand-in for WorldEdit's EditSessionBuilder.
package com.sk89q.worldedit;

import com.sk89q.worldedit.world.World;

public class EditSessionBuilder {
    private World world;

    public EditSessionBuilder world(World world) {
        this.world = world;
        return this;
    }

    public EditSession build() { return new EditSession(world); }
}
