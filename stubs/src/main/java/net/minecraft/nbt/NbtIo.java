// A stand-in for the Minecraft type NbtIo, not the real one.
package net.minecraft.nbt;

import java.io.*;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/** Binary NBT: a root compound as type byte, empty name and payload; files are gzipped. */
public class NbtIo {
    static int id(Tag t) {
        return t instanceof ByteTag ? 1 : t instanceof IntTag ? 3 : t instanceof LongTag ? 4 : t instanceof FloatTag ? 5
            : t instanceof DoubleTag ? 6 : t instanceof StringTag ? 8 : t instanceof ListTag ? 9 : t instanceof CompoundTag ? 10 : 11;
    }

    public static void write(CompoundTag tag, DataOutput out) throws IOException {
        out.writeByte(10); out.writeUTF(""); payload(tag, out);
    }

    public static CompoundTag read(DataInput in) throws IOException {
        if (in.readByte() != 10) throw new IOException("root tag must be a compound");
        in.readUTF();
        return (CompoundTag) payload(10, in);
    }

    public static void writeCompressed(CompoundTag tag, File file) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new GZIPOutputStream(new FileOutputStream(file)))) { write(tag, out); }
    }

    public static CompoundTag readCompressed(File file) throws IOException {
        try (DataInputStream in = new DataInputStream(new GZIPInputStream(new FileInputStream(file)))) { return read(in); }
    }

    /**
     * A tag class not matched here falls to the compound cast and throws ClassCastException, where
     * the game writes every tag type.
     */
    private static void payload(Tag t, DataOutput out) throws IOException {
        if (t instanceof ByteTag b) out.writeByte(b.v());
        else if (t instanceof IntTag i) out.writeInt(i.v());
        else if (t instanceof LongTag l) out.writeLong(l.v());
        else if (t instanceof FloatTag f) out.writeFloat(f.v());
        else if (t instanceof DoubleTag d) out.writeDouble(d.v());
        else if (t instanceof StringTag s) out.writeUTF(s.v());
        else if (t instanceof IntArrayTag a) { out.writeInt(a.v().length); for (int v : a.v()) out.writeInt(v); }
        else if (t instanceof ListTag l) {
            out.writeByte(l.isEmpty() ? 0 : id(l.get(0))); out.writeInt(l.size());
            for (Tag e : l) payload(e, out);
        } else {
            for (Map.Entry<String, Tag> e : ((CompoundTag) t).tags.entrySet()) {
                out.writeByte(id(e.getValue())); out.writeUTF(e.getKey()); payload(e.getValue(), out);
            }
            out.writeByte(0);
        }
    }

    /**
     * Types 2, 7 and 12 (short, byte array and long array), which the game reads, throw here, and
     * nesting depth is not limited as it is in the game.
     */
    private static Tag payload(int type, DataInput in) throws IOException {
        switch (type) {
            case 1: return new ByteTag(in.readByte());
            case 3: return new IntTag(in.readInt());
            case 4: return new LongTag(in.readLong());
            case 5: return new FloatTag(in.readFloat());
            case 6: return new DoubleTag(in.readDouble());
            case 8: return new StringTag(in.readUTF());
            case 11: { int[] a = new int[in.readInt()]; for (int i = 0; i < a.length; i++) a[i] = in.readInt(); return new IntArrayTag(a); }
            case 9: {
                int element = in.readByte(), n = in.readInt();
                ListTag l = new ListTag();
                for (int i = 0; i < n; i++) l.add(payload(element, in));
                return l;
            }
            case 10: {
                CompoundTag c = new CompoundTag();
                for (int t; (t = in.readByte()) != 0; ) { String key = in.readUTF(); c.tags.put(key, payload(t, in)); }
                return c;
            }
            default: throw new IOException("unknown tag type " + type);
        }
    }
}
