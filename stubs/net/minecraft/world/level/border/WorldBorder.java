// Stand-in for Minecraft's WorldBorder: a square around a centre, which may be moving from one size to another.
package net.minecraft.world.level.border;

public class WorldBorder {
    private double centerX, centerZ, fromSize = 5.9999968E7, toSize = 5.9999968E7;
    private long lerpStart, lerpEnd;

    public void setCenter(double x, double z) {
        centerX = x;
        centerZ = z;
    }

    public void setSize(double size) {
        lerpSizeBetween(size, size, 0L);
    }

    /**
     * This stub tells no listener of a size change, while the real border informs each of its
     * listeners.
     */
    public void lerpSizeBetween(double from, double to, long millis) {
        fromSize = from;
        toSize = to;
        lerpStart = System.currentTimeMillis();
        lerpEnd = lerpStart + millis;
    }

    public long getLerpRemainingTime() {
        return Math.max(0L, lerpEnd - System.currentTimeMillis());
    }

    public double getSize() {
        long remaining = getLerpRemainingTime();
        return remaining == 0L ? toSize : toSize + (fromSize - toSize) * remaining / (lerpEnd - lerpStart);
    }

    public double getMinX() {
        return centerX - getSize() / 2;
    }

    public double getMaxX() {
        return centerX + getSize() / 2;
    }

    public double getMinZ() {
        return centerZ - getSize() / 2;
    }

    public double getMaxZ() {
        return centerZ + getSize() / 2;
    }
}
