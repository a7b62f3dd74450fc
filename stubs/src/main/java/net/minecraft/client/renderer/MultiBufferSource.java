// A stand-in for the Minecraft type MultiBufferSource, not the real one.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType type);

    static BufferSource m_109898_(BufferBuilder builder) { return new BufferSource(builder); }

    /** Hands out one builder for every layer; ending a batch adds its vertices to {@link #drawn}. */
    class BufferSource implements MultiBufferSource {
        private final BufferBuilder builder;
        /** Vertices handed over by every m_109911_ so far. */
        public long drawn;

        protected BufferSource(BufferBuilder builder) { this.builder = builder; }

        public VertexConsumer m_6299_(RenderType type) { return builder; }
        public void m_109911_() { drawn += builder.reset(); }
    }
}
