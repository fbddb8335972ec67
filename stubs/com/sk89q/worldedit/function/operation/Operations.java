// Stand-in for WorldEdit's Operations.
package com.sk89q.worldedit.function.operation;

import com.sk89q.worldedit.WorldEditException;

public final class Operations {
    private Operations() {}

    /**
     * Runs the operation once, whereas WorldEdit keeps resuming it until no follow-up operation is
     * left.
     */
    public static void complete(Operation op) throws WorldEditException { op.run(); }
}
