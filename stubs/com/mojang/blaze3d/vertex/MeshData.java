// Stand-in for Mojang's MeshData: a built mesh with nothing in it.
package com.mojang.blaze3d.vertex;

public class MeshData {}
