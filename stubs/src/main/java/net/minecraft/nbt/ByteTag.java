// A stand-in for the Minecraft type ByteTag, not the real one.
package net.minecraft.nbt;

public record ByteTag(byte v) implements Tag {
    public ByteTag m_6426_() { return this; }
}
