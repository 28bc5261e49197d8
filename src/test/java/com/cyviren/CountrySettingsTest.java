/*
 * Checks that bad country definitions stop the server at start with exit code 1 and the expected
 * message. Each case writes a JSON array to the world's serverconfig countries file in a temporary
 * directory, starts the in-process server, sends stop and searches the printed output. The second
 * test shows that a country already saved in the world cannot be dropped from the file, and that
 * deleting the file makes the next start write four definitions.
 */
package com.cyviren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The countries file's checks, each stopping the start with the mod's message. */
class CountrySettingsTest {
    @TempDir
    Path dir;
    private Path countries;

    @BeforeEach
    void paths() throws Exception {
        // This is the path the server reads country definitions from under the game directory.
        countries = Files.createDirectories(dir.resolve("world/serverconfig")).resolve("cyviren-countries.json");
    }

    /**
     * The id is a name-based UUID of the name, so the same name gives the same id across runs.
     * Each region is 2x2 chunks: minX 0 covers chunk x 0..1 and minX 5 covers 5..6, so those two
     * never overlap, while minX 0 and 1 share x 1.
     */
    private static String country(String name, String tag, String color, int minX, boolean seed) {
        return "{\"id\": \"" + UUID.nameUUIDFromBytes(name.getBytes()) + "\", \"name\": \"" + name + "\", \"tag\": \"" + tag + "\", \"color\": \"" + color
                + "\", \"minChunkX\": " + minX + ", \"maxChunkX\": " + (minX + 1) + ", \"minChunkZ\": 0, \"maxChunkZ\": 1, \"seedTerritory\": " + seed + "}";
    }

    private String refused(String... definitions) throws Exception {
        Files.writeString(countries, "[" + String.join(",", definitions) + "]");
        TestServer server = new TestServer(dir);
        String out = server.stop();
        // The whole output is the failure message, so a wrong exit code shows why the server
        // stopped.
        assertEquals(1, server.exitCode(), out);
        return out;
    }

    @Test
    void invalidOrDuplicateDefinitionsAndOverlapsAreRefused() throws Exception {
        String invalid = "Caused by: java.lang.IllegalArgumentException: Invalid/duplicate country name, tag, ID or color";
        // These three cases all expect the same combined message; the first two pairs also repeat
        // the colour, and the third has a short colour string.
        assertTrue(refused(country("Aland", "AL", "#112233", 0, true), country("aland", "BL", "#112233", 5, true)).contains(invalid));
        assertTrue(refused(country("Aland", "AL", "#112233", 0, true), country("Bland", "al", "#112233", 5, true)).contains(invalid));
        assertTrue(refused(country("Aland", "AL", "#1122", 0, true)).contains(invalid));
        // Regions starting at 0 and 1 overlap on chunk column x 1.
        assertTrue(refused(country("Aland", "AL", "#112233", 0, true), country("Bland", "BL", "#112233", 1, true))
                .contains("Starting territories overlap existing claims or another definition"));
    }

    @Test
    void savedCountriesCannotBeLeftOutAndArePaddedToFour() throws Exception {
        Files.writeString(countries, "[" + country("Aland", "AL", "#112233", 0, true) + "," + country("Redonia", "RR", "#445566", 5, true) + "]");
        // This first run saves both countries into the world, so the file below, which omits
        // Redonia, is refused.
        TestServer.run(dir);
        assertTrue(refused(country("Aland", "AL", "#112233", 0, true)).contains("Existing countries must remain in config: Redonia"));
        Files.delete(countries);
        // With the file gone, the start writes a fresh one holding the saved countries plus
        // padding entries up to four.
        TestServer.run(dir);
        String padded = Files.readString(countries);
        // Splitting on the id key gives one more piece than there are keys, so four entries give
        // five pieces.
        assertEquals(4, padded.split("\"id\"").length - 1, padded);
        assertTrue(padded.contains("\"Westhaven\"") && padded.contains("\"Valoria\"") && !padded.contains("\"RED\"") && padded.contains("\"seedTerritory\": false"), padded);
    }
}
