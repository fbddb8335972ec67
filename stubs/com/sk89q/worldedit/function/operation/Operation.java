// Stand-in for WorldEdit's Operation: work to run.
package com.sk89q.worldedit.function.operation;

import com.sk89q.worldedit.WorldEditException;

public interface Operation {
    void run() throws WorldEditException;
}
