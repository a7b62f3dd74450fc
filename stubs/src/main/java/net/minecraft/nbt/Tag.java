// A stand-in for the Minecraft type Tag, not the real one.
package net.minecraft.nbt;

public interface Tag {
    Tag m_6426_();
}
