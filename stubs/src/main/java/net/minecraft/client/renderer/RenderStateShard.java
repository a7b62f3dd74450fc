// A stand-in for the Minecraft type RenderStateShard, not the real one.
package net.minecraft.client.renderer;

import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;

/** A named piece of render state; with no GPU the setup and clear actions are only kept. */
public abstract class RenderStateShard {
    protected final String name;
    protected final Runnable setupState, clearState;

    public RenderStateShard(String name, Runnable setupState, Runnable clearState) {
        this.name = name; this.setupState = setupState; this.clearState = clearState;
    }

    @Override public String toString() { return name; }

    protected static final TransparencyStateShard f_110136_ = new TransparencyStateShard("lightning_transparency");
    protected static final TransparencyStateShard f_110139_ = new TransparencyStateShard("translucent_transparency");
    protected static final ShaderStateShard f_173091_ = new ShaderStateShard(GameRenderer::m_172820_);
    protected static final ShaderStateShard f_173104_ = new ShaderStateShard(GameRenderer::m_172820_);
    protected static final DepthTestStateShard f_110113_ = new DepthTestStateShard("lequal_depth_test");
    protected static final CullStateShard f_110110_ = new CullStateShard("no_cull");
    protected static final WriteMaskStateShard f_110115_ = new WriteMaskStateShard("color_write");
    protected static final OutputStateShard f_110126_ = new OutputStateShard("translucent_target");

    public static class TransparencyStateShard extends RenderStateShard { TransparencyStateShard(String n) { super(n, () -> {}, () -> {}); } }
    public static class DepthTestStateShard extends RenderStateShard { DepthTestStateShard(String n) { super(n, () -> {}, () -> {}); } }
    public static class CullStateShard extends RenderStateShard { CullStateShard(String n) { super(n, () -> {}, () -> {}); } }
    public static class WriteMaskStateShard extends RenderStateShard { WriteMaskStateShard(String n) { super(n, () -> {}, () -> {}); } }
    public static class OutputStateShard extends RenderStateShard { OutputStateShard(String n) { super(n, () -> {}, () -> {}); } }

    public static class ShaderStateShard extends RenderStateShard {
        final Supplier<ShaderInstance> shader;
        public ShaderStateShard(Supplier<ShaderInstance> shader) { super("shader", () -> {}, () -> {}); this.shader = shader; }
    }

    public static class TextureStateShard extends RenderStateShard {
        final ResourceLocation texture;
        public TextureStateShard(ResourceLocation texture, boolean blur, boolean mipmap) {
            super("texture", () -> {}, () -> {}); this.texture = texture;
        }
    }
}
