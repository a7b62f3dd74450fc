// A stand-in for the Minecraft type DimensionDataStorage, not the real one.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

/** Keeps saved data by name, each as an NBT file NAME.dat in the level's data folder. */
public class DimensionDataStorage {
    private final Path folder;
    private final Map<String, SavedData> cache = new HashMap<>();

    public DimensionDataStorage(Path folder) { this.folder = folder; }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        SavedData known = cache.get(name);
        if (known != null) return (T) known;
        T data;
        Path file = folder.resolve(name + ".dat");
        try {
            data = Files.exists(file) ? load.apply(NbtIo.readCompressed(file.toFile()).m_128469_("data")) : create.get();
        } catch (IOException error) {
            // An unreadable file throws here; the game logs the error and uses create instead.
            throw new java.io.UncheckedIOException(error);
        }
        cache.put(name, data);
        return data;
    }

    /** Writes every dirty entry to its file. */
    public void m_78151_() {
        cache.forEach((name, data) -> {
            if (!data.isDirty()) return;
            try {
                Files.createDirectories(folder);
                CompoundTag root = new CompoundTag();
                root.m_128365_("data", data.m_7176_(new CompoundTag()));
                NbtIo.writeCompressed(root, folder.resolve(name + ".dat").toFile());
                data.setDirty(false);
            } catch (IOException error) {
                // A failed write throws too, ending the loop; the game logs it and continues.
                throw new java.io.UncheckedIOException(error);
            }
        });
    }
}
