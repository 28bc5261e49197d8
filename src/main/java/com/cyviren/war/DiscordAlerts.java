/*
 * Posts plain-text messages as JSON bodies to a webhook URL read from a settings file, doing the
 * HTTP work on one daemon thread. load reads the file, or creates it first, then checks the URL
 * and swaps in the new settings. It starts the sender thread the first time it runs. send
 * snapshots those settings, builds the request on the caller's thread and queues only the network
 * call. stop ends the thread, and after that send does nothing until load runs again. Failed calls
 * and replies with status 300 or above are logged and the message is dropped, with no retry.
 */
package com.cyviren.war;

import com.cyviren.CyviRen;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.neoforged.fml.loading.FMLPaths;

/** Posts battle events and intruder alerts to the Discord webhook named in config/cyviren-discord.json. */
public final class DiscordAlerts {
    /**
     * Pretty printing only shapes the default file written when none exists.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final HttpClient CLIENT = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();
    /**
     * Replaced as a whole and never changed in place, so send's local copy sees one consistent URL
     * and switch. It starts with an empty URL, which send treats as alerts off.
     */
    private static volatile Settings settings = new Settings();
    private static ExecutorService sender;

    /**
     * Gson fills these by field name, and a key missing from the file keeps the initial value, so
     * a file without intruderAlerts leaves it true.
     */
    private static final class Settings {
        String webhookUrl = "";
        boolean intruderAlerts = true;
    }

    private DiscordAlerts() {}

    /**
     * Writes the file with alerts off when it is missing. An invalid URL throws and the settings in
     * force stay.
     */
    public static synchronized void load() throws IOException {
        Path path = FMLPaths.CONFIGDIR.get().resolve("cyviren-discord.json");
        // The default written here has an empty URL, so a first start reads it back and runs with
        // alerts off instead of failing.
        if (!Files.exists(path)) {
            Files.createDirectories(path.getParent());
            Files.writeString(path, GSON.toJson(new Settings()));
        }
        Settings loaded = GSON.fromJson(Files.readString(path), Settings.class);
        // A file holding only null, or an explicit null URL, fails here rather than later at
        // send's isEmpty call.
        if (loaded == null || loaded.webhookUrl == null) throw new IllegalArgumentException("cyviren-discord.json needs a webhookUrl");
        if (!loaded.webhookUrl.isEmpty()) {
            URI uri = URI.create(loaded.webhookUrl);
            if (!uri.isAbsolute() || uri.getHost() == null || !("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme())))
                throw new IllegalArgumentException("Discord webhookUrl must be an absolute http or https URL");
        }
        // Assigned only after every check, so any exception above leaves the previous settings in
        // force.
        settings = loaded;
        // Created once and kept across reloads; after stop, the next load builds a fresh thread.
        if (sender == null) sender = Executors.newSingleThreadExecutor(task -> {
            Thread thread = new Thread(task, "cyviren-discord");
            thread.setDaemon(true);
            return thread;
        });
    }

    /** Queues the message for the sender thread, so the server thread never waits on Discord. */
    public static synchronized void send(boolean intruder, String message) {
        Settings current = settings;
        // Returns silently before the first load, after stop, when the URL is empty, or for an
        // intruder alert while those are switched off.
        if (sender == null || current.webhookUrl.isEmpty() || (intruder && !current.intruderAlerts)) return;
        JsonObject body = new JsonObject();
        body.addProperty("content", message);
        // Built from the snapshot now, so a reload between queueing and sending does not change
        // where this message goes.
        HttpRequest request = HttpRequest.newBuilder(URI.create(current.webhookUrl)).timeout(Duration.ofSeconds(10))
                .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(body.toString())).build();
        sender.execute(() -> {
            try {
                // The body is discarded and only the status is read.
                int status = CLIENT.send(request, HttpResponse.BodyHandlers.discarding()).statusCode();
                if (status >= 300) CyviRen.LOGGER.warn("Discord webhook answered {}; alert dropped", status);
            } catch (IOException | InterruptedException e) {
                CyviRen.LOGGER.warn("Discord alert failed and was dropped: {}", e.toString());
            }
        });
    }

    /** Ends the sender; alerts still queued are dropped. */
    public static synchronized void stop() {
        // shutdownNow interrupts a call in progress, which lands in the catch below as an
        // InterruptedException and is logged.
        if (sender != null) sender.shutdownNow();
        sender = null;
    }
}
