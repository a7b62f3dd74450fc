// A stand-in for the Minecraft type RenderType, not the real one.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.util.ArrayList;
import java.util.List;

public class RenderType extends RenderStateShard {
    private static final RenderType TEXT_BACKGROUND = m_173215_("text_background", DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS,
            256, false, true, CompositeState.m_110628_().m_173292_(f_173091_).m_110685_(f_110139_).m_110691_(false));
    private final VertexFormat format;
    private final VertexFormat.Mode mode;
    private final int bufferSize;
    private final CompositeState state;

    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling,
                      boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        this(name, format, mode, bufferSize, setupState, clearState, null);
    }

    private RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, Runnable setupState,
                       Runnable clearState, CompositeState state) {
        super(name, setupState, clearState);
        this.format = format; this.mode = mode; this.bufferSize = bufferSize; this.state = state;
    }

    public static RenderType m_173215_(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                                        boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        return new RenderType(name, format, mode, bufferSize, () -> {}, () -> {}, state);
    }

    public static RenderType m_269166_() { return TEXT_BACKGROUND; }

    /** The shards a layer is made of. */
    public static final class CompositeState {
        final List<RenderStateShard> shards;
        final boolean outline;

        private CompositeState(List<RenderStateShard> shards, boolean outline) { this.shards = shards; this.outline = outline; }

        public static CompositeStateBuilder m_110628_() { return new CompositeStateBuilder(); }

        public static final class CompositeStateBuilder {
            private final List<RenderStateShard> shards = new ArrayList<>();

            private CompositeStateBuilder add(RenderStateShard shard) { shards.add(shard); return this; }
            public CompositeStateBuilder m_173292_(ShaderStateShard shard) { return add(shard); }
            public CompositeStateBuilder m_173290_(TextureStateShard shard) { return add(shard); }
            public CompositeStateBuilder m_110685_(TransparencyStateShard shard) { return add(shard); }
            public CompositeStateBuilder m_110661_(CullStateShard shard) { return add(shard); }
            public CompositeStateBuilder m_110687_(WriteMaskStateShard shard) { return add(shard); }
            public CompositeStateBuilder m_110663_(DepthTestStateShard shard) { return add(shard); }
            public CompositeStateBuilder m_110675_(OutputStateShard shard) { return add(shard); }
            public CompositeState m_110691_(boolean outline) { return new CompositeState(List.copyOf(shards), outline); }
        }
    }
}
