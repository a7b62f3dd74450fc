// A stand-in for the Minecraft type LongTag, not the real one.
package net.minecraft.nbt;

public record LongTag(long v) implements Tag {
    public LongTag m_6426_() { return this; }
}
