/*
 * Runs the game server's Main.run on its own thread against a game directory, feeding console
 * lines from a queue and collecting everything printed in memory. The constructor starts the
 * server, send queues lines, await polls the output, and stop queues "stop", joins the thread and
 * returns the output; exitCode is meaningful only after stop.
 */
package com.cyviren;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.minecraft.server.Main;

/** The stand-in server run in-process on a game directory: console lines in, printed lines out. */
final class TestServer {
    /**
     * One-second warning and capture and zero-second empty claims, so battle tests finish within a
     * few dozen ticks.
     */
    static final String FAST = "[war]\nwarningSeconds = 1\ncaptureSeconds = 1\n[territory]\nemptyClaimSeconds = 0\n";
    private final BlockingQueue<String> input = new LinkedBlockingQueue<>();
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private final Thread thread;
    /**
     * Stays -1 until Main.run returns, including when stop's join times out.
     */
    private volatile int exitCode = -1;

    TestServer(Path dir) {
        PrintStream out = new PrintStream(output, true, StandardCharsets.UTF_8);
        // readLine blocks on the queue, so the console waits for the next queued line instead of
        // reaching end of input.
        BufferedReader in = new BufferedReader(Reader.nullReader()) {
            @Override
            public String readLine() throws IOException {
                try {
                    return input.take();
                } catch (InterruptedException e) {
                    // readLine may only throw IOException, so interruption is passed on as its
                    // interrupted-I/O subtype.
                    throw new InterruptedIOException();
                }
            }
        };
        thread = new Thread(() -> exitCode = Main.run(dir, in, out));
        thread.start();
    }

    /** Writes config/cyviren-common.toml and returns the directory. */
    static Path config(Path dir, String toml) throws IOException {
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/cyviren-common.toml"), toml);
        return dir;
    }

    static String run(Path dir, String... lines) {
        return new TestServer(dir).send(lines).stop();
    }

    TestServer send(String... lines) {
        // Queued lines are read in order, and sending after stop has no reader.
        input.addAll(List.of(lines));
        return this;
    }

    String output() {
        return output.toString(StandardCharsets.UTF_8);
    }

    /** Waits until the output holds the text. */
    void await(String text) throws InterruptedException {
        // Waits at most 200 × 25 ms, five seconds, and returns silently if the text never appears,
        // leaving the caller's assertion to report.
        for (int i = 0; i < 200 && !output().contains(text); i++) Thread.sleep(25);
    }

    String stop() {
        send("stop");
        try {
            // Waits up to 60 seconds; if the server has not exited, the output so far is still
            // returned.
            thread.join(60_000);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        return output();
    }

    int exitCode() {
        return exitCode;
    }
}
