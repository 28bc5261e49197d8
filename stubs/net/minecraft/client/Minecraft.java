// Stand-in for Minecraft's client: the one local client, playing as one player in a client-side copy of the level.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Minecraft {
    private static Minecraft instance = new Minecraft();
    public Player player;
    public Level level;
    public final Options options = new Options();
    public final Font font = new Font();
    private Object connection;

    public static Minecraft getInstance() {
        return instance;
    }

    /** A new client, as at a game start: not connected to any server. */
    public static void reset() {
        instance = new Minecraft();
    }

    /** Joins as the given player in the given client level, on a new connection. */
    public void connect(Player player, Level level) {
        this.player = player;
        this.level = level;
        this.connection = new Object();
    }

    public Object getConnection() {
        return connection;
    }
}
