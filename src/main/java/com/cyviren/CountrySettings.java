/*
 * Keeps a JSON file of country definitions in the world's serverconfig folder in step with the
 * saved GeoData. On first load it writes that file, built from the countries already saved or from
 * four built-in defaults. It then reads the file, checks every entry and the set as a whole, and
 * only after all checks pass does it create missing countries, seed starting land for countries
 * without claims, and reapply each entry's name, tag and color. Online players then get their team
 * tags refreshed.
 */
package com.cyviren;

import com.cyviren.command.CountryCommands;
import com.cyviren.data.GeoData;
import com.cyviren.model.Country;
import com.cyviren.war.CaptureRules;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;

/** Server-side declaration of country names and initial ownership. */
public final class CountrySettings {
    /**
     * Passed into every country that this class creates from config.
     */
    public static final UUID UNASSIGNED = new UUID(0L, 0L);
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * One JSON entry as Gson reads and writes it; the chunk bounds are inclusive on both ends, as
     * the seeding loops show.
     */
    public static final class Definition {
        public String id, name, tag, color;
        public int minChunkX, maxChunkX, minChunkZ, maxChunkZ;
        public boolean seedTerritory;
        /**
         * Mirrors a saved country, and the color keeps only its low 24 bits, so 0xFF5555 becomes
         * "#FF5555". Chunk bounds stay 0 and seedTerritory stays false, so no region is seeded
         * from this entry.
         */
        Definition(Country country) {
            this.id = country.id().toString(); this.name = country.name(); this.tag = country.tag();
            this.color = String.format("#%06X", country.color() & 0xFFFFFF);
        }
        /**
         * Built-in default for index 0 to 3; any other index throws from the array lookups. The
         * UUID is name-based, so the same index always gives the same id. Each index gets a 32 by
         * 32 chunk quadrant around the origin: index 0 covers x and z -32..-1, and index 3 covers
         * 0..31 on both axes.
         */
        Definition(int index) {
            this.id = UUID.nameUUIDFromBytes(("cyviren:country:" + index).getBytes(StandardCharsets.UTF_8)).toString();
            this.name = new String[]{"Redonia","Westhaven","Valoria","Solaria"}[index];
            this.tag = new String[]{"RED","BLU","VAL","SOL"}[index];
            this.color = new String[]{"#FF5555","#5555FF","#55FF55","#FFFF55"}[index];
            minChunkX = index % 2 == 0 ? -32 : 0; maxChunkX = minChunkX + 31;
            minChunkZ = index < 2 ? -32 : 0; maxChunkZ = minChunkZ + 31;
            seedTerritory = true;
        }
    }

    /**
     * Resolved against the world root, so each world keeps its own file.
     */
    public static Path path(MinecraftServer server) {
        return server.getWorldPath(LevelResource.ROOT).resolve("serverconfig/cyviren-countries.json");
    }

    public static void load(MinecraftServer server) throws IOException {
        GeoData data = GeoData.get(server.overworld());
        Path path = path(server);
        Definition[] defs;
        // The file is generated only when it is missing; an existing file is never rewritten by
        // this method.
        if (!Files.exists(path)) {
            List<Definition> generated = new ArrayList<>();
            // Sorting by name gives the written entries a stable order.
            data.countries().stream().sorted(Comparator.comparing(Country::name)).forEach(country -> generated.add(new Definition(country)));
            if (generated.isEmpty()) for (int i = 0; i < 4; i++) generated.add(new Definition(i));
            else for (int i = 0; generated.size() < 4 && i < 4; i++) {
                Definition def = new Definition(i);
                def.seedTerritory = false;
                if (!generated.stream().anyMatch(existing -> existing.id.equals(def.id) || existing.name.equalsIgnoreCase(def.name) || existing.tag.equalsIgnoreCase(def.tag))) generated.add(def);
            }
            defs = generated.toArray(Definition[]::new);
            Files.createDirectories(path.getParent());
            Files.writeString(path, GSON.toJson(defs));
        } else defs = GSON.fromJson(Files.readString(path), Definition[].class);
        // Gson returns null for an empty or literal-null file; that case and counts outside 1..64
        // are rejected before anything is changed.
        if (defs == null || defs.length < 1 || defs.length > 64) throw new IllegalArgumentException("Expected 1..64 country definitions");
        Set<UUID> ids = new HashSet<>(); Set<String> names = new HashSet<>(), tags = new HashSet<>(); Set<Long> starts = new HashSet<>();
        for (Definition def : defs) { // Validate the whole set before mutating saved ownership.
            UUID id = UUID.fromString(def.id);
            // Name and tag uniqueness is case-insensitive through lowercasing under Locale.ROOT,
            // so "Red" and "RED" clash. Tags must be 1 to 8 ASCII letters or digits, and colors a
            // # followed by six hex digits.
            if (!ids.add(id) || def.name == null || def.name.isBlank() || def.name.length() > 40 || !names.add(def.name.toLowerCase(Locale.ROOT))
                    || def.tag == null || !def.tag.matches("[A-Za-z0-9]{1,8}") || !tags.add(def.tag.toLowerCase(Locale.ROOT))
                    || def.color == null || !def.color.matches("#[0-9A-Fa-f]{6}")) throw new IllegalArgumentException("Invalid/duplicate country name, tag, ID or color");
            // Region checks run only for definitions that will actually seed: seedTerritory is set
            // and the country is missing or has no claims, mirroring the seeding condition below.
            if (def.seedTerritory && (data.country(id) == null || data.country(id).claims().isEmpty())) {
                // Computed in long so that wide bounds cannot overflow int; the default 32 by 32
                // region gives 1,024 chunks, far under the 1,000,000 cap.
                long area = ((long) def.maxChunkX - def.minChunkX + 1L) * ((long) def.maxChunkZ - def.minChunkZ + 1L);
                if (def.minChunkX > def.maxChunkX || def.minChunkZ > def.maxChunkZ || area > 1_000_000L
                        || Math.abs((long) def.minChunkX) > 1_800_000L || Math.abs((long) def.maxChunkX) > 1_800_000L
                        || Math.abs((long) def.minChunkZ) > 1_800_000L || Math.abs((long) def.maxChunkZ) > 1_800_000L)
                    throw new IllegalArgumentException("Invalid starting region");
                // Every chunk must be unowned in saved data and not already taken by an earlier
                // definition in this file; the starts set catches overlap between two new regions.
                for (int x = def.minChunkX; x <= def.maxChunkX; x++) for (int z = def.minChunkZ; z <= def.maxChunkZ; z++) {
                    long packed = CaptureRules.chunk(x, z);
                    if (data.owner(packed) != null || !starts.add(packed)) {
                        throw new IllegalArgumentException("Starting territories overlap existing claims or another definition");
                    }
                }
            }
        }
        // Removing an entry from the file cannot delete a saved country; load fails instead.
        for (Country existing : data.countries()) if (!ids.contains(existing.id()))
            throw new IllegalArgumentException("Existing countries must remain in config: " + existing.name());
        for (Definition def : defs) {
            UUID id = UUID.fromString(def.id);
            Country country = data.country(id);
            if (country == null) {
                // The color already matched the hex pattern, so parsing its six digits cannot
                // fail, e.g. "#FF5555" gives 0xFF5555. The region's minimum corner is passed as a
                // packed chunk.
                country = new Country(id, def.name, def.tag, UNASSIGNED, Integer.parseInt(def.color.substring(1), 16), CaptureRules.chunk(def.minChunkX, def.minChunkZ));
                country.members().clear(); // Config-created countries start without members.
                data.registerCountry(country);
            }
            if (country.claims().isEmpty() && def.seedTerritory) // Seed territory only for countries without claims.
                for (int x = def.minChunkX; x <= def.maxChunkX; x++) for (int z = def.minChunkZ; z <= def.maxChunkZ; z++) data.assignEmpty(country, CaptureRules.chunk(x, z));
            // Runs for existing countries too, so edits to name, tag or color in the file take
            // effect on every load.
            country.configure(def.name, def.tag, Integer.parseInt(def.color.substring(1), 16));
        }
        data.changed();
        // Reapply team tags for online players.
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            Country country = data.countryOf(player.getUUID());
            if (country != null) CountryCommands.applyTeamTag(player, country);
        }
    }
}
