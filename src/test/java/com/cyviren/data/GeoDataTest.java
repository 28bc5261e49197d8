/*
 * Tests the world data store directly against in-memory countries, with no server or players. It
 * covers the order in which capture refusals are checked, leadership passing on removal, which
 * saved captures survive a load, and empty claims held back during an attack. Before each test,
 * ServerConfig is bound to a fresh in-memory config so defaults apply, unless a test sets a key
 * and binds again.
 */
package com.cyviren.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.cyviren.CountrySettings;
import com.cyviren.ServerConfig;
import com.cyviren.model.Country;
import com.cyviren.model.PendingCapture;
import com.cyviren.model.PendingClaim;
import com.cyviren.war.CaptureRules;
import com.electronwill.nightconfig.core.Config;

import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class GeoDataTest {
    private final Config config = Config.inMemory();

    @BeforeEach
    void defaults() {
        ServerConfig.SPEC.acceptConfig(config);
    }

    private static long chunk(int x, int z) {
        return CaptureRules.chunk(x, z);
    }

    /** A leaderless country without members, so notices reach nobody, holding the given chunks. */
    private static Country country(GeoData data, long... chunks) {
        // The first chunk goes to the constructor, then every chunk is assigned as empty land;
        // clearing members means no member exists to notify.
        Country country = new Country(UUID.randomUUID(), "C", "C", CountrySettings.UNASSIGNED, 0, chunks[0]);
        country.members().clear();
        data.registerCountry(country);
        for (long chunk : chunks) data.assignEmpty(country, chunk);
        return country;
    }

    private static ListTag list(CompoundTag... tags) {
        ListTag list = new ListTag();
        list.addAll(List.of(tags));
        return list;
    }

    @Test
    void captureRejectionGivesTheFirstFailingReason() {
        config.set("war.requireDeclaration", true);
        ServerConfig.SPEC.acceptConfig(config);
        // Layout: a holds 0, 0; d holds the row 1..3 at z 0 including the target 2, 0; e holds 1,
        // 1.
        long now = System.currentTimeMillis(), target = chunk(2, 0);
        GeoData saved = new GeoData();
        Country a = country(saved, chunk(0, 0)), d = country(saved, chunk(1, 0), target, chunk(3, 0)), e = country(saved, chunk(1, 1));
        // Saved and reloaded with a protection entry ending one second after now, so the loaded
        // data marks the target as recently captured.
        CompoundTag tag = saved.save(new CompoundTag(), null), protection = new CompoundTag();
        protection.putLong("chunk", target);
        protection.putLong("until", now + 1000);
        tag.put("protectedChunks", list(protection));
        GeoData data = GeoData.load(tag, null);
        a = data.country(a.id());
        d = data.country(d.id());
        e = data.country(e.id());
        // The cooldown starts now, and e's attack on d fills both countries' attack slots.
        a.setLastCaptureAt(now);
        data.declareWar(e, d);
        data.startCapture(e, d, chunk(1, 0), 0L);
        // Chunk 9, 9 is not d's, so the first check fails before any other.
        assertEquals("Stand in an enemy claimed chunk.", data.captureRejection(a, d, chunk(9, 9), now));
        assertEquals("One of these countries already participates in an attack.", data.captureRejection(a, d, target, now));
        // Freeing the slot exposes each later reason in turn as the test satisfies the previous
        // one.
        data.cancelCapture(null, e, "test");
        assertEquals("Declare war first.", data.captureRejection(a, d, target, now));
        data.declareWar(a, d);
        // a at 0, 0 touches no side of 2, 0; with 2, 1 added it has one side, enough to move on.
        assertEquals("Not enough adjacent owned sides.", data.captureRejection(a, d, target, now));
        data.assignEmpty(a, chunk(2, 1));
        // Removing 2, 0 would cut d's row in two; filling 1..3 at z -1 keeps d connected around
        // it.
        assertEquals("Capturing this chunk would split or eliminate the defending country.", data.captureRejection(a, d, target, now));
        for (int x = 1; x <= 3; x++) data.assignEmpty(d, chunk(x, -1));
        assertEquals("This recently captured chunk is temporarily protected.", data.captureRejection(a, d, target, now));
        // Two seconds on, the protection has ended but the cooldown still refuses; 13 hours on,
        // nothing refuses.
        assertEquals("Your country is on capture cooldown.", data.captureRejection(a, d, target, now + 2000));
        assertNull(data.captureRejection(a, d, target, now + 13 * 3600_000L));
    }

    @Test
    void leadershipPassesToTheSmallestRemainingIdThenToNobody() {
        GeoData data = new GeoData();
        Country country = country(data, chunk(0, 0));
        // Ids chosen so the order is plain: first is lowest, then c, then b.
        UUID first = UUID.fromString("00000000-0000-0000-0000-000000000009");
        UUID b = UUID.fromString("20000000-0000-0000-0000-000000000000"), c = UUID.fromString("10000000-0000-0000-0000-000000000000");
        for (UUID player : new UUID[]{first, b, c}) data.addMember(country, player);
        // Removing the first member passes leadership to c, the smallest remaining id, not to b,
        // who joined earlier.
        data.removeMemberByOperator(country, first);
        assertEquals(c, country.leader());
        data.removeMemberByOperator(country, b);
        data.removeMemberByOperator(country, c);
        assertEquals(CountrySettings.UNASSIGNED, country.leader());
        assertNull(data.countryOf(c));
    }

    @Test
    void loadKeepsOneCapturePerCountry() {
        UUID a = UUID.randomUUID(), b = UUID.randomUUID(), c = UUID.randomUUID(), d = UUID.randomUUID();
        CompoundTag tag = new CompoundTag();
        // Saved pairs: a against b, c against b, and c against d. The middle one shares defender b
        // with the first and is dropped; the third then loads, since c is free again.
        tag.put("captures", list(new PendingCapture(a, b, 1L, 0, 1, 0).save(), new PendingCapture(c, b, 2L, 0, 1, 0).save(),
                new PendingCapture(c, d, 3L, 0, 1, 0).save()));
        GeoData data = GeoData.load(tag, null);
        assertNotNull(data.capture(1L));
        assertNull(data.capture(2L));
        assertNotNull(data.capture(3L));
    }

    @Test
    void dueClaimsWaitWhileTheirCountryIsInAnAttack() {
        GeoData data = new GeoData();
        Country a = country(data, chunk(0, 0)), d = country(data, chunk(1, 0), chunk(2, 0)), free = country(data, chunk(0, 5));
        data.startEmptyClaim(a, chunk(-1, 0), 0L);
        data.startEmptyClaim(free, chunk(0, 6), 0L);
        data.startCapture(a, d, chunk(1, 0), 0L);
        // At time 1 the free country's claim is granted, while a's claim stays pending because a
        // is attacking.
        data.finishDueClaims(1L);
        assertEquals(new PendingClaim(a.id(), chunk(-1, 0), 0L), data.pending(chunk(-1, 0)));
        assertEquals(free, data.owner(chunk(0, 6)));
        assertNull(data.pending(chunk(0, 6)));
    }
}
