/*
 * Mirrors each country's claimed chunks onto BlueMap as filled rectangle markers, with one marker
 * set per country on every map of the overworld. initialize stores the server, registers a single
 * BlueMap enable hook that redraws on the server thread, and then draws once right away. stop
 * clears the stored server, so a later enable hook does nothing. refresh drops earlier country
 * marker sets, groups claims into rows by chunk z, and merges each run of consecutive x values
 * into one rectangle clipped to the world border.
 */
package com.cyviren.integration;

import com.cyviren.ServerConfig;
import com.cyviren.data.GeoData;

import de.bluecolored.bluemap.api.BlueMapAPI;
import de.bluecolored.bluemap.api.BlueMapMap;
import de.bluecolored.bluemap.api.markers.MarkerSet;
import de.bluecolored.bluemap.api.markers.ShapeMarker;
import de.bluecolored.bluemap.api.math.Color;
import de.bluecolored.bluemap.api.math.Shape;

import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.border.WorldBorder;

public final class BlueMapBridge {
	private static MinecraftServer server;
	private static boolean registered;
	public static void initialize(MinecraftServer minecraftServer) {
		server = minecraftServer;
		if (!registered) {
			registered = true;
			// The hook reads the server field when BlueMap enables, not when it is registered, and
			// queues the refresh through execute so that it runs on the server thread.
			BlueMapAPI.onEnable(api -> { var active = server; if (active != null) active.execute(() -> refresh(active.overworld())); });
		}
		refresh(minecraftServer.overworld());
	}
	public static void stop() { server = null; }
	public static void refresh(ServerLevel level) {
		BlueMapAPI.getInstance().ifPresent(api -> api.getWorld(level).ifPresent(world -> {
			var geo = GeoData.get(level);
			for (BlueMapMap map : world.getMaps()) {
				// Removing by prefix also drops sets of countries that no longer exist, because
				// only current countries are put back below.
				map.getMarkerSets().keySet().removeIf(id -> id.startsWith("cyviren_country_"));
				for (var country : geo.countries()) {
					var set = MarkerSet.builder().label("[" + country.tag() + "] " + country.name()).toggleable(true).defaultHidden(false).build();
					var rows = new TreeMap<Integer, SortedSet<Integer>>();
					// A chunk key keeps z in the high 32 bits and x in the low 32 bits. The sorted
					// map and set put each row's x values in order, so a row z=2 with x 3, 4, 5
					// and 7 gives the runs 3..5 and 7..7.
					for (long chunk : country.claims()) rows.computeIfAbsent((int) (chunk >>> 32), z -> new TreeSet<>()).add((int) chunk);
					int index = 0;
					// Merge consecutive chunks of each row into one rectangle
					for (var row : rows.entrySet()) {
						int start = Integer.MIN_VALUE, end = Integer.MIN_VALUE;
						for (int x : row.getValue()) {
							if (start == Integer.MIN_VALUE) end = start = x;
							else if (x == end + 1) end = x;
							else { add(set, index++, country.name(), country.color(), start, end, row.getKey(), level.getWorldBorder()); end = start = x; }
						}
						// Flushes the run still open when the row ends.
						if (start != Integer.MIN_VALUE) add(set, index++, country.name(), country.color(), start, end, row.getKey(), level.getWorldBorder());
					}
					map.getMarkerSets().put("cyviren_country_" + country.id(), set);
				}
			}
		}));
	}
	/**
	 * Converts a chunk run to block coordinates, min*16 up to (max+1)*16, so the run 3..5 spans
	 * blocks 48 to 96. It then clips to the world border and skips rectangles left empty. The
	 * outline is fully transparent with zero width, so only the fill shows, at the configured
	 * opacity and height.
	 */
	private static void add(MarkerSet set, int index, String name, int rgb, int min, int max, int z, WorldBorder border) {
		double minX = Math.max(min * 16.0, border.getMinX()), minZ = Math.max(z * 16.0, border.getMinZ());
		double maxX = Math.min((max + 1) * 16.0, border.getMaxX()), maxZ = Math.min((z + 1) * 16.0, border.getMaxZ());
		if (minX >= maxX || minZ >= maxZ) return;
		set.getMarkers().put("territory_" + index, ShapeMarker.builder().label(name).shape(Shape.createRect(minX, minZ, maxX, maxZ), ServerConfig.MAP_Y.get().floatValue()).centerPosition().depthTestEnabled(false).lineWidth(0).lineColor(new Color(rgb & 0xffffff, 0.0f)).fillColor(new Color(rgb & 0xffffff, ServerConfig.MAP_OPACITY.get().floatValue())).build());
	}
}
