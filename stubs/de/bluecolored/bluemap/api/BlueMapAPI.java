// Stand-in for BlueMap's API: one world, for the overworld, with one map; enable callbacks run when the stand-in server enables it.
package de.bluecolored.bluemap.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

public final class BlueMapAPI {
    private static final List<Consumer<BlueMapAPI>> ENABLE_LISTENERS = new ArrayList<>();
    private static BlueMapAPI instance;
    private final Object overworld;
    private final BlueMapWorld world = new BlueMapWorld(List.of(new BlueMapMap("overworld")));

    public BlueMapAPI(Object overworld) {
        this.overworld = overworld;
    }

    /** Runs now when the API is already enabled, and at each later enable. */
    public static void onEnable(Consumer<BlueMapAPI> listener) {
        ENABLE_LISTENERS.add(listener);
        if (instance != null) listener.accept(instance);
    }

    public static void enable(BlueMapAPI api) {
        instance = api;
        List.copyOf(ENABLE_LISTENERS).forEach(listener -> listener.accept(api));
    }

    public static void disable() {
        instance = null;
    }

    public static Optional<BlueMapAPI> getInstance() {
        return Optional.ofNullable(instance);
    }

    public Optional<BlueMapWorld> getWorld(Object world) {
        return world == overworld ? Optional.of(this.world) : Optional.empty();
    }
}
