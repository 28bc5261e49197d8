// Stand-in for NeoForge's NeoForge class: the game event bus, the real bus library's EventBus.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;

public final class NeoForge {
    /** Built anew by the stand-in server at each start, so a second start in one JVM begins without old listeners. */
    public static IEventBus EVENT_BUS = BusBuilder.builder().build();
}
