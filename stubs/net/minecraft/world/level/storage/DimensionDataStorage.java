// Stand-in for Minecraft's DimensionDataStorage: loads each SavedData from world/data/<id>.dat once and saves it back.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Path dataFolder;
    private final HolderLookup.Provider registries;
    private final Map<String, SavedData> cache = new HashMap<>();

    public DimensionDataStorage(Path dataFolder, HolderLookup.Provider registries) {
        this.dataFolder = dataFolder;
        this.registries = registries;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String id) {
        SavedData data = cache.get(id);
        if (data == null) {
            Path file = dataFolder.resolve(id + ".dat");
            try {
                // The factory's DataFixTypes is ignored, so old data is read without upgrading,
                // and a failed read throws, while the real storage logs it and makes new data.
                data = Files.exists(file) ? factory.deserializer().apply(NbtIo.readCompressed(file).getCompound("data"), registries) : factory.constructor().get();
            } catch (IOException e) {
                throw new UncheckedIOException("Could not read " + file, e);
            }
            cache.put(id, data);
        }
        return (T) data;
    }

    public void save() throws IOException {
        Files.createDirectories(dataFolder);
        for (Map.Entry<String, SavedData> entry : cache.entrySet()) entry.getValue().save(dataFolder.resolve(entry.getKey() + ".dat"), registries);
    }
}
