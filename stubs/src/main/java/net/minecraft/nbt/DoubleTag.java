// A stand-in for the Minecraft type DoubleTag, not the real one.
package net.minecraft.nbt;

public record DoubleTag(double v) implements Tag {
    public DoubleTag m_6426_() { return this; }
}
