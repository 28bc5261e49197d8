/*
 * Drives the mod end to end through the in-process server's console, one test per command or
 * behaviour, and asserts on exact substrings of the printed output. Each run starts a fresh server
 * on a temporary directory, feeds lines such as login, move, tick and player commands, then stops
 * it. The FAST config shortens warnings, captures and empty claims so battles finish within a few
 * ticks. State carried between runs in one test lives only in that directory's world and config
 * files, so later runs see what earlier ones saved.
 */
package com.cyviren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.discord.WebhookServer;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** One test a job of shared/jobs.md, each through the stand-in server's console. */
class JobsTest {
    /** Alice joins Redonia (north-west) and Bob Westhaven (north-east); chunk (0,-1) is Westhaven's, beside Redonia. */
    private static final String[] TWO = {"login Alice -8 64 -8", "login Bob 100 64 -100", "Alice /country join RED", "Bob /country join BLU"};
    /**
     * A fresh directory per test, so no saved world or config leaks between tests.
     */
    @TempDir
    Path dir;
    private Path countries;

    @BeforeEach
    void fast() throws Exception {
        // Writes the short timings before any server starts; tests that need other settings
        // overwrite this file.
        TestServer.config(dir, TestServer.FAST);
        countries = dir.resolve("world/serverconfig/cyviren-countries.json");
    }

    /**
     * Each call is a full start-to-stop cycle and returns everything printed.
     */
    private String run(String... lines) {
        return TestServer.run(dir, lines);
    }

    /**
     * Puts the TWO setup lines first, so both players are logged in and in their countries before
     * the test's own lines run.
     */
    private static String[] two(String... lines) {
        String[] all = new String[TWO.length + lines.length];
        System.arraycopy(TWO, 0, all, 0, TWO.length);
        System.arraycopy(lines, 0, all, TWO.length, lines.length);
        return all;
    }

    private static void has(String out, String... expected) {
        // On failure the message shows the missing line and the whole output.
        for (String line : expected) assertTrue(out.contains(line), () -> "missing: " + line + "\n" + out);
    }

    @Test
    void startWritesAndSeedsCountriesAndRefusesAnInvalidFile() throws Exception {
        // The first start writes the default file and seeds each country with 1024 chunks, which
        // the info line shows after joining SOL.
        has(run("login Sol 0 64 0", "Sol /country join SOL", "Sol /country info"), "[SOL] Solaria | Members: 1 | Territory: 1024 chunks");
        String json = Files.readString(countries);
        has(json, "\"Redonia\"", "\"RED\"", "\"Westhaven\"", "\"BLU\"", "\"Valoria\"", "\"VAL\"", "\"SOL\"", "\"#FFFF55\"");
        // A tag containing a hyphen makes the next start fail with exit code 1.
        Files.writeString(countries, json.replace("\"RED\"", "\"R-D\""));
        TestServer server = new TestServer(dir);
        has(server.stop(), "Invalid geopolitical configuration. Check countries JSON and Discord settings");
        assertEquals(1, server.exitCode());
    }

    @Test
    void listShowsNamesSorted() {
        has(run("/country list"), "[command ok] Server: Countries: Redonia, Solaria, Valoria, Westhaven");
    }

    @Test
    void joinSetsTeamTagAndRefuses() {
        // Joining by the lower-case tag "red" still finds Redonia, and the name line shows the
        // team colour and a team named with the gw_ prefix.
        String out = run("login Alice", "Alice /country join red", "Alice /country join BLU", "login Bob", "Bob /country join Nowhere");
        has(out, "[name] Alice: {#FF5555}[RED] {#FF5555}Alice (team gw_", ", RED)", "[command ok] Alice: Joined Redonia.",
                "[command failed] Alice: Leave your current country first.", "[command failed] Bob: Country not found. Use /country list.");
    }

    @Test
    void createIsAlwaysRefused() {
        has(run("login Alice", "Alice /country create Newland NEW"), "[command failed] Alice: Countries are configured in the world serverconfig/cyviren-countries.json");
    }

    @Test
    void infoShowsCountryOrRefuses() {
        has(run("login Alice", "Alice /country info", "Alice /country join VAL", "Alice /country info"),
                "[command failed] Alice: You are not in a country.", "[command ok] Alice: [VAL] Valoria | Members: 1 | Territory: 1024 chunks | Wars: 0");
    }

    @Test
    void leaderInvites() {
        // An invite adds the player straight away; a non-leader's invite and inviting someone
        // already in a country are both refused.
        String out = run(two("login Carol", "Alice /country invite Carol", "Carol /country invite Bob", "Alice /country invite Bob"));
        has(out, "[chat] Carol: You joined Redonia.", "[command ok] Alice: Carol joined your country.",
                "[command failed] Carol: Only a country leader can invite players.", "[command failed] Alice: That player already belongs to a country.");
    }

    @Test
    void operatorRemovesLeaderAndLeadershipPasses() {
        // The player-issued leave with a name argument is unknown to that player, while the
        // console form removes the leader. The removed player's name loses its tag and colour, and
        // the remaining member becomes leader and can make peace.
        String out = run(two("login Carol", "Alice /country invite Carol", "Bob /country leave Carol", "/country leave Alice", "Carol /country peace BLU"));
        has(out, "[command failed] Bob: Unknown or incomplete command", "[command ok] Server: Removed Alice from Redonia.",
                "[chat] Alice: A server operator removed you from Redonia.", "[name] Alice: Alice\n", "[chat] Carol: Country leader: Carol (Redonia).",
                "[command ok] Carol: Peace agreed with Westhaven.");
    }

    @Test
    void declareAndPeace() {
        // Declaring war succeeds for a plain member, but making peace is refused until the leader
        // does it; the defender's war count goes 1 then 0.
        String out = run(two("login Carol", "Alice /country invite Carol", "Carol /country declare BLU", "Bob /country info",
                "Carol /country peace BLU", "Alice /country peace BLU", "Bob /country info"));
        has(out, "[command ok] Carol: War declared on Westhaven.", "Bob: [BLU] Westhaven | Members: 1 | Territory: 1024 chunks | Wars: 1",
                "[command failed] Carol: Only a country leader can make peace.", "[command ok] Alice: Peace agreed with Westhaven.",
                "Bob: [BLU] Westhaven | Members: 1 | Territory: 1024 chunks | Wars: 0");
    }

    @Test
    void claimIsGrantedOnTheTenSecondPass() {
        // x -600 lies in chunk -38 and touches nothing, while x -520 is chunk -33 and borders the
        // territory. A second claim at z -24 is refused while the first is pending. Even with
        // emptyClaimSeconds 0, the count is 1024 after 199 ticks and 1025 after 200.
        String out = run(two("move Alice -600 64 -8", "Alice /country claim", "move Alice -520 64 -8", "Alice /country claim",
                "move Alice -520 64 -24", "Alice /country claim", "tick 199", "Alice /country info", "tick", "Alice /country info"));
        has(out, "[command failed] Alice: New claims must touch your existing territory.", "[command ok] Alice: Empty claim started.",
                "[command failed] Alice: Your country already has an empty claim in progress.", "Territory: 1024 chunks", "Territory: 1025 chunks");
    }

    @Test
    void captureTransfersTheChunk() {
        // The first 20 ticks cover the one-second warning and the next 20 the one-second capture.
        // Afterwards the attacker has 1025 chunks, the defender 1023, and a second capture next
        // door is refused by the cooldown.
        String out = run(two("move Alice 8 64 -8", "Alice /country capture", "tick 20", "tick 20",
                "Alice /country info", "Bob /country info", "move Alice 24 64 -8", "Alice /country capture"));
        has(out, "[chat] Bob: {#FF5555}ATTACK ANNOUNCED: {#FF5555}Capture begins in 1 seconds. X: 8 Z: -8 (chunk 0, -1)",
                "[title] Alice: {#5599FF}BATTLE STARTED", "[title] Alice: {#55FF55}TERRITORY CAPTURED", "[title] Bob: {#FF5555}TERRITORY LOST",
                "[chat] Bob: {#FF5555}TERRITORY LOST: {#FF5555}Redonia captured a chunk from Westhaven.",
                "Alice: [RED] Redonia | Members: 1 | Territory: 1025 chunks", "Bob: [BLU] Westhaven | Members: 1 | Territory: 1023 chunks",
                "[command failed] Alice: Your country is on capture cooldown.");
    }

    @Test
    void attackerCancels() {
        // Only the attacking side may cancel; after withdrawal the territory is unchanged at 1024.
        String out = run(two("move Alice 8 64 -8", "Alice /country capture", "Bob /country cancel", "Alice /country cancel", "Alice /country info"));
        has(out, "[command failed] Bob: Your country is not attacking.", "[chat] Bob: {#FF5555}ATTACK ENDED: {#FF5555}The attacking country withdrew.",
                "[title] Alice: {#5599FF}ATTACK ENDED", "[command ok] Alice: Attack withdrawn.", "Territory: 1024 chunks");
    }

    @Test
    void bordersShowParticlesRepeatedly() {
        // The first borders call is refused outside a country; after joining, exactly two particle
        // lines appear across the command and ten ticks.
        String out = run("login Alice -8 64 -8", "Alice /country borders", "Alice /country join RED", "Alice /country borders", "tick 10");
        has(out, "[command failed] Alice: You are not in a country.", "[command ok] Alice: Showing your country borders for 15 seconds.");
        assertEquals(2, out.split("\\[particles] Alice: \\d+ END_ROD").length - 1, out);
    }

    @Test
    void reloadAppliesEditsOrReportsABrokenFile() throws Exception {
        // An empty run writes the default file so it can be edited. Renaming Redonia to Rubria
        // with tag RUB takes effect on the next start, while a player's reload is unknown to that
        // player.
        run();
        Files.writeString(countries, Files.readString(countries).replace("Redonia", "Rubria").replace("\"RED\"", "\"RUB\""));
        String out = run("login Alice", "Alice /country join RUB", "Alice /country reload");
        // Putting back the RED tag and changing the colour is applied by the console reload. The
        // name line then shows the new colour, and the info line keeps the Rubria name still in
        // the file.
        Files.writeString(countries, Files.readString(countries).replace("\"RUB\"", "\"RED\"").replace("#FF5555", "#FF0000"));
        out += run("login Alice", "/country reload", "Alice /country info");
        TestServer server = new TestServer(dir).send("tick");
        // Waits until the server echoes the tick, so it has started and read the file before the
        // file is emptied.
        server.await("> tick");
        Files.writeString(countries, "[]");
        // Reloading an empty array fails and is reported with the exception's class name.
        out += server.send("/country reload").stop();
        has(out, "[command ok] Alice: Joined Rubria.", "[command failed] Alice: Unknown or incomplete command",
                "[name] Alice: {#FF0000}[RED] {#FF0000}Alice (team gw_1806edcd-4e1, DARK_RED)", "Server: Country and Discord settings reloaded.", "Alice: [RED] Rubria",
                "[command failed] Server: Settings were not fully reloaded: IllegalArgumentException. Check country IDs, regions and Discord URL.");
    }

    @Test
    void fitBorderSplitsTheBorderIntoQuadrants() throws Exception {
        // The default border is too large to fit. A border given a 60-second resize is refused
        // while it moves. A 1024-block border gives 64x64 = 4096 chunks, split into four quadrants
        // of 1024.
        String out = run("/country fitborder", "border 0 0 2048 60", "/country fitborder", "border 0 0 1024", "/country fitborder", "login Alice",
                "Alice /country join SOL", "Alice /country info");
        has(out, "[command failed] Server: Worldborder covers", "[command failed] Server: Wait for the worldborder to finish resizing first.",
                "[command ok] Server: Worldborder fitted: 4096 chunks across four countries.", "Server: NW: Redonia (1024 chunks)",
                "Server: NE: Westhaven (1024 chunks)", "Server: SW: Valoria (1024 chunks)", "Server: SE: Solaria (1024 chunks)");
        // Exactly one backup exists, matching the one fit that succeeded.
        try (var backups = Files.list(dir.resolve("world/data/cyviren-backups"))) {
            assertEquals(1, backups.count());
        }
    }

    @Test
    void territoryIsProtectedFromOutsiders() {
        // Runs one long session against the RED territory. An outsider is denied breaking,
        // placing, item use, hitting, interacting, buckets and trampling, while plain door use is
        // allowed. The same break is allowed in the nether, and again once the player is made
        // operator.
        String out = run(two("break Bob -8 64 -8", "break Alice -8 64 -8", "place Bob -600 64 0 -8 64 -8", "setblock -8 64 -8 oak_door",
                "use Bob -8 64 -8", "use Bob -8 64 -8 up stone", "hit Bob -8 64 -8", "interact Bob -8 64 -8", "move Bob -6 64 -8",
                "setblock -8 63 -8 stone", "bucket Bob -8 63 -8", "trample Bob -8 64 -8", "explode -512 64 0 1", "move Bob 0 64 0 the_nether",
                "break Bob -8 64 -8", "op Bob", "move Bob 0 64 0", "break Bob -8 64 -8"));
        // The explosion has radius 1, so it touches a 3x3x3 cube of 27 blocks; 18 kept means two
        // of its three x layers are protected.
        has(out, "[break] Bob: denied", "[action bar] Bob: Protected territory: Redonia", "[break] Alice: allowed", "[place] Bob: denied",
                "[use] Bob: allowed\n> use Bob -8 64 -8 up stone", "[use] Bob: denied", "[hit] Bob: denied", "[interact] Bob: denied",
                "[interact specific] Bob: denied", "[bucket] Bob: denied", "[trample] Bob: denied", "[explosion] -512 64 0: 18 of 27 blocks kept",
                "> break Bob -8 64 -8\n[break] Bob: allowed\n> op Bob", "> break Bob -8 64 -8\n[break] Bob: allowed\n> stop");
    }

    @Test
    void protectionSwitchesTakeEffect() throws Exception {
        // Each switch flips one result: doors become usable by nobody outside, placing is allowed,
        // explosions keep nothing, and operators no longer bypass.
        TestServer.config(dir, "[territory]\nallowDoors = false\nprotectExplosions = false\nadminBypass = false\nprotectPlace = false\n");
        String out = run(two("setblock -8 64 -8 oak_trapdoor", "use Bob -8 64 -8", "place Bob -8 64 -8", "explode -8 64 -8", "op Bob", "break Bob -8 64 -8"));
        has(out, "[use] Bob: denied", "[place] Bob: allowed", "[explosion] -8 64 -8: 0 of 27 blocks kept", "[break] Bob: denied");
    }

    @Test
    void entryMessagesAndOneIntruderAlertPerCooldown() {
        // The outsider enters, leaves to the wilderness and enters again within the cooldown, so
        // only one intruder alert is printed.
        String out = run(two("tick 10", "move Bob -8 64 -8", "tick 10", "move Bob -600 64 -8", "tick 10", "move Bob -8 64 -8", "tick 10"));
        has(out, "[action bar] Bob: Welcome to Redonia [RED]", "[action bar] Bob: You entered the Wilderness",
                "[chat] Alice: {#FF5555}INTRUDER ALERT: {#FF5555}Bob (Westhaven) entered Redonia. X: -8 Z: -8 (chunk -1, -1)");
        assertEquals(1, out.split("INTRUDER ALERT:").length - 1, out);
    }

    @Test
    void loginRestoresTeamTagAndNames() {
        // The first run saves the membership; the second only logs in, and the tag and tab-list
        // name come back from saved state.
        run(TWO);
        has(run("login Alice"), "[name] Alice: {#FF5555}[RED] {#FF5555}Alice (team gw_", "[tab list] Alice: {#FF5555}[RED] Alice");
    }

    @Test
    void warHudIsDrawnAndClientNamesTakeTheRosterColour() throws Exception {
        Path png = dir.resolve("hud.png");
        // The client line sets the view to that player, and screen writes the HUD to a PNG after
        // the battle has begun.
        String out = run(two("move Alice 8 64 -8", "Alice /country capture", "client Alice", "tick 20", "screen " + png));
        has(out, "[client player] Alice: {#FF5555}Alice", "[client player] Bob: {#5555FF}Bob");
        BufferedImage image = ImageIO.read(png.toFile());
        boolean accent = false;
        // Scans the right half of pixel row 20 for that exact colour.
        for (int x = image.getWidth() / 2; x < image.getWidth(); x++) accent |= image.getRGB(x, 20) == 0xFF66AAFF;
        assertTrue(accent, "the attacker's accent bar is drawn");
    }

    @Test
    void blueMapMarkersFollowClaimsWithinTheBorder() {
        // With a 256-block border, only markers inside it are produced, so nothing reaches z -512.
        // After the capture, the merged strip x -128..16 z -16..0 includes the taken chunk 0, -1.
        String out = run(two("border 0 0 256", "tick", "map", "move Alice 8 64 -8", "Alice /country capture", "tick 200", "map"));
        has(out, "[map] overworld: cyviren_country_", " [RED] Redonia", "territory_24 Redonia x -128..0 z -128..-112 fill #FF5555 alpha 0.25",
                "territory_31 Redonia x -128..16 z -16..0 fill #FF5555 alpha 0.25");
        assertFalse(out.contains("z -512"), out);
    }

    @Test
    void discordReceivesBattleEventsAndIntruderAlerts() throws Exception {
        List<String> posted = new CopyOnWriteArrayList<>();
        // Port 0 lets the system pick a free port; each received message text is added to posted.
        HttpServer webhook = WebhookServer.start(0, posted::add);
        try {
            // The config directory already exists from fast(), and the URL points at the local
            // receiver.
            Files.writeString(dir.resolve("config/cyviren-discord.json"), "{\"webhookUrl\": \"http://127.0.0.1:" + webhook.getAddress().getPort() + "/hook\"}");
            TestServer server = new TestServer(dir).send(two("move Alice 8 64 -8", "Alice /country capture", "tick 10"));
            // Sending happens on another thread, so this polls up to 100 times at 50 ms, about
            // five seconds, until both messages arrive.
            for (int i = 0; i < 100 && posted.size() < 2; i++) Thread.sleep(50);
            server.stop();
        } finally {
            // Closed in finally so a failing server does not leave the port open.
            webhook.stop(0);
        }
        assertTrue(posted.contains("ATTACK ANNOUNCED | Redonia -> Westhaven | Capture begins in 1 seconds. X: 8 Z: -8 (chunk 0, -1)"), posted.toString());
        assertTrue(posted.contains("INTRUDER ALERT | Alice (Redonia) entered Westhaven. X: 8 Z: -8 (chunk 0, -1)"), posted.toString());
    }

    @Test
    void savedStateSurvivesARestart() throws Exception {
        // This replaces FAST without emptyClaimSeconds, so the empty claim started below is still
        // pending after the restart.
        TestServer.config(dir, "[war]\nwarningSeconds = 1\ncaptureSeconds = 1\n");
        // The first run leaves a pending claim, a freshly captured chunk at 0, -1, and an attack
        // in progress on Solaria's chunk 0, 0; the second run checks that all three were saved.
        run(two("login Carol 520 64 8", "login Dave", "Carol /country join VAL", "Dave /country join SOL", "move Alice -520 64 -8",
                "Alice /country claim", "move Alice 8 64 -8", "Alice /country capture", "tick 40", "move Carol 8 64 8", "Carol /country capture"));
        String out = run(two("login Carol 8 64 8", "move Alice -520 64 -24", "Alice /country claim", "move Bob 8 64 -8", "Bob /country capture",
                "Carol /country capture", "Alice /country info"));
        has(out, "[command failed] Alice: Your country already has an empty claim in progress.",
                "[command failed] Bob: This recently captured chunk is temporarily protected.",
                "[command failed] Carol: One of these countries already participates in an attack.", "Alice: [RED] Redonia | Members: 1 | Territory: 1025 chunks");
    }

    @Test
    void commonConfigTakesEffectAtStart() throws Exception {
        // protectBreak false lets an outsider break in a claim, and allowSelfJoin false refuses a
        // join until the player is operator.
        TestServer.config(dir, "[territory]\nprotectBreak = false\n[countries]\nallowSelfJoin = false\n");
        String out = run("login Alice", "login Bob 8 64 -8", "Alice /country join RED", "op Alice", "Alice /country join RED", "break Bob -8 64 -8");
        has(out, "[command failed] Alice: Ask a country leader for an invitation.", "[command ok] Alice: Joined Redonia.", "[break] Bob: allowed");
    }
}
