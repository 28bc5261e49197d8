/*
 * Keeps the war HUD data that the server pushes and draws it each frame as a GUI layer above all
 * others. register installs a WarPayload receiver that replaces the cached text, margins, receive
 * time and player colour map, and then registers the layer that reads those same static fields.
 * ClientNames reads colors when it formats player names. The layer wipes the cache whenever the
 * client's connection object differs from the one recorded with the last payload.
 */
package com.cyviren.client;

import com.cyviren.network.WarPayload;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;

@EventBusSubscriber(modid = "cyviren", bus = EventBusSubscriber.Bus.MOD,
        value = Dist.CLIENT)
public final class WarHud
{
    /**
     * An empty or blank value hides the layer; rows are separated by newline characters.
     */
    static String lines = "";
    /**
     * Wall-clock time of the last payload; the layer stops drawing once it is more than 5,000 ms
     * old.
     */
    static long received;
    static int right = 8;
    static int top = 8;
    static final Map<UUID, Integer> colors = new HashMap<>();
    /**
     * Compared by reference, so a new connection, or none at all, counts as a change.
     */
    static Object connection; // connection the cached HUD data belongs to

    @SubscribeEvent
    public static void register(final RegisterGuiLayersEvent event)
    {
        WarPayload.receiver = p ->
        {
            final Minecraft mc = Minecraft.getInstance();

            final Map<UUID, Integer> updated = new HashMap<>();
            // The roster is a JSON object that maps UUID strings to integer colours; a malformed
            // key or value throws before any cached field changes.
            JsonParser.parseString(p.roster()).getAsJsonObject().entrySet().forEach(e ->
                    updated.put(UUID.fromString(e.getKey()), e.getValue().getAsInt()));
            // Compared before colors is replaced, so names are refreshed only when some colour
            // really changed.
            final boolean changed = !updated.equals(colors);
            colors.clear();
            colors.putAll(updated);
            lines = p.lines();
            // Both margins are clamped to 0..1000; for example, a server value of -5 becomes 0.
            right = Math.max(0, Math.min(p.right(), 1000));
            top = Math.max(0, Math.min(p.top(), 1000));
            received = System.currentTimeMillis();
            connection = mc.getConnection();

            // Forces each loaded player's display name to be rebuilt, which fires the NameFormat
            // event that ClientNames handles.
            if (changed && mc.level != null)
                mc.level.players().forEach(player -> player.refreshDisplayName());
        };
        event.registerAboveAll(ResourceLocation.fromNamespaceAndPath(
                "cyviren", "war_hud"), (g, delta) ->
        {
            final Minecraft mc = Minecraft.getInstance();
            // Drop the cached HUD data when the connection changes.
            if (mc.getConnection() != connection)
            {
                lines = "";
                colors.clear();
                connection = mc.getConnection();
            }
            // Nothing is drawn without a player, with the GUI hidden, with blank text, or when the
            // data is stale.
            if (mc.player == null || mc.options.hideGui || lines.isBlank()
                    || System.currentTimeMillis() - received > 5_000) return;

            final String[] rows = lines.split("\n");
            int width = 0;
            for (String row : rows) width = Math.max(width, mc.font.width(row));
            width = Math.min(width, g.guiWidth() - 16);
            // Right-aligns the box; with guiWidth 320, width 100 and right 8, x = 320-100-8-12 =
            // 200, so the box spans 200..312. The box never starts left of 4.
            final int x = Math.max(4, g.guiWidth() - width - right - 12);
            // Keeps the box on screen: the top margin is lowered when rows*12+12 would overflow
            // the bottom edge.
            final int y = Math.min(top, Math.max(0, g.guiHeight() - rows.length * 12 - 12));
            g.fill(x, y, x + width + 12, y + rows.length * 12 + 12, 0xCC10151E);
            // The accent is red for text starting with DEFENDING and blue otherwise; it colours
            // the left stripe and the first row.
            final int color = lines.startsWith("DEFENDING") ? 0xFFFF6666 : 0xFF66AAFF;
            g.fill(x, y, x + 3, y + rows.length * 12 + 12, color);

            for (int i = 0; i < rows.length; i++)
                g.drawString(mc.font, mc.font.plainSubstrByWidth(rows[i], width),
                        x + 6, y + 6 + i * 12, i == 0 ? color : 0xFFEEEEEE);
        });
    }
}
