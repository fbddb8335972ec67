// Stand-in for WorldEdit's World: a world a paste goes to.
package com.sk89q.worldedit.world;

public interface World {
    String getName();
}
