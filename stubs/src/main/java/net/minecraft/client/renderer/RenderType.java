// A stand-in for the Minecraft type RenderType, not the real one.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

/** A layer of vertices; the buffers count vertices whatever the layer, so a layer holds nothing. */
public class RenderType extends RenderStateShard {
    private static final RenderType TEXT_BACKGROUND = m_173215_("text_background", DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS,
            256, false, true, CompositeState.m_110628_().m_173292_(f_173091_).m_110685_(f_110139_).m_110691_(false));

    /**
     * Every argument is dropped, so all layers are alike; Minecraft's RenderType keeps its name,
     * vertex format, mode and buffer size and runs the setup and clear actions around drawing.
     */
    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling,
                      boolean sortOnUpload, Runnable setupState, Runnable clearState) { }

    public static RenderType m_173215_(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                                        boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        return new RenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, null, null);
    }

    public static RenderType m_269166_() { return TEXT_BACKGROUND; }

    /** The shards a layer is made of. */
    public static final class CompositeState {
        public static CompositeStateBuilder m_110628_() { return new CompositeStateBuilder(); }

        public static final class CompositeStateBuilder {
            public CompositeStateBuilder m_173292_(ShaderStateShard shard) { return this; }
            public CompositeStateBuilder m_173290_(TextureStateShard shard) { return this; }
            public CompositeStateBuilder m_110685_(TransparencyStateShard shard) { return this; }
            public CompositeStateBuilder m_110661_(CullStateShard shard) { return this; }
            public CompositeStateBuilder m_110687_(WriteMaskStateShard shard) { return this; }
            public CompositeStateBuilder m_110663_(DepthTestStateShard shard) { return this; }
            public CompositeStateBuilder m_110675_(OutputStateShard shard) { return this; }
            public CompositeState m_110691_(boolean outline) { return new CompositeState(); }
        }
    }
}
