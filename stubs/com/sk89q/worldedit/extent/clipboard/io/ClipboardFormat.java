// Stand-in for WorldEdit's ClipboardFormat: opens a reader over a schematic file's bytes.
package com.sk89q.worldedit.extent.clipboard.io;

import java.io.IOException;
import java.io.InputStream;

public interface ClipboardFormat {
    ClipboardReader getReader(InputStream in) throws IOException;
}
