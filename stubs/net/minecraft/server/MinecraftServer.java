// Stand-in for Minecraft's MinecraftServer: the overworld and the nether, the players, the scoreboard, queued tasks and the printed output.
package net.minecraft.server;

import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.core.HolderLookup;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.scores.Scoreboard;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
    private final Path gameDir;
    private final PrintStream out;
    private final HolderLookup.Provider registries = new HolderLookup.Provider() {};
    private final Map<String, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final Scoreboard scoreboard = new Scoreboard();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Map<String, Map<String, Integer>> particles = new TreeMap<>();

    public MinecraftServer(Path gameDir, PrintStream out) {
        this.gameDir = gameDir;
        this.out = out;
        // The overworld keeps its saved data in world/data, the nether in world/DIM-1/data.
        addLevel("overworld", "data");
        addLevel("the_nether", "DIM-1/data");
    }

    private void addLevel(String name, String dataFolder) {
        levels.put(name, new ServerLevel(this, new ResourceKey<>(ResourceLocation.fromNamespaceAndPath("minecraft", name)),
                new DimensionDataStorage(getWorldPath(new LevelResource(dataFolder)), registries)));
    }

    public ServerLevel overworld() {
        return levels.get("overworld");
    }

    /** The level by its path, such as the_nether, or null. */
    public ServerLevel getLevel(String name) {
        return levels.get(name);
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Scoreboard getScoreboard() {
        return scoreboard;
    }

    public Path getWorldPath(LevelResource resource) {
        return gameDir.resolve("world").resolve(resource.id()).normalize();
    }

    public HolderLookup.Provider registryAccess() {
        return registries;
    }

    /** Queues a task for the server thread; it runs at the start of the next tick. */
    public void execute(Runnable task) {
        // In this stub every task waits for the next tickServer, while the real server runs a task
        // at once when execute is called on its own thread.
        tasks.add(task);
    }

    public void tickServer() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        // Only the Post tick event is posted here, while NeoForge also posts ServerTickEvent.Pre
        // before a tick's work.
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
        flushParticles();
    }

    public void saveAllData() throws IOException {
        for (ServerLevel level : levels.values()) level.getDataStorage().save();
    }

    public void print(String kind, Object who, Object text) {
        out.println("[" + kind + "] " + who + ": " + text);
    }

    public void addParticles(ServerPlayer player, String type, int count) {
        particles.computeIfAbsent(player.getScoreboardName(), name -> new TreeMap<>()).merge(type, count, Integer::sum);
    }

    /** One line a player for the particles sent since the last flush. */
    public void flushParticles() {
        particles.forEach((name, counts) -> print("particles", name, counts.entrySet().stream()
                .map(e -> e.getValue() + " " + e.getKey()).reduce((a, b) -> a + ", " + b).orElse("")));
        particles.clear();
    }
}
