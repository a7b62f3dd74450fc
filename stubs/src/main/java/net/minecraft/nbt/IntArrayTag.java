// A stand-in for the Minecraft type IntArrayTag, not the real one.
package net.minecraft.nbt;

import java.util.Arrays;

public record IntArrayTag(int[] v) implements Tag {
    public IntArrayTag m_6426_() { return new IntArrayTag(v.clone()); }
    @Override public boolean equals(Object o) { return o instanceof IntArrayTag t && Arrays.equals(v, t.v); }
    @Override public int hashCode() { return Arrays.hashCode(v); }
}
