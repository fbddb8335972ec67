// Stand-in for WorldEdit's NeoForgeAdapter: the game's level seen as a WorldEdit world.
package com.sk89q.worldedit.neoforge;

import com.sk89q.worldedit.world.World;
import net.minecraft.server.level.ServerLevel;

public final class NeoForgeAdapter {
    private NeoForgeAdapter() {}

    public static World adapt(ServerLevel level) { return () -> "overworld"; }
}
