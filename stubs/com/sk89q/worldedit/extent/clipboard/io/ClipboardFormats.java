// Stand-in for WorldEdit's ClipboardFormats: knows .schem and .schematic files by their extension and reads their bytes.
package com.sk89q.worldedit.extent.clipboard.io;

import java.io.File;

public final class ClipboardFormats {
    private ClipboardFormats() {}

    public static ClipboardFormat findByFile(File file) {
        String name = file.getName();
        if (!name.endsWith(".schem") && !name.endsWith(".schematic")) return null;
        return in -> new ClipboardReader() {
            @Override
            public com.sk89q.worldedit.extent.clipboard.Clipboard read() throws java.io.IOException {
                int size = in.readAllBytes().length;
                return () -> size;
            }

            @Override
            public void close() throws java.io.IOException { in.close(); }
        };
    }
}
