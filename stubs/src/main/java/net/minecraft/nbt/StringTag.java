// A stand-in for the Minecraft type StringTag, not the real one.
package net.minecraft.nbt;

public record StringTag(String v) implements Tag {
    public StringTag m_6426_() { return this; }
}
