// A stand-in for the Minecraft type RenderStateShard, not the real one.
package net.minecraft.client.renderer;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

/** A piece of render state; with no GPU nothing applies it, so a shard holds nothing. */
public abstract class RenderStateShard {
    protected static final TransparencyStateShard f_110136_ = new TransparencyStateShard(), f_110139_ = new TransparencyStateShard();
    protected static final ShaderStateShard f_173091_ = new ShaderStateShard(GameRenderer::m_172820_), f_173104_ = new ShaderStateShard(GameRenderer::m_172820_);
    protected static final DepthTestStateShard f_110113_ = new DepthTestStateShard();
    protected static final CullStateShard f_110110_ = new CullStateShard();
    protected static final WriteMaskStateShard f_110115_ = new WriteMaskStateShard();
    protected static final OutputStateShard f_110126_ = new OutputStateShard();

    public static class TransparencyStateShard extends RenderStateShard { }
    public static class DepthTestStateShard extends RenderStateShard { }
    public static class CullStateShard extends RenderStateShard { }
    public static class WriteMaskStateShard extends RenderStateShard { }
    public static class OutputStateShard extends RenderStateShard { }
    public static class ShaderStateShard extends RenderStateShard {
        /**
         * The shader supplier is ignored; Minecraft's ShaderStateShard keeps it and makes that
         * shader active when the layer is set up.
         */
        public ShaderStateShard(Supplier<ShaderInstance> shader) { }
    }
    public static class TextureStateShard extends RenderStateShard {
        public TextureStateShard(ResourceLocation texture, boolean blur, boolean mipmap) { }
    }
}
