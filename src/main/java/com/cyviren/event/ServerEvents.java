/*
 * Ties the mod's services to the server lifecycle. Startup loads the country settings and Discord
 * alerts, then starts BlueMap if it is enabled and present. Shutdown clears notifier state and
 * stops both services. Each tick, capture progress is advanced; border and territory checks run
 * every 10 ticks, war sync every 20, and claim completion and map refresh every 200.
 */
package com.cyviren.event;

import com.cyviren.CountrySettings;
import com.cyviren.ServerConfig;
import com.cyviren.data.GeoData;
import com.cyviren.integration.BlueMapBridge;
import com.cyviren.network.WarSync;
import com.cyviren.war.DiscordAlerts;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class ServerEvents {
    /**
     * Counts server ticks from 1 to 200, then resets; 200 is a multiple of 10 and 20, so all
     * schedules stay aligned.
     */
    private int ticks;
    @SubscribeEvent public void start(ServerStartingEvent e) {
        ticks=0; TerritoryNotifier.clear();
        // Load failures become an `IllegalStateException` carrying the cause, and the message
        // tells the operator that saved territory was kept.
        try { CountrySettings.load(e.getServer()); DiscordAlerts.load(); } catch (Exception ex) { throw new IllegalStateException("Invalid geopolitical configuration. Check countries JSON and Discord settings; saved territory has not been reset.", ex); }
        if (ServerConfig.BLUEMAP.get() && ModList.get().isLoaded("bluemap")) BlueMapBridge.initialize(e.getServer());
    }
    @SubscribeEvent public void stop(ServerStoppedEvent e) { TerritoryNotifier.clear(); DiscordAlerts.stop(); if (ModList.get().isLoaded("bluemap")) BlueMapBridge.stop(); }
    @SubscribeEvent public void tick(ServerTickEvent.Post e) {
        ticks++; GeoData data=GeoData.get(e.getServer().overworld()); data.tickCaptures(e.getServer().overworld());
        // At 20 ticks per second this is twice a second.
        if (ticks%10==0) { BorderRenderer.tick(e.getServer()); TerritoryNotifier.tick(e.getServer()); }
        if (ticks%20==0) WarSync.tick(e.getServer());
        // Returns before tick 200, so only every 200th tick (10 seconds at 20 ticks per second)
        // finishes due claims, using wall-clock milliseconds.
        if (ticks<200) return; ticks=0; data.finishDueClaims(System.currentTimeMillis());
        // The map is marked synced only after a refresh; while BlueMap is disabled the dirty flag
        // stays set.
        if (ServerConfig.BLUEMAP.get() && ModList.get().isLoaded("bluemap") && data.isMapDirty()) { BlueMapBridge.refresh(e.getServer().overworld()); data.markMapSynced(); }
    }
}
