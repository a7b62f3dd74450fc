// A stand-in for the Minecraft type ShaderInstance, not the real one.
package net.minecraft.client.renderer;

/** No GPU: a shader is only its name. */
public class ShaderInstance {
    private final String name;

    public ShaderInstance(String name) { this.name = name; }

    @Override public String toString() { return name; }
}
