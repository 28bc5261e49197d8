// Stand-in for Minecraft's ServerLevel: a level of the server, with its saved data and the particles it sends.
package net.minecraft.server.level;

import java.util.List;

import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, DimensionDataStorage dataStorage) {
        super(dimension, false);
        this.server = server;
        this.dataStorage = dataStorage;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    @Override
    public List<ServerPlayer> players() {
        return server.getPlayerList().getPlayers().stream().filter(p -> p.level() == this).toList();
    }

    /** Sent to that player when in this level and within 32 blocks, or 512 when forced. */
    public boolean sendParticles(ServerPlayer player, SimpleParticleType type, boolean force, double x, double y, double z,
            int count, double xDist, double yDist, double zDist, double speed) {
        double range = force ? 512 : 32;
        if (player.level() != this || player.position().distanceToSqr(x, y, z) > range * range) return false;
        server.addParticles(player, type.name(), count);
        return true;
    }
}
