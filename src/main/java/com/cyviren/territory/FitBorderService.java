/*
 * Replaces the territory layout so that it fits the overworld's current world border, split into
 * four quadrants. fit refuses to run while captures are active or while the border is resizing. It
 * then builds a FitBorderPlan and orders the four loaded countries to match the countries JSON
 * file. Next it prepares the replacement data, writes a compressed NBT backup of the current
 * GeoData, and only then applies the replacement. If the backup write throws, the live data stays
 * as it was.
 */
package com.cyviren.territory;

import com.cyviren.CountrySettings;
import com.cyviren.CyviRen;
import com.cyviren.ServerConfig;
import com.cyviren.data.GeoData;
import com.cyviren.model.Country;
import com.google.gson.Gson;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.SharedConstants;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.storage.LevelResource;

public final class FitBorderService {
    /**
     * The chunk count of the plan, the path of the backup file written, and the countries in JSON
     * order.
     */
    public record Result(long chunks, Path backup, List<Country> countries) {}

    private FitBorderService() {
    }

    public static Result fit(MinecraftServer server) throws IOException {
        GeoData data = GeoData.get(server.overworld());
        if (!data.captures().isEmpty())
            throw new IllegalArgumentException("End all active attacks before fitting the worldborder.");
        WorldBorder border = server.overworld().getWorldBorder();
        // Bounds read during a lerp would describe a border that is still moving.
        if (border.getLerpRemainingTime() > 0)
            throw new IllegalArgumentException("Wait for the worldborder to finish resizing first.");

        var plan = FitBorderPlan.fromBounds(border.getMinX(), border.getMinZ(), border.getMaxX(), border.getMaxZ(),
                ServerConfig.FIT_BORDER_MAX_CHUNKS.get());
        // The JSON file decides the order in which the countries are handed to prepareFitBorder.
        var countries = orderedCountries(server, data);
        // The replacement is computed before any file is written, and it is applied only after the
        // backup succeeds.
        var replacement = data.prepareFitBorder(plan, countries);

        // Save the current territory data before replacing it.
        Path directory = server.getWorldPath(LevelResource.ROOT).resolve("data/cyviren-backups");
        Files.createDirectories(directory);
        // A temp file gets a unique name, so repeated fits never overwrite earlier backups.
        Path backup = Files.createTempFile(directory, "before-fitborder-", ".dat");
        var root = new CompoundTag();
        root.put("data", data.save(new CompoundTag(), server.registryAccess()));
        // Records the game data version next to the saved data.
        root.putInt("DataVersion", SharedConstants.getCurrentVersion().getDataVersion().getVersion());
        NbtIo.writeCompressed(root, backup);

        data.applyFitBorder(replacement);
        CyviRen.LOGGER.info("Worldborder fitted: {} chunks; previous territory saved to {}",
                plan.chunkCount(), backup);
        // Returns a copy, so callers cannot change the working list.
        return new Result(plan.chunkCount(), backup, List.copyOf(countries));
    }

    private static List<Country> orderedCountries(MinecraftServer server, GeoData data) throws IOException {
        // Both counts must be four: the countries loaded in GeoData and the entries in the JSON
        // file.
        if (data.countries().size() != 4)
            throw new IllegalArgumentException("/country fitborder requires exactly four countries.");
        // Reads the JSON file fresh from disk rather than trusting in-memory settings. Any entry
        // whose id is not loaded makes the call fail.
        CountrySettings.Definition[] definitions = new Gson().fromJson(Files.readString(CountrySettings.path(server)),
                CountrySettings.Definition[].class);
        if (definitions == null || definitions.length != 4)
            throw new IllegalArgumentException("The countries JSON must contain exactly four countries. Reload it first.");
        List<Country> countries = new ArrayList<>();
        Set<UUID> ids = new HashSet<>();
        for (var definition : definitions) {
            // A malformed id string makes UUID.fromString throw IllegalArgumentException. The ids
            // set turns a repeated id into the same error.
            var id = UUID.fromString(definition.id);
            var country = data.country(id);
            if (country == null || !ids.add(id))
                throw new IllegalArgumentException("Country IDs do not match loaded countries. Reload settings first.");
            countries.add(country);
        }
        return countries;
    }
}
