// Stand-in for Minecraft's SharedConstants: the game version, whose data version for 1.21.1 is 3955.
package net.minecraft;

public final class SharedConstants {
    private static final WorldVersion CURRENT = new WorldVersion(new DataVersion(3955));

    public static WorldVersion getCurrentVersion() {
        return CURRENT;
    }

    public record WorldVersion(DataVersion getDataVersion) {}

    public record DataVersion(int getVersion) {}
}
