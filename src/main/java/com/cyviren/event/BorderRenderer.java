/*
 * Draws the borders of the player's own country as particle lines for 15 seconds after `show` is
 * called. `ACTIVE` maps each player's UUID to an expiry time. `ServerEvents` calls `tick` every 10
 * server ticks, which redraws for each player still online and unexpired. `render` finds that
 * player's claimed chunks near them and calls `edge` for each chunk side that faces unclaimed
 * ground.
 */
package com.cyviren.event;

import com.cyviren.data.GeoData;
import com.cyviren.model.Country;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;

public final class BorderRenderer {
    /**
     * Player UUID mapped to the wall-clock millisecond after which their display stops; it is
     * shared by `show` and `tick`.
     */
    private static final Map<UUID, Long> ACTIVE = new HashMap<>();
    private BorderRenderer() {}
    /**
     * Calling it again while active pushes the expiry 15 seconds past now. It also draws once
     * immediately, so there is no wait for the next tick.
     */
    public static void show(ServerPlayer player) { ACTIVE.put(player.getUUID(), System.currentTimeMillis()+15_000); render(player); }

    public static void tick(MinecraftServer server) {
        long now = System.currentTimeMillis();
        for (Iterator<Map.Entry<UUID, Long>> it=ACTIVE.entrySet().iterator(); it.hasNext();) {
            var e=it.next(); ServerPlayer player=server.getPlayerList().getPlayer(e.getKey());
            // Entries are removed through the iterator, which is what allows removal during
            // iteration; offline players are dropped as well as expired ones.
            if (player==null || e.getValue()<now) it.remove(); else render(player);
        }
    }

    private static void render(ServerPlayer player) {
        // Claims are looked up only in overworld data, so nothing is drawn in other dimensions.
        if (player.serverLevel()!=player.server.overworld()) return;
        Country country = GeoData.get(player.server.overworld()).countryOf(player.getUUID());
        if (country==null) return;
        int y=player.blockPosition().getY()+2;
        for (long chunk : country.claims()) {
            // Unpacks the chunk long as low 32 bits for x and high 32 bits for z, the layout
            // `ChunkPos.asLong` uses; x=3, z=-2 round-trips to cx=3, cz=-2.
            int cx=(int)chunk, cz=(int)(chunk>>>32);
            // Only claims within 8 chunks on each axis of the player are drawn, a 17 by 17 chunk
            // square.
            if (Math.abs(cx-player.chunkPosition().x)>8 || Math.abs(cz-player.chunkPosition().z)>8) continue;
            // Each of the four sides is drawn only when the neighbouring chunk is unclaimed, so
            // edges between two of the country's own chunks stay hidden.
            if (!country.claims().contains(ChunkPos.asLong(cx,cz-1))) edge(player,cx*16,cz*16,cx*16+16,cz*16,y);
            if (!country.claims().contains(ChunkPos.asLong(cx,cz+1))) edge(player,cx*16,cz*16+16,cx*16+16,cz*16+16,y);
            if (!country.claims().contains(ChunkPos.asLong(cx-1,cz))) edge(player,cx*16,cz*16,cx*16,cz*16+16,y);
            if (!country.claims().contains(ChunkPos.asLong(cx+1,cz))) edge(player,cx*16+16,cz*16,cx*16+16,cz*16+16,y);
        }
    }

    private static void edge(ServerPlayer player,int x1,int z1,int x2,int z2,int y) {
        // i runs 0,2,…,16, giving 9 points per 16-block side; for x from 48 to 64 that is 48, 50,
        // …, 64, so corners are shared with the adjacent side.
        for (int i=0;i<=16;i+=2) {
            double x=x1+(x2-x1)*(double)i/16,z=z1+(z2-z1)*(double)i/16;
            // Each point is one particle with zero spread and speed, sent with the player as the
            // receiver.
            player.serverLevel().sendParticles(player, ParticleTypes.END_ROD, true, x,y,z,1,0,0,0,0);
        }
    }
}
