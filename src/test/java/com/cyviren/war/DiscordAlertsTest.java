package com.cyviren.war;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.discord.WebhookServer;
import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.neoforged.fml.loading.FMLPaths;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DiscordAlertsTest {
    @TempDir
    Path dir;
    private final List<String> posted = new CopyOnWriteArrayList<>();
    private HttpServer receiver;
    private Path file;

    @BeforeEach
    void start() throws Exception {
        FMLPaths.loadAbsolutePaths(dir);
        file = Files.createDirectories(dir.resolve("config")).resolve("cyviren-discord.json");
        receiver = WebhookServer.start(0, posted::add);
    }

    @AfterEach
    void stop() {
        DiscordAlerts.stop();
        receiver.stop(0);
    }

    private void settings(String url, boolean intruders) throws Exception {
        Files.writeString(file, "{\"webhookUrl\": \"" + url + "\", \"intruderAlerts\": " + intruders + "}");
    }

    private String url() {
        return "http://127.0.0.1:" + receiver.getAddress().getPort() + "/webhook";
    }

    private void await(int count) throws InterruptedException {
        for (int i = 0; i < 100 && posted.size() < count; i++) Thread.sleep(20);
    }

    @Test
    void missingFileIsWrittenWithAlertsOffAndABadUrlKeepsTheSettingsInForce() throws Exception {
        DiscordAlerts.load();
        String written = Files.readString(file);
        assertTrue(written.contains("\"webhookUrl\": \"\"") && written.contains("\"intruderAlerts\": true"), written);
        DiscordAlerts.send(false, "unsent");
        settings(url(), true);
        DiscordAlerts.load();
        settings("ftp://127.0.0.1/hook", true);
        assertThrows(IllegalArgumentException.class, DiscordAlerts::load);
        settings("/relative", true);
        assertThrows(IllegalArgumentException.class, DiscordAlerts::load);
        DiscordAlerts.send(false, "ATTACK ENDED | A -> B");
        await(1);
        assertEquals(List.of("ATTACK ENDED | A -> B"), posted);
    }

    @Test
    void intruderSwitchSilencesOnlyIntruderAlerts() throws Exception {
        settings(url(), false);
        DiscordAlerts.load();
        DiscordAlerts.send(true, "INTRUDER ALERT | X");
        DiscordAlerts.send(false, "BATTLE STARTED | A -> B");
        await(2);
        assertEquals(List.of("BATTLE STARTED | A -> B"), posted);
    }

    @Test
    void nothingIsSentAfterStop() throws Exception {
        settings(url(), true);
        DiscordAlerts.load();
        DiscordAlerts.stop();
        DiscordAlerts.send(false, "late");
        Thread.sleep(300);
        assertEquals(List.of(), posted);
    }
}
