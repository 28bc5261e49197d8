// Stand-in for the Minecraft server's entry point: loads the mod as NeoForge's loader does, runs an integrated
// server with one local client, and takes the console lines listed in the README from standard input.
package net.minecraft.server;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.toml.TomlParser;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import de.bluecolored.bluemap.api.BlueMapAPI;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.BlockSnapshot;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public final class Main {
    private final MinecraftServer server;
    private final PrintStream out;
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final List<LayeredDraw.Layer> layers;

    private Main(MinecraftServer server, PrintStream out, List<LayeredDraw.Layer> layers) {
        this.server = server;
        this.out = out;
        this.layers = layers;
    }

    public static void main(String[] args) {
        // The game directory is the first argument here, so running without one throws
        // ArrayIndexOutOfBoundsException. Minecraft's server Main instead parses named options and
        // defaults to the working directory.
        System.exit(run(Path.of(args[0]), new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)), System.out));
    }

    /** Starts the server in the game directory, takes console lines until stop or the end of input, and returns the exit code. */
    public static int run(Path gameDir, BufferedReader in, PrintStream out) {
        Main main;
        try {
            Files.createDirectories(gameDir);
            main = start(gameDir, out);
        } catch (Throwable e) {
            out.println("[error] Server start failed: " + e);
            for (Throwable cause = e.getCause(); cause != null; cause = cause.getCause()) out.println("[error] Caused by: " + cause);
            return 1;
        }
        try {
            for (String line; (line = in.readLine()) != null; ) {
                // Text from the first # on is dropped, so a command using a tag such as
                // #minecraft:logs loses its tail here. Minecraft's console passes the line on
                // whole.
                line = line.replaceFirst("#.*", "").trim();
                if (line.isEmpty()) continue;
                out.println("> " + line);
                if (line.equals("stop")) break;
                try {
                    main.handle(line, line.split("\\s+"));
                } catch (Exception e) {
                    out.println("[error] " + e);
                }
                main.server.flushParticles();
            }
            // Only ServerStoppedEvent is posted, and before the save. NeoForge posts
            // ServerStoppingEvent first and ServerStoppedEvent only after the server has saved and
            // shut down.
            NeoForge.EVENT_BUS.post(new ServerStoppedEvent(main.server));
            main.server.saveAllData();
            BlueMapAPI.disable();
            return 0;
        } catch (Exception e) {
            out.println("[error] " + e);
            return 1;
        }
    }

    private static Main start(Path gameDir, PrintStream out) throws Exception {
        FMLPaths.loadAbsolutePaths(gameDir);
        NeoForge.EVENT_BUS = BusBuilder.builder().build();
        Minecraft.reset();
        IEventBus modBus = BusBuilder.builder().build();
        // Find each mod as the loader does: the classes beside a META-INF/neoforge.mods.toml.
        List<Path> roots = new ArrayList<>();
        Set<String> ids = new HashSet<>(Set.of("minecraft", "neoforge", "bluemap"));
        for (URL url : Collections.list(Main.class.getClassLoader().getResources("META-INF/neoforge.mods.toml"))) {
            Path toml = Path.of(url.toURI());
            roots.add(toml.getParent().getParent());
            List<UnmodifiableConfig> mods = new TomlParser().parse(Files.readString(toml)).get("mods");
            mods.forEach(mod -> ids.add(mod.get("modId")));
        }
        ModList.load(ids);
        List<ModContainer> containers = new ArrayList<>();
        for (Path root : roots) {
            List<Class<?>> classes = new ArrayList<>();
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : files.filter(f -> f.toString().endsWith(".class")).sorted().toList()) {
                    String name = root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".").replaceAll("\\.class$", "");
                    classes.add(Class.forName(name, false, Main.class.getClassLoader()));
                }
            }
            for (Class<?> type : classes) {
                Mod mod = type.getAnnotation(Mod.class);
                if (mod == null) continue;
                ModContainer container = new ModContainer(mod.value());
                // Only a constructor taking exactly (IEventBus, ModContainer) works here, and any
                // other shape ends the start with NoSuchMethodException. FML also accepts mod
                // constructors with no arguments, or with these and Dist in any order.
                type.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
                containers.add(container);
            }
            // Client subscribers are registered too: this is an integrated server.
            for (Class<?> type : classes) {
                EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
                if (subscriber != null) (subscriber.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(type);
            }
        }
        // Only these two mod-bus events are posted, so handlers for FMLCommonSetupEvent,
        // FMLClientSetupEvent or the other lifecycle events never run here.
        modBus.post(new RegisterPayloadHandlersEvent());
        List<LayeredDraw.Layer> layers = modBus.post(new RegisterGuiLayersEvent()).getLayers();
        for (ModContainer container : containers) container.getConfigs().forEach((type, spec) -> {
            Path file = FMLPaths.CONFIGDIR.get().resolve(container.getModId() + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml");
            try {
                // A missing file gives an empty in-memory config and nothing is written back, and
                // every config type is read from the config directory. NeoForge writes missing
                // files with defaults and keeps server configs in the world's serverconfig folder.
                spec.acceptConfig(Files.exists(file) ? new TomlParser().parse(Files.readString(file)) : Config.inMemory());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        MinecraftServer server = new MinecraftServer(gameDir, out);
        Main main = new Main(server, out, layers);
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(main.dispatcher));
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));
        BlueMapAPI.enable(new BlueMapAPI(server.overworld()));
        out.println("[server] Started in " + gameDir);
        return main;
    }

    private void handle(String line, String[] w) throws Exception {
        if (w[0].startsWith("/")) {
            command(null, line.substring(1));
            return;
        }
        switch (w[0]) {
            case "login" -> login(w[1], w.length > 4 ? vec(w, 2) : new Vec3(0.5, 64, 0.5));
            case "logout" -> logout(player(w[1]));
            case "op" -> player(w[1]).setPermissionLevel(4);
            case "move" -> {
                ServerLevel level = server.getLevel(w.length > 5 ? w[5] : "overworld");
                if (level == null) throw new IllegalArgumentException("No level " + w[5]);
                player(w[1]).moveTo(level, vec(w, 2));
            }
            case "gamemode" -> player(w[1]).setSpectator(w[2].equals("spectator"));
            case "tick" -> {
                for (int i = w.length > 1 ? Integer.parseInt(w[1]) : 1; i > 0; i--) server.tickServer();
            }
            case "setblock" -> server.overworld().setBlock(pos(w, 1), Block.byName(w[4]));
            case "break" -> result("break", w[1], new BlockEvent.BreakEvent(pos(w, 2), player(w[1])));
            case "place" -> {
                List<BlockSnapshot> snapshots = new ArrayList<>();
                for (int i = 2; i + 2 < w.length; i += 3) snapshots.add(new BlockSnapshot(pos(w, i)));
                result("place", w[1], snapshots.size() == 1 ? new BlockEvent.EntityPlaceEvent(snapshots.get(0), player(w[1]))
                        : new BlockEvent.EntityMultiPlaceEvent(snapshots, player(w[1])));
            }
            case "use" -> {
                ServerPlayer player = player(w[1]);
                player.setItemInHand(InteractionHand.MAIN_HAND, w.length > 6 ? new ItemStack(Item.byName(w[6])) : ItemStack.EMPTY);
                Direction face = w.length > 5 ? Direction.valueOf(w[5].toUpperCase(Locale.ROOT)) : Direction.UP;
                result("use", w[1], new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, pos(w, 2), face));
            }
            case "hit" -> result("hit", w[1], new PlayerInteractEvent.LeftClickBlock(player(w[1]), pos(w, 2), Direction.UP));
            case "trample" -> result("trample", w[1], new BlockEvent.FarmlandTrampleEvent(pos(w, 2), player(w[1])));
            case "interact" -> {
                ServerPlayer player = player(w[1]);
                BlockPos pos = pos(w, 2);
                Entity mob = new Entity(player.level(), UUID.randomUUID(), new Vec3(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5));
                result("interact", w[1], new PlayerInteractEvent.EntityInteract(player, InteractionHand.MAIN_HAND, mob));
                result("interact specific", w[1], new PlayerInteractEvent.EntityInteractSpecific(player, InteractionHand.MAIN_HAND, mob));
            }
            case "bucket" -> {
                ServerPlayer player = player(w[1]);
                BlockPos pos = pos(w, 2);
                player.lookAt(new Vec3(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5));
                player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Item.byName("bucket")));
                result("bucket", w[1], new PlayerInteractEvent.RightClickItem(player, InteractionHand.MAIN_HAND));
            }
            case "explode" -> explode(pos(w, 1), w.length > 4 ? Integer.parseInt(w[4]) : 1);
            case "border" -> {
                var border = server.overworld().getWorldBorder();
                border.setCenter(Double.parseDouble(w[1]), Double.parseDouble(w[2]));
                if (w.length > 4) border.lerpSizeBetween(border.getSize(), Double.parseDouble(w[3]), Long.parseLong(w[4]) * 1000L);
                else border.setSize(Double.parseDouble(w[3]));
            }
            case "client" -> client(player(w[1]));
            case "screen" -> screen(Path.of(w[1]));
            case "map" -> BlueMapAPI.getInstance().flatMap(api -> api.getWorld(server.overworld())).ifPresent(world -> world.getMaps().forEach(map ->
                    map.getMarkerSets().forEach((id, set) -> {
                        server.print("map", map.getId(), id + " " + set.getLabel());
                        set.getMarkers().forEach((markerId, marker) -> server.print("map", map.getId(), "  " + markerId + " " + marker.getLabel()
                                + " " + marker.getShape() + " fill " + marker.getFillColor()));
                    })));
            case "save" -> server.saveAllData();
            default -> {
                if (w.length > 1 && w[1].startsWith("/")) command(player(w[0]), line.substring(line.indexOf('/') + 1));
                else out.println("[error] Unknown console line: " + line);
            }
        }
    }

    private void command(ServerPlayer player, String command) {
        CommandSourceStack source = new CommandSourceStack(server, player);
        try {
            dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
        }
    }

    private void login(String name, Vec3 position) {
        if (server.getPlayerList().getPlayerByName(name) != null) throw new IllegalArgumentException(name + " is already online");
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        ServerPlayer player = new ServerPlayer(server, server.overworld(), profile, position);
        server.getPlayerList().getPlayers().add(player);
        Level clientLevel = Minecraft.getInstance().level;
        if (clientLevel != null) clientLevel.addPlayer(new Player(clientLevel, profile, position));
        server.print("server", name, "joined the game");
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    private void logout(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        server.getPlayerList().getPlayers().remove(player);
        Minecraft client = Minecraft.getInstance();
        if (client.player != null && client.player.getUUID().equals(player.getUUID())) Minecraft.reset();
        else if (client.level != null) client.level.removePlayer(player.getUUID());
        server.print("server", player, "left the game");
    }

    /** The local client joins as this player, with client-side copies of the online players. */
    private void client(ServerPlayer player) {
        Level level = new Level(player.level().dimension(), true);
        Player self = null;
        for (ServerPlayer online : server.getPlayerList().getPlayers()) {
            Player copy = new Player(level, online.getGameProfile(), online.position());
            level.addPlayer(copy);
            if (online == player) self = copy;
        }
        Minecraft.getInstance().connect(self, level);
        server.print("client", player, "playing as this player");
    }

    private void screen(Path file) throws Exception {
        BufferedImage image = new BufferedImage(480, 270, BufferedImage.TYPE_INT_ARGB);
        GuiGraphics graphics = new GuiGraphics(image);
        for (LayeredDraw.Layer layer : layers) layer.render(graphics, 1F);
        ImageIO.write(image, "png", file.toFile());
        server.print("screen", file, image.getWidth() + "x" + image.getHeight());
        Level level = Minecraft.getInstance().level;
        if (level != null) for (Player player : level.players()) server.print("client player", player.getScoreboardName(), player.getDisplayName());
    }

    private void explode(BlockPos center, int radius) {
        List<BlockPos> blocks = new ArrayList<>();
        for (int x = -radius; x <= radius; x++) for (int y = -radius; y <= radius; y++) for (int z = -radius; z <= radius; z++)
            blocks.add(new BlockPos(center.getX() + x, center.getY() + y, center.getZ() + z));
        int total = blocks.size();
        NeoForge.EVENT_BUS.post(new ExplosionEvent.Detonate(server.overworld(), blocks));
        blocks.forEach(pos -> server.overworld().setBlock(pos, Block.AIR));
        server.print("explosion", center.getX() + " " + center.getY() + " " + center.getZ(), (total - blocks.size()) + " of " + total + " blocks kept");
    }

    private <E extends Event & ICancellableEvent> void result(String action, String name, E event) {
        server.print(action, name, NeoForge.EVENT_BUS.post(event).isCanceled() ? "denied" : "allowed");
    }

    private ServerPlayer player(String name) {
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        if (player == null) throw new IllegalArgumentException("No player named " + name + " is online");
        return player;
    }

    private static BlockPos pos(String[] w, int from) {
        return new BlockPos(Integer.parseInt(w[from]), Integer.parseInt(w[from + 1]), Integer.parseInt(w[from + 2]));
    }

    private static Vec3 vec(String[] w, int from) {
        double[] v = Arrays.stream(w, from, from + 3).mapToDouble(Double::parseDouble).toArray();
        return new Vec3(v[0], v[1], v[2]);
    }
}
