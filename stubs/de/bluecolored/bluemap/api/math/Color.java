// Stand-in for BlueMap's Color: an RGB colour with an alpha from 0 to 1.
package de.bluecolored.bluemap.api.math;

public record Color(int rgb, float alpha) {
    @Override
    public String toString() {
        return String.format("#%06X alpha %.2f", rgb & 0xFFFFFF, alpha);
    }
}
