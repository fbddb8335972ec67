// Stand-in for WorldEdit's Extent: where blocks go.
package com.sk89q.worldedit.extent;

public interface Extent {}
