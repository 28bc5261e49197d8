// Stand-in for Minecraft's PlayerTeam: a scoreboard team with a name prefix and a colour.
package net.minecraft.world.scores;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

public class PlayerTeam {
    private final String name;
    private Component playerPrefix = Component.literal("");
    private ChatFormatting color = ChatFormatting.RESET;

    public PlayerTeam(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Component getPlayerPrefix() {
        return playerPrefix;
    }

    /**
     * This stub tells no scoreboard of the change, while the real team reports it.
     */
    public void setPlayerPrefix(Component prefix) {
        playerPrefix = prefix;
    }

    public ChatFormatting getColor() {
        return color;
    }

    public void setColor(ChatFormatting color) {
        this.color = color;
    }
}
