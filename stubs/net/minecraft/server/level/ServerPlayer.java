// Stand-in for Minecraft's ServerPlayer: a connected player; what the server sends them is printed.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public final ServerGamePacketListenerImpl connection;
    private int permissionLevel;
    private boolean spectator;
    private Component tabListDisplayName;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile, Vec3 position) {
        super(level, profile, position);
        this.server = server;
        this.connection = new ServerGamePacketListenerImpl(this);
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    public boolean hasPermissions(int level) {
        return permissionLevel >= level;
    }

    public void setPermissionLevel(int level) {
        permissionLevel = level;
    }

    @Override
    public boolean isSpectator() {
        return spectator;
    }

    public void setSpectator(boolean spectator) {
        this.spectator = spectator;
    }

    public void sendSystemMessage(Component message) {
        server.print("chat", this, message);
    }

    public void displayClientMessage(Component message, boolean actionBar) {
        server.print(actionBar ? "action bar" : "chat", this, message);
    }

    /** Prints the name as others see it: the team prefix, then the display name, then the team and its colour. */
    @Override
    public void refreshDisplayName() {
        super.refreshDisplayName();
        PlayerTeam team = server.getScoreboard().getPlayersTeam(getScoreboardName());
        server.print("name", this, team == null ? getDisplayName() : team.getPlayerPrefix() + getDisplayName().toString()
                + " (team " + team.getName() + ", " + team.getColor().name() + ")");
    }

    public void refreshTabListName() {
        // The real method sends the new name to every player's client, while this stub only prints
        // it.
        tabListDisplayName = NeoForge.EVENT_BUS.post(new PlayerEvent.TabListNameFormat(this)).getDisplayName();
        server.print("tab list", this, tabListDisplayName == null ? getName() : tabListDisplayName);
    }

    @Override
    public String toString() {
        return getScoreboardName();
    }
}
