// A stand-in for the Minecraft type ShaderInstance, not the real one.
package net.minecraft.client.renderer;

/** No GPU: nothing runs a shader, so it holds nothing. */
public class ShaderInstance {
}
