// Stand-in for Minecraft's DataFixTypes: which upgrader old saved data would go through; the stand-in upgrades nothing.
package net.minecraft.util.datafix;

public enum DataFixTypes {
    SAVED_DATA_COMMAND_STORAGE
}
