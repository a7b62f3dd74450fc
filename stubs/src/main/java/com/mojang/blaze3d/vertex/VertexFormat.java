// A stand-in for the Mojang type VertexFormat, not the real one.
package com.mojang.blaze3d.vertex;

/** Vertices are only counted, so a format holds nothing. */
public class VertexFormat {
    public enum Mode { QUADS }
}
