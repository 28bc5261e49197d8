/*
 * Pure helpers for chunk capture logic: packing chunk coordinates into a long, finding the four
 * edge neighbours of a chunk, and testing connectivity of a claim set. It also advances or decays
 * capture progress and detects overlapping attacker and defender pairs.
 */
package com.cyviren.war;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public final class CaptureRules {
    private CaptureRules() {}

    // Chunk X in the low 32 bits, chunk Z in the high 32 bits.
    public static long chunk(int x, int z) { return (x & 0xffffffffL) | ((z & 0xffffffffL) << 32); }

    /**
     * (int) keeps the low 32 bits as X. The unsigned shift brings Z down from the high 32 bits.
     * The neighbours come in the order +X, -X, +Z, -Z, and diagonals are not included.
     */
    public static long[] neighbors(long p) {
        int x = (int) p;
        int z = (int) (p >>> 32);
        return new long[]{chunk(x + 1, z), chunk(x - 1, z), chunk(x, z + 1), chunk(x, z - 1)};
    }

    /**
     * Returns 0 to 4, the number of edge neighbours of target that are in claims.
     */
    public static int adjacent(Set<Long> claims, long target) {
        int n = 0;
        for (long p : neighbors(target)) if (claims.contains(p)) n++;
        return n;
    }

    /**
     * Removing the last claim counts as not connected. If removed is not in claims, the whole set
     * is checked as it is.
     */
    public static boolean remainsConnected(Set<Long> claims, long removed) {
        var remaining = new HashSet<>(claims);
        remaining.remove(removed);
        if (remaining.isEmpty()) return false;
        // Flood fill from any remaining chunk; connected if everything gets reached.
        var queue = new ArrayDeque<Long>();
        long first = remaining.iterator().next();
        // Each chunk is removed before it is queued, so it is visited only once.
        remaining.remove(first);
        queue.add(first);
        while (!queue.isEmpty()) {
            for (long p : neighbors(queue.removeFirst()))
                if (remaining.remove(p)) queue.addLast(p);
        }
        return remaining.isEmpty();
    }

    /**
     * With no attackers present, progress decays toward 0. For example, current 2.5 with decay 1
     * gives 1.5. With attackers and defenders both present, progress holds. With attackers alone,
     * it rises by 1, capped at required.
     */
    public static double progress(double current, double required, boolean attackers, boolean defenders, double decay) {
        if (!attackers) return Math.max(0D, current - decay);
        return defenders ? current : Math.min(required, current + 1D);
    }

    /**
     * True when either id of the first pair equals either id of the second pair.
     */
    public static boolean conflicts(UUID a, UUID b, UUID c, UUID d) {
        return a.equals(c) || a.equals(d) || b.equals(c) || b.equals(d);
    }
}
