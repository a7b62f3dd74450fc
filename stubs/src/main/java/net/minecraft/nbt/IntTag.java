// A stand-in for the Minecraft type IntTag, not the real one.
package net.minecraft.nbt;

public record IntTag(int v) implements Tag {
    public IntTag m_6426_() { return this; }
}
