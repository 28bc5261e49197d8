/*
 * Exercises, without a server, the pure rules behind battles and border fitting. It covers side
 * adjacency and connectivity of claim sets, capture progress, the capture state machine and its
 * saved form, the worldborder plan, and the HUD timer text.
 */
package com.cyviren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyviren.model.PendingCapture;
import com.cyviren.network.WarSync;
import com.cyviren.territory.FitBorderPlan;
import com.cyviren.war.CaptureRules;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

import org.junit.jupiter.api.Test;

/** The rules battles and the border fit rest on. */
class RulesTest {
    /**
     * Random ids, since only identity matters in these rules.
     */
    private static final UUID A = UUID.randomUUID(), D = UUID.randomUUID();

    private static long chunk(int x, int z) {
        return CaptureRules.chunk(x, z);
    }

    @Test
    void adjacentCountsSidesOnlyAndRemainsConnectedRefusesSplitsAndTheLastChunk() {
        Set<Long> claims = Set.of(chunk(-1, 0), chunk(0, -1), chunk(1, 1), chunk(1, 0));
        // Of the four claims, three share a side with 0, 0; chunk 1, 1 touches only a corner and
        // is not counted.
        assertEquals(3, CaptureRules.adjacent(claims, chunk(0, 0)));
        Set<Long> line = Set.of(chunk(0, 5), chunk(1, 5), chunk(2, 5));
        // Taking the middle of a three-chunk line splits it, taking an end does not, and taking a
        // country's only chunk leaves nothing and is refused.
        assertFalse(CaptureRules.remainsConnected(line, chunk(1, 5)));
        assertTrue(CaptureRules.remainsConnected(line, chunk(2, 5)));
        assertFalse(CaptureRules.remainsConnected(Set.of(chunk(3, 3)), chunk(3, 3)));
    }

    @Test
    void progressGrowsWithAttackersAloneFreezesWithDefendersAndDecaysWithNobody() {
        // Read from the values: 4 plus 2 is capped at 5, with both sides present progress stays at
        // 4, with nobody it drops by 2, and 1 minus 2 stops at 0.
        assertEquals(5D, CaptureRules.progress(4, 5, true, false, 2));
        assertEquals(5D, CaptureRules.progress(5, 5, true, false, 2));
        assertEquals(4D, CaptureRules.progress(4, 5, true, true, 2));
        assertEquals(2D, CaptureRules.progress(4, 5, false, true, 2));
        assertEquals(0D, CaptureRules.progress(1, 5, false, false, 2));
    }

    @Test
    void captureWarnsThenCapturesAndExpires() {
        PendingCapture capture = new PendingCapture(A, D, 0L, 2, 2, 3);
        // The first tick is still the warning; the next moves to capturing even with nobody
        // present, both sides present show contested, and two attacker-only ticks complete it.
        capture.tick(true, false, 1);
        assertEquals("WARNING", capture.status());
        capture.tick(false, false, 1);
        assertEquals("CAPTURING", capture.status());
        capture.tick(true, true, 1);
        assertEquals("CONTESTED", capture.status());
        capture.tick(true, false, 1);
        assertFalse(capture.complete());
        capture.tick(true, false, 1);
        assertTrue(capture.complete());
        assertTrue(capture.expired());
        PendingCapture idle = new PendingCapture(A, D, 0L, 0, 2, 1);
        idle.tick(false, false, 1);
        assertEquals("DECAYING", idle.status());
        assertTrue(idle.expired());
    }

    @Test
    void captureLoadClampsSavedValuesAndSkipsOldVersions() {
        // Negative required ticks load as 1, progress 99 is cut to that 1, and a negative warning
        // reads as finished, so the capture loads complete and waiting.
        CompoundTag tag = new PendingCapture(A, D, 7L, 0, 5, 0).save();
        tag.putLong("requiredTicks", -3);
        tag.putDouble("progressTicks", 99);
        tag.putLong("warningTicks", -1);
        PendingCapture loaded = PendingCapture.load(tag);
        assertEquals(1, loaded.requiredTicks());
        assertEquals(1D, loaded.progressTicks());
        assertEquals("WAITING", loaded.status());
        assertTrue(loaded.complete());
        tag.putInt("version", 1);
        // A tag marked version 1 is not loaded at all.
        assertNull(PendingCapture.load(tag));
    }

    @Test
    void fitBorderPlanRefusesBadBoundsSplitsOddWidthsAndLimitsChunks() {
        // NaN bounds, zero width and a one-chunk-wide square are each refused.
        assertThrows(IllegalArgumentException.class, () -> FitBorderPlan.fromBounds(Double.NaN, 0, 64, 64, 100));
        assertThrows(IllegalArgumentException.class, () -> FitBorderPlan.fromBounds(64, 0, 64, 64, 100));
        assertThrows(IllegalArgumentException.class, () -> FitBorderPlan.fromBounds(0, 0, 16, 16, 100));
        // Bounds -512..512 span 64 chunks a side, so 4096 chunks exceed the limit of 10 and the
        // message names both numbers.
        assertEquals("Worldborder covers 4096 chunks; limit is 10. Set a smaller /worldborder or adjust territory.fitBorderMaxChunks first.",
                assertThrows(IllegalArgumentException.class, () -> FitBorderPlan.fromBounds(-512, -512, 512, 512, 10)).getMessage());
        // Block bounds -1 to 1 map to chunks -1 to 0 on each axis.
        assertEquals(new FitBorderPlan(-1, -1, 0, 0), FitBorderPlan.fromBounds(-1, -1, 1, 1, 4));
        // A plan five chunks wide, 0..4, splits unevenly: the first half is 0..1 and the second
        // 2..4, with inclusive ends.
        assertEquals(List.of(new FitBorderPlan.Region(0, 0, 1, 1), new FitBorderPlan.Region(2, 0, 4, 1),
                new FitBorderPlan.Region(0, 2, 1, 4), new FitBorderPlan.Region(2, 2, 4, 4)), new FitBorderPlan(0, 0, 4, 4).quadrants());
    }

    @Test
    void hudTimeRoundsUpToWholeSecondsWithoutCappingMinutes() {
        // 21 ticks is 1.05 seconds and rounds up to 2; 20 × 3660 ticks is 3660 seconds, shown as
        // 61 minutes with no hours.
        assertEquals("00:00", WarSync.time(0));
        assertEquals("00:02", WarSync.time(21));
        assertEquals("61:00", WarSync.time(20 * 3660));
    }
}
