/*
 * Each call builds a JSON roster that maps every online player in a country to that country's
 * 24-bit color. It then sends each player a WarPayload with that roster, the configured HUD
 * position, and, when the HUD is enabled, text about a capture involving the player's country.
 * Players without a country, or with no such capture, get empty lines.
 */
package com.cyviren.network;

import com.cyviren.ServerConfig;
import com.cyviren.data.GeoData;
import com.cyviren.war.WarNotifications;
import com.google.gson.JsonObject;

import java.util.Locale;

import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.network.PacketDistributor;

public final class WarSync {
	public static void tick(MinecraftServer server) {
		var data = GeoData.get(server.overworld());
		var roster = new JsonObject();
		for (var p : server.getPlayerList().getPlayers()) { var c = data.countryOf(p.getUUID()); if (c != null) roster.addProperty(p.getUUID().toString(), c.color() & 0xFFFFFF); }
		String json = roster.toString();
		for (var p : server.getPlayerList().getPlayers()) {
			var country = data.countryOf(p.getUUID()); String lines = "";
			if (country != null && ServerConfig.HUD.get()) for (var capture : data.captures()) if (capture.involves(country.id())) {
				var attacker = data.country(capture.attackerId()); var defender = data.country(capture.defenderId());
				lines = (capture.attackerId().equals(country.id()) ? "ATTACKING" : "DEFENDING") + " | " + capture.status() + "\n" + (attacker != null ? attacker.name() : "?") + " -> " + (defender != null ? defender.name() : "?") + "\n" + WarNotifications.location(capture.chunk()) + "\n" + (capture.warningTicks() > 0 ? "Begins in " + time(capture.warningTicks()) : "Capture: " + time((long) capture.progressTicks()) + " / " + time(capture.requiredTicks()));
				// Only the first capture that involves the country is shown.
				break;
			}
			PacketDistributor.sendToPlayer(p, new WarPayload(lines, json, ServerConfig.HUD_X.get(), ServerConfig.HUD_Y.get()));
		}
	}
	/**
	 * Rounds ticks up to whole seconds at 20 ticks per second, so 21 ticks gives 2 seconds,
	 * "00:02", and 1200 ticks gives "01:00".
	 */
	public static String time(long ticks) { long seconds = (ticks + 19) / 20; return String.format(Locale.ROOT, "%02d:%02d", seconds / 60, seconds % 60); }
}
