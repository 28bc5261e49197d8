// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's connection; the packets sent on it are printed.
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    private final ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    public void send(Packet<?> packet) {
        // Only the three title packets print here, and any other packet is dropped, while a real
        // connection sends every packet.
        if (packet instanceof ClientboundSetTitleTextPacket title) player.server.print("title", player, title.text());
        else if (packet instanceof ClientboundSetSubtitleTextPacket subtitle) player.server.print("subtitle", player, subtitle.text());
        else if (packet instanceof ClientboundSetTitlesAnimationPacket times)
            player.server.print("title times", player, times.fadeIn() + " " + times.stay() + " " + times.fadeOut());
    }
}
