/*
 * Tells players when they cross into another territory and alerts a country when an outsider
 * enters. `ServerEvents` calls `tick` every 10 ticks. It compares each player's current dimension
 * and owner key with the last one seen, and messages the player on change. Alerts go to the
 * country's members and Discord, limited per player and country by a cooldown.
 */
package com.cyviren.event;

import com.cyviren.ServerConfig;
import com.cyviren.data.GeoData;
import com.cyviren.model.Country;
import com.cyviren.war.DiscordAlerts;
import com.cyviren.war.WarNotifications;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class TerritoryNotifier {
    /**
     * `LAST` is keyed by player UUID to their last location key. `COOLDOWNS` is keyed by
     * "playerUUID:countryId" to the millisecond when another alert may be sent.
     */
    private static final Map<UUID,String> LAST = new HashMap<>(); private static final Map<String,Long> COOLDOWNS = new HashMap<>();
    public static void clear() { LAST.clear(); COOLDOWNS.clear(); }
    public static void logout(UUID id) { LAST.remove(id); }
    public static void tick(MinecraftServer server) {
        // Cooldowns that have passed are purged first, so `containsKey` later means the cooldown
        // is still running.
        GeoData data = GeoData.get(server.overworld()); long now=System.currentTimeMillis(); COOLDOWNS.entrySet().removeIf(e->e.getValue()<=now);
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            // Outside the overworld the owner is always null, so the player counts as being in
            // wilderness.
            Country owner = p.serverLevel()==server.overworld() ? data.owner(p.chunkPosition().toLong()) : null;
            // The dimension is part of the key, so stepping through a portal from wilderness to
            // wilderness still shows a message.
            String key=p.level().dimension().location()+":"+(owner==null?"wild":owner.id());
            // `put` returns the previous key. On the first tick after login there is none, so the
            // entry message appears once.
            if (key.equals(LAST.put(p.getUUID(),key))) continue;
            p.displayClientMessage(Component.literal(owner==null?"You entered the Wilderness":"Welcome to "+owner.name()+" ["+owner.tag()+"]"),true);
            // Members, spectators and players entering wilderness get only the action-bar message.
            if (owner==null || owner.members().contains(p.getUUID()) || p.isSpectator() || !ServerConfig.INTRUDER_ALERTS.get()) continue;
            // The config value is in seconds; 30 becomes 30,000 ms after now.
            String pair=p.getUUID()+":"+owner.id(); if (COOLDOWNS.containsKey(pair)) continue; COOLDOWNS.put(pair,now+ServerConfig.INTRUDER_COOLDOWN.get()*1000L);
            Country own=data.countryOf(p.getUUID()); String line=p.getGameProfile().getName()+" ("+(own==null?"no country":own.name())+") entered "+owner.name()+". "+WarNotifications.location(p.chunkPosition().toLong());
            WarNotifications.country(server,owner,"INTRUDER ALERT",line,ServerConfig.DEFEND_COLOR.get(),false); DiscordAlerts.send(true,"INTRUDER ALERT | "+line);
        }
    }
}
