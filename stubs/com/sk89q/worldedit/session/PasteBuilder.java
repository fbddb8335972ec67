// Stand-in for WorldEdit's PasteBuilder: its paste only logs where it would paste.
package com.sk89q.worldedit.session;

import com.sk89q.worldedit.EditSession;
import com.sk89q.worldedit.extent.Extent;
import com.sk89q.worldedit.extent.clipboard.Clipboard;
import com.sk89q.worldedit.function.operation.Operation;
import com.sk89q.worldedit.math.BlockVector3;
import org.slf4j.LoggerFactory;

public class PasteBuilder {
    private final Clipboard clipboard;
    private final Extent target;
    private BlockVector3 to = BlockVector3.at(0, 0, 0);

    PasteBuilder(Clipboard clipboard, Extent target) {
        this.clipboard = clipboard;
        this.target = target;
    }

    public PasteBuilder to(BlockVector3 to) {
        this.to = to;
        return this;
    }

    public Operation build() {
        String world = target instanceof EditSession s ? s.getWorld().getName() : "?";
        return () -> LoggerFactory.getLogger("WorldEdit").info("[WorldEdit stand-in] would paste a {}-byte schematic into {} at {}",
                clipboard.size(), world, to);
    }
}
