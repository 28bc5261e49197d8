/*
 * Persistent per-world state for a country and territory-war system, stored as one SavedData entry
 * and written to NBT. Countries own their members and claims, and load rebuilds the
 * player-to-country and chunk-to-country lookup maps from them, so every mutator must update both
 * sides. Territory changes go through changed(), which also flags the map for resync, while other
 * edits only mark the data for saving. Server ticks drive finishDueClaims and tickCaptures, which
 * turn timed claims and captures into ownership changes.
 */
package com.cyviren.data;

import com.cyviren.CountrySettings;
import com.cyviren.ServerConfig;
import com.cyviren.model.Country;
import com.cyviren.model.PendingCapture;
import com.cyviren.model.PendingClaim;
import com.cyviren.territory.FitBorderPlan;
import com.cyviren.war.CaptureRules;
import com.cyviren.war.WarNotifications;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.saveddata.SavedData;

public final class GeoData extends SavedData {
    private static final String ID = "geopolitical_warfare";
    private final Map<UUID, Country> countries = new HashMap<>();
    private final Map<UUID, UUID> playerCountries = new HashMap<>();
    /**
     * Chunk keys here are ChunkPos packed longs, and the map mirrors the union of all country
     * claims. It is not final because applyFitBorder swaps in a freshly built map.
     */
    private Map<Long, UUID> chunkOwners = new HashMap<>();
    private final Map<Long, PendingClaim> pendingClaims = new HashMap<>();
    private final Map<Long, PendingCapture> pendingCaptures = new HashMap<>();
    /**
     * Starts true so the first map sync after creation or load always sends the full map.
     */
    private boolean mapDirty = true;
    /**
     * Values are wall-clock epoch milliseconds, compared against System.currentTimeMillis-style
     * times, not game ticks.
     */
    private final Map<Long, Long> protectedUntil = new HashMap<>();
    /**
     * Returns the single instance for this level's data storage, creating an empty one or loading
     * the saved tag under ID on first access.
     */
    public static GeoData get(ServerLevel level) { return level.getDataStorage().computeIfAbsent(new Factory<>(GeoData::new, GeoData::load, DataFixTypes.SAVED_DATA_COMMAND_STORAGE), ID); }
    public static GeoData load(CompoundTag tag, HolderLookup.Provider provider) {
        GeoData d = new GeoData();
        // Member and claim indexes are rebuilt here rather than saved, so if two saved countries
        // list the same player or chunk, the one loaded later wins.
        tag.getList("countries", Tag.TAG_COMPOUND).forEach(raw -> { Country c = Country.load((CompoundTag) raw); d.countries.put(c.id(), c); c.members().forEach(m -> d.playerCountries.put(m, c.id())); c.claims().forEach(p -> d.chunkOwners.put(p, c.id())); });
        tag.getList("pending", Tag.TAG_COMPOUND).forEach(raw -> { PendingClaim p = PendingClaim.load((CompoundTag) raw); d.pendingClaims.put(p.chunk(), p); });
        // A loaded capture is dropped if it is null or if its attacker or defender is already in a
        // capture loaded earlier, so each country takes part in at most one attack.
        tag.getList("captures", Tag.TAG_COMPOUND).forEach(raw -> { PendingCapture capture = PendingCapture.load((CompoundTag) raw); if (capture != null && d.pendingCaptures.values().stream().noneMatch(existing -> existing.involves(capture.attackerId()) || existing.involves(capture.defenderId()))) d.pendingCaptures.put(capture.chunk(), capture); });
        tag.getList("protectedChunks", Tag.TAG_COMPOUND).forEach(raw -> { CompoundTag p = (CompoundTag) raw; d.protectedUntil.put(p.getLong("chunk"), p.getLong("until")); });
        // Runs after every country is loaded so the set of colors already in use is complete
        // before any are assigned.
        d.migrateLegacyColors();
        return d;
    }
    /**
     * Only countries, pending claims, captures and protections are written, because the member and
     * owner maps are derived from countries on load.
     */
    @Override public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        ListTag countriesTag = new ListTag();
        countries.values().forEach(c -> countriesTag.add(c.save()));
        tag.put("countries", countriesTag);
        ListTag pending = new ListTag();
        pendingClaims.values().forEach(p -> pending.add(p.save()));
        tag.put("pending", pending);
        ListTag captures = new ListTag();
        pendingCaptures.values().forEach(c -> captures.add(c.save()));
        tag.put("captures", captures);
        ListTag protection = new ListTag();
        protectedUntil.forEach((k, v) -> { CompoundTag x = new CompoundTag(); x.putLong("chunk", k); x.putLong("until", v); protection.add(x); });
        tag.put("protectedChunks", protection);
        return tag;
    }
    // Precomputed territory split for the Fit Border command: one quadrant of
    // claims per country, applied later by applyFitBorder.
    public static final class BorderReplacement {
        private final List<Country> order;
        private final List<Set<Long>> claims;
        private final List<FitBorderPlan.Region> regions;
        private final Map<Long, UUID> owners;
        private BorderReplacement(List<Country> order, List<Set<Long>> claims,
                List<FitBorderPlan.Region> regions, Map<Long, UUID> owners) {
            // Only the country order is copied, and the claim sets, regions and owner map are kept
            // as built by prepareFitBorder.
            this.order = List.copyOf(order); this.claims = claims; this.regions = regions; this.owners = owners;
        }
    }
    /**
     * Validates and builds the new layout without changing any state, so a failure leaves the
     * world untouched. Quadrant i of the plan goes to order.get(i). For example, a region with
     * minX=0, maxX=1, minZ=0, maxZ=1 yields the four chunks (0,0), (0,1), (1,0) and (1,1).
     */
    public BorderReplacement prepareFitBorder(FitBorderPlan plan, List<Country> order) {
        if (!pendingCaptures.isEmpty()) throw new IllegalArgumentException("End all attacks before fitting the border.");
        if (order.size() != 4 || countries.size() != 4 || new HashSet<>(order).size() != 4
                || order.stream().anyMatch(country -> country == null || countries.get(country.id()) != country)) {
            throw new IllegalArgumentException("Exactly four distinct loaded countries are required.");
        }
        // The size limit is checked before the nested loops, which allocate one entry per chunk.
        if (plan.chunkCount() > ServerConfig.FIT_BORDER_MAX_CHUNKS.get()) {
            throw new IllegalArgumentException("Worldborder exceeds territory.fitBorderMaxChunks.");
        }
        List<FitBorderPlan.Region> regions = plan.quadrants();
        List<Set<Long>> claims = new ArrayList<>();
        Map<Long, UUID> owners = new HashMap<>();
        for (int index = 0; index < 4; index++) {
            FitBorderPlan.Region region = regions.get(index); Set<Long> claim = new HashSet<>();
            for (int x = region.minX(); x <= region.maxX(); x++) for (int z = region.minZ(); z <= region.maxZ(); z++) {
                long packed = ChunkPos.asLong(x, z); claim.add(packed); owners.put(packed, order.get(index).id());
            }
            claims.add(claim);
        }
        return new BorderReplacement(order, claims, regions, owners);
    }
    public void applyFitBorder(BorderReplacement replacement) {
        // Rechecks by identity because countries may have been added, removed or reloaded, or an
        // attack started, between prepare and apply.
        if (!pendingCaptures.isEmpty() || countries.size() != 4 || replacement.order.stream().anyMatch(country -> countries.get(country.id()) != country)) {
            throw new IllegalStateException("Country state changed before the border could be fitted.");
        }
        for (int index = 0; index < 4; index++) {
            replacement.order.get(index).replaceTerritory(replacement.claims.get(index), replacement.regions.get(index).centerChunk());
        }
        // Pending claims and protection timers refer to the old layout, so they are discarded
        // along with the old owner map.
        chunkOwners = replacement.owners; pendingClaims.clear(); protectedUntil.clear(); changed();
    }
    public Collection<Country> countries() { return Collections.unmodifiableCollection(countries.values()); }
    public boolean isMapDirty() { return mapDirty; }
    public void markMapSynced() { mapDirty = false; }
    public Country country(UUID id) { return countries.get(id); }
    /**
     * Returns null both when the player has no country and when the indexed country no longer
     * exists.
     */
    public Country countryOf(UUID player) { UUID id = playerCountries.get(player); return id == null ? null : countries.get(id); }
    public Country owner(long chunk) { UUID id = chunkOwners.get(chunk); return id == null ? null : countries.get(id); }
    public Country owner(BlockPos pos) { return owner(ChunkPos.asLong(pos)); }
    public PendingClaim pending(long chunk) { return pendingClaims.get(chunk); }
    /**
     * Scans every pending claim, so the cost grows with the number of claims in progress.
     */
    public boolean hasPendingClaim(Country country) { return pendingClaims.values().stream().anyMatch(c -> c.countryId().equals(country.id())); }
    public PendingCapture capture(long chunk) { return pendingCaptures.get(chunk); }

    public Country create(String name, String tag, UUID leader, long capitalChunk) {
        // The tag is uppercased with Locale.ROOT so the result does not depend on the server
        // locale. The initial color comes straight from the id hash, without the uniqueness
        // probing used for legacy countries.
        UUID id = UUID.randomUUID(); Country c = new Country(id, name, tag.toUpperCase(Locale.ROOT), leader, countryColor(id), capitalChunk);
        c.setColor(c.color()); c.claims().add(capitalChunk); countries.put(c.id(), c); playerCountries.put(leader, c.id());
        chunkOwners.put(capitalChunk, c.id()); changed(); return c;
    }
    /**
     * Refuses a player who already belongs to any country, and a leaderless country (UNASSIGNED)
     * makes its first new member the leader.
     */
    public boolean addMember(Country country, UUID player) { if (playerCountries.containsKey(player)) return false; country.members().add(player); if (country.leader().equals(CountrySettings.UNASSIGNED)) country.setLeader(player); playerCountries.put(player, country.id()); setDirty(); return true; }
    // Operator-only removal of a member. It refuses while the country takes part
    // in an attack and reassigns leadership deterministically.
    public boolean removeMemberByOperator(Country country, UUID player) {
        // Rejects stale or foreign Country objects, non-members, and countries currently in an
        // attack.
        if (country == null || countries.get(country.id()) != country || countryOf(player) != country || busy(country)) return false;
        country.members().remove(player); playerCountries.remove(player);
        if (country.isLeader(player)) {
            // The successor is the remaining member whose UUID string sorts first. With no members
            // left the leader becomes UNASSIGNED, and addMember then hands leadership to the next
            // joiner.
            UUID successor = country.members().stream().min(Comparator.comparing(UUID::toString)).orElse(CountrySettings.UNASSIGNED);
            country.setLeader(successor);
        }
        setDirty(); return true;
    }

    /**
     * Performs no ownership or adjacency checks and replaces any pending claim already on that
     * chunk. The checks happen when the claim completes.
     */
    public void startEmptyClaim(Country c,long chunk,long completes){pendingClaims.put(chunk,new PendingClaim(c.id(),chunk,completes));setDirty();}
    /**
     * Unpacks the ChunkPos long (x in the low 32 bits, z in the high 32 bits) and tests only the
     * four edge neighbours. For example, chunk (3,-2) checks (4,-2), (2,-2), (3,-1) and (3,-3).
     */
    public boolean isAdjacentTo(Country c,long chunk){int x=(int)chunk,z=(int)(chunk>>>32);return c.claims().contains(ChunkPos.asLong(x+1,z))||c.claims().contains(ChunkPos.asLong(x-1,z))||c.claims().contains(ChunkPos.asLong(x,z+1))||c.claims().contains(ChunkPos.asLong(x,z-1));}
    /**
     * A claim with completesAt after now stays, and so does a due claim whose country is in an
     * attack. Any other due claim is removed, but it only becomes territory if the chunk is still
     * unowned and still edge-adjacent. Claims of deleted countries are silently dropped.
     */
    public void finishDueClaims(long now){var it=pendingClaims.values().iterator();boolean ch=false;while(it.hasNext()){var p=it.next();if(p.completesAt()>now)continue;Country c=countries.get(p.countryId());if(c!=null&&busy(c))continue;if(c!=null&&owner(p.chunk())==null&&isAdjacentTo(c,p.chunk())){c.claims().add(p.chunk());chunkOwners.put(p.chunk(),c.id());}it.remove();ch=true;}if(ch){changed();}}
    public Collection<PendingCapture> captures(){return Collections.unmodifiableCollection(pendingCaptures.values());}
    public boolean busy(Country c){return pendingCaptures.values().stream().anyMatch(x->x.involves(c.id()));}
    /**
     * Territory edits use this so the map is resent. Edits that don't change borders call setDirty
     * alone.
     */
    public void changed(){mapDirty=true;setDirty();}
    /**
     * Does not index the country's members or claims, so callers must add those through the other
     * methods.
     */
    public void registerCountry(Country c){countries.put(c.id(),c);changed();}
    public void assignEmpty(Country c,long chunk){if(owner(chunk)!=null)throw new IllegalStateException("Chunk occupied");c.claims().add(chunk);chunkOwners.put(chunk,c.id());changed();}
    /**
     * A chunk with no entry defaults to 0, so it counts as unprotected for any positive time.
     */
    public boolean protectedChunk(long c,long now){return protectedUntil.getOrDefault(c,0L)>now;}
    /**
     * Returns the first failing rule's message, or null when the capture may start. Cooldown
     * example: with a 300 s cooldown, a last capture at 100000 ms and now at 350000 ms, the gap is
     * 250000, which is under 300000, so it is rejected.
     */
    public String captureRejection(Country a,Country d,long ch,long now){if(a==null||d==null||a==d||owner(ch)!=d)return "Stand in an enemy claimed chunk.";if(busy(a)||busy(d))return "One of these countries already participates in an attack.";if(ServerConfig.REQUIRE_DECLARATION.get()&&!a.enemies().contains(d.id()))return "Declare war first.";if(CaptureRules.adjacent(a.claims(),ch)<ServerConfig.ADJACENT_SIDES.get())return "Not enough adjacent owned sides.";if(!CaptureRules.remainsConnected(d.claims(),ch))return "Capturing this chunk would split or eliminate the defending country.";if(protectedChunk(ch,now))return "This recently captured chunk is temporarily protected.";if(now-a.lastCaptureAt()<ServerConfig.CAPTURE_COOLDOWN_SECONDS.get()*1000L)return "Your country is on capture cooldown.";return null;}
    /**
     * Rules are checked against the current wall clock, and second-based config values become
     * ticks at 20 per second, so 30 s becomes 600 ticks. Captures are keyed by chunk.
     */
    public void startCapture(Country a, Country d, long ch, long now) { String reason = captureRejection(a, d, ch, System.currentTimeMillis()); if (reason != null) throw new IllegalStateException(reason); pendingCaptures.put(ch, new PendingCapture(a.id(), d.id(), ch, ServerConfig.WARNING_SECONDS.get() * 20L, ServerConfig.CAPTURE_SECONDS.get() * 20L, ServerConfig.TIMEOUT_SECONDS.get() * 20L)); setDirty(); }
    // Ends every capture involving a country and announces the given reason.
    public boolean cancelCapture(MinecraftServer server,Country country,String reason){boolean canceled=false;var it=pendingCaptures.values().iterator();while(it.hasNext()){PendingCapture c=it.next();if(!c.involves(country.id()))continue;WarNotifications.battle(server,this,c,"ATTACK ENDED",reason,false);it.remove();canceled=true;}if(canceled)setDirty();return canceled;}
    /**
     * Each tick, an attack ends early if either country is gone, the defender lost the chunk, or
     * the attacker no longer touches it on any side. Otherwise presence feeds the capture's
     * progress, and a warning counter reaching zero announces the battle. On completion the
     * connectivity and adjacent-sides rules are rechecked before transferring and protecting the
     * chunk. Data is marked dirty every tick because progress changes.
     */
    public void tickCaptures(ServerLevel level){var it=pendingCaptures.values().iterator();while(it.hasNext()){PendingCapture c=it.next();Country a=country(c.attackerId()),d=country(c.defenderId());if(a==null||d==null||owner(c.chunk())!=d||!isAdjacentTo(a,c.chunk())){WarNotifications.battle(level.getServer(),this,c,"ATTACK ENDED","Territory or membership changed.",false);it.remove();setDirty();continue;}boolean ap=present(level,a,c.chunk()),dp=present(level,d,c.chunk());long warning=c.warningTicks();c.tick(ap,dp,ServerConfig.DECAY_RATE.get());setDirty();if(warning>0L&&c.warningTicks()==0L)WarNotifications.battle(level.getServer(),this,c,"BATTLE STARTED","Capture is now active.",false);if(c.complete()){if(CaptureRules.remainsConnected(d.claims(),c.chunk())&&CaptureRules.adjacent(a.claims(),c.chunk())>=ServerConfig.ADJACENT_SIDES.get()){transfer(d,a,c.chunk());protectedUntil.put(c.chunk(),System.currentTimeMillis()+ServerConfig.CHUNK_PROTECTION_SECONDS.get()*1000L);WarNotifications.battle(level.getServer(),this,c,"TERRITORY CAPTURED",a.name()+" captured a chunk from "+d.name()+".",true);}else WarNotifications.battle(level.getServer(),this,c,"ATTACK ENDED","Capture no longer satisfies connected-border rules.",false);it.remove();}else if(c.expired()){WarNotifications.battle(level.getServer(),this,c,"ATTACK ENDED","The defenders held their territory: battle timed out.",false);it.remove();}}}
    /**
     * A country counts as present only if a living, non-spectating member stands in that exact
     * chunk of this level. transfer also stamps the receiver's lastCaptureAt, which drives the
     * capture cooldown.
     */
    private static boolean present(ServerLevel l,Country c,long chunk){return l.getServer().getPlayerList().getPlayers().stream().anyMatch(p->c.members().contains(p.getUUID())&&p.serverLevel()==l&&p.isAlive()&&!p.isSpectator()&&p.chunkPosition().toLong()==chunk);}    public void transfer(Country from,Country to,long chunk){from.claims().remove(chunk);to.claims().add(chunk);chunkOwners.put(chunk,to.id());to.setLastCaptureAt(System.currentTimeMillis());changed();}
    /**
     * War and peace are always applied to both countries, so the enemy relation stays symmetric.
     */
    public void declareWar(Country a,Country b){a.enemies().add(b.id());b.enemies().add(a.id());setDirty();} public void makePeace(Country a,Country b){a.enemies().remove(b.id());b.enemies().remove(a.id());setDirty();}
    // Gives countries without a current color a palette color, preferring one
    // that no other country uses yet.
    private static final int[] COUNTRY_COLORS = {
            -1689274,-12223587,-13984369,-744863,
            -8704833,-12342645,-42658,-15105340,
            -9791154,-1457046,-6467875,-557312,
            -16730920,-7681754,-4124129,-11045488,
            -36698,-16732231,-4428763,-12941569,
            -8177428,-16329056,-1095825,-15627598
    };
    /**
     * Countries without a current color probe the palette starting from their hash index and
     * wrapping around, taking the first color not yet used. For example, if index 5 is taken they
     * try 6. If all 24 are used, the plain hash color is kept, so duplicates are possible.
     */
    private void migrateLegacyColors() {
        Set<Integer> occupied = new HashSet<>(); countries.values().stream().filter(Country::hasCurrentColor).forEach(c -> occupied.add(c.color()));
        boolean changed = false;
        for (Country country : countries.values()) {
            if (country.hasCurrentColor()) continue;
            int color=countryColor(country.id());
            for(int offset=0;offset<COUNTRY_COLORS.length;offset++){int candidate=COUNTRY_COLORS[Math.floorMod(country.id().hashCode()+offset,COUNTRY_COLORS.length)];if(!occupied.contains(candidate)){color=candidate;break;}} country.setColor(color); occupied.add(color); changed = true;
        }
        if (changed) setDirty();
    }
    /**
     * floorMod keeps the index within 0 to 23 even for negative hash codes. For example, a
     * hashCode of -1 maps to index 23.
     */
    private static int countryColor(UUID id) { return COUNTRY_COLORS[Math.floorMod(id.hashCode(), COUNTRY_COLORS.length)]; }
}
