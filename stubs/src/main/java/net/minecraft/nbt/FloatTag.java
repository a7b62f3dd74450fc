// A stand-in for the Minecraft type FloatTag, not the real one.
package net.minecraft.nbt;

public record FloatTag(float v) implements Tag {
    public FloatTag m_6426_() { return this; }
}
