// A stand-in for the Mojang type BufferBuilder, not the real one.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

/** Keeps no vertex data: counts finished vertices (a vertex is finished by m_5752_). */
public class BufferBuilder implements VertexConsumer {
    /** Vertices finished since the last {@link #reset()}. */
    public int vertices;

    public BufferBuilder(int capacity) { }

    public VertexConsumer m_252986_(Matrix4f matrix, float x, float y, float z) { return this; }
    public VertexConsumer m_6122_(int r, int g, int b, int a) { return this; }
    public VertexConsumer m_7421_(float u, float v) { return this; }
    public void m_5752_() { vertices++; }

    /** Returns the vertices counted so far and starts counting again. */
    public int reset() { int n = vertices; vertices = 0; return n; }
}
