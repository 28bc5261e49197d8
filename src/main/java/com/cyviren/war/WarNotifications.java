/*
 * Sends war alerts to the online members of a country and to DiscordAlerts. battle resolves the
 * attacker and defender of a pending capture and adds the chunk location to the message text. It
 * sends each side a styled alert through country, then posts a one-line summary. Every in-game
 * alert is gated by the ALERTS setting, and chat and title output are gated separately.
 */
package com.cyviren.war;

import com.cyviren.ServerConfig;
import com.cyviren.data.GeoData;
import com.cyviren.model.Country;
import com.cyviren.model.PendingCapture;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class WarNotifications {
    /**
     * Does nothing if the country is null or alerts are disabled. Members who are not online are
     * skipped.
     */
    public static void country(MinecraftServer server, Country c, String title, String text, int color, boolean titles) {
        if (c == null || !ServerConfig.ALERTS.get()) return;
        MutableComponent headline = Component.literal(title).withColor(color);
        MutableComponent body = Component.literal(text).withColor(color);
        for (UUID id : c.members()) {
            ServerPlayer p = server.getPlayerList().getPlayer(id);
            if (p == null) continue;
            // copy() stops append from changing headline, which is reused for the next players and
            // for the title packet.
            if (ServerConfig.CHAT_ALERTS.get()) p.sendSystemMessage(headline.copy().append(": ").append(body));
            if (titles && ServerConfig.TITLE_ALERTS.get()) {
                // Times are in ticks: 10 to fade in, 80 to stay, 20 to fade out.
                p.connection.send(new ClientboundSetTitlesAnimationPacket(10, 80, 20));
                p.connection.send(new ClientboundSetTitleTextPacket(headline));
                p.connection.send(new ClientboundSetSubtitleTextPacket(body));
            }
        }
    }

    /**
     * Gives the centre block of the chunk. The cast applies before the multiplication. Example:
     * chunk X 3 gives 56, and chunk X -1 gives -8.
     */
    public static String location(long chunk) {
        return "X: " + ((int) chunk * 16 + 8)
                + " Z: " + ((int) (chunk >>> 32) * 16 + 8)
                + " (chunk " + (int) chunk + ", " + (int) (chunk >>> 32) + ")";
    }

    public static void battle(MinecraftServer server, GeoData data, PendingCapture c, String title, String text, boolean captured) {
        Country a = data.country(c.attackerId());
        Country d = data.country(c.defenderId());
        String details = text + " " + location(c.chunk());
        country(server, a, title, details, captured ? ServerConfig.SUCCESS_COLOR.get() : ServerConfig.ATTACK_COLOR.get(), true);
        // On a capture the defender sees "TERRITORY LOST" instead of the title. The defender
        // always gets the defend colour, and the attacker's colour depends on captured.
        country(server, d, captured ? "TERRITORY LOST" : title, details, ServerConfig.DEFEND_COLOR.get(), true);
        // "?" stands in for a country that cannot be resolved.
        DiscordAlerts.send(false, title + " | " + (a == null ? "?" : a.name()) + " -> " + (d == null ? "?" : d.name()) + " | " + details);
    }
}
