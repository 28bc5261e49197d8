/*
 * Holds an inclusive rectangle of chunk coordinates, built from world-border block bounds, that
 * can be split into four quadrant regions. fromBounds checks the block bounds, converts them to
 * chunks, and rejects areas over a chunk limit. The compact constructor then enforces world limits
 * and a minimum size. quadrants splits the area at its midpoint, and each Region can report its
 * middle chunk packed in CaptureRules' long format.
 */
package com.cyviren.territory;

import com.cyviren.war.CaptureRules;

import java.util.List;

public record FitBorderPlan(int minX, int minZ, int maxX, int maxZ) {
    public FitBorderPlan {
        // Chunk bounds must lie within ±1,875,000, which is the ±30,000,000 block limit divided by
        // 16, and must span at least 2 chunks on each axis. The long casts keep the width
        // arithmetic from overflowing int.
        if (minX < -1_875_000 || minZ < -1_875_000
                || maxX > 1_874_999 || maxZ > 1_874_999
                || (long) maxX - minX + 1 < 2 || (long) maxZ - minZ + 1 < 2) {
            throw new IllegalArgumentException("The border must cover at least 2 x 2 chunks within Minecraft's world limits.");
        }
    }

    public static FitBorderPlan fromBounds(double minX, double minZ, double maxX, double maxZ, long maxChunks) {
        if (!Double.isFinite(minX) || !Double.isFinite(minZ)
                || !Double.isFinite(maxX) || !Double.isFinite(maxZ)
                || minX < -30_000_000 || minZ < -30_000_000
                || maxX > 30_000_000 || maxZ > 30_000_000
                || minX >= maxX || minZ >= maxZ) {
            throw new IllegalArgumentException("Invalid worldborder bounds.");
        }
        // Block coordinates to inclusive chunk bounds; the max edge is exclusive.
        var plan = new FitBorderPlan(
                (int) Math.floor(minX / 16D),
                (int) Math.floor(minZ / 16D),
                (int) Math.ceil(maxX / 16D) - 1,
                (int) Math.ceil(maxZ / 16D) - 1
        );
        // Example: block bounds -100 to 100 become chunks floor(-6.25) = -7 through ceil(6.25) - 1
        // = 6, which is 14 chunks along that axis.
        if (plan.chunkCount() > maxChunks) {
            throw new IllegalArgumentException("Worldborder covers " + plan.chunkCount()
                    + " chunks; limit is " + maxChunks + ". Set a smaller /worldborder or adjust territory.fitBorderMaxChunks first.");
        }
        return plan;
    }

    public long chunkCount() {
        return ((long) maxX - minX + 1) * ((long) maxZ - minZ + 1);
    }

    public List<Region> quadrants() {
        // Example: minX -7 and maxX 6 give splitX 0, so the halves are -7..-1 and 0..6. With an
        // odd width such as 0..4, splitX is 2, so the lower half is one chunk narrower. The
        // 2-chunk minimum keeps every quadrant non-empty.
        int splitX = minX + (maxX - minX + 1) / 2;
        int splitZ = minZ + (maxZ - minZ + 1) / 2;
        return List.of(
                new Region(minX, minZ, splitX - 1, splitZ - 1),
                new Region(splitX, minZ, maxX, splitZ - 1),
                new Region(minX, splitZ, splitX - 1, maxZ),
                new Region(splitX, splitZ, maxX, maxZ));
    }

    public record Region(int minX, int minZ, int maxX, int maxZ) {
        public long centerChunk() {
            // Integer division rounds toward the lower chunk. For example, 0..3 gives 1, not 2.
            return CaptureRules.chunk(minX + (maxX - minX) / 2, minZ + (maxZ - minZ) / 2);
        }
    }
}
