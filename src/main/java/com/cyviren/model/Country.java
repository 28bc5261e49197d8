/*
 * Holds one country's identity, leader, members, enemies, claimed chunks, capital chunk and last
 * capture time, and converts them to and from an NBT compound. The accessors hand out the live
 * sets, so callers change membership, enemies and claims in place. colorVersion is 1 once a color
 * has been set through setColor or configure, and 0 after construction or after loading data that
 * lacks the field; hasCurrentColor reports this.
 */
package com.cyviren.model;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

public final class Country {
	private final UUID id;
	private String name, tag;
	private UUID leader;
	private int color, colorVersion;
	private final Set<UUID> members = new HashSet<>(), enemies = new HashSet<>();
	/**
	 * Not final because replaceTerritory swaps the whole set.
	 */
	private Set<Long> claims = new HashSet<>();
	private long lastCaptureAt, capitalChunk;
	public Country(UUID id, String name, String tag, UUID leader, int color, long capital) {
		// The leader always starts as a member, and colorVersion stays 0 here.
		this.id = id; this.name = name; this.tag = tag; this.leader = leader; this.color = color; capitalChunk = capital; members.add(leader);
	}
	public void configure(String name, String tag, int color) { this.name = name; this.tag = tag; setColor(color); }
	public void setLeader(UUID id) { leader = id; }
	public UUID id() { return id; }
	public String name() { return name; }
	public String tag() { return tag; }
	public UUID leader() { return leader; }
	public int color() { return color; }
	public boolean hasCurrentColor() { return colorVersion >= 1; }
	public void setColor(int value) { color = value; colorVersion = 1; }
	public Set<UUID> members() { return members; }
	public Set<Long> claims() { return claims; }
	public Set<UUID> enemies() { return enemies; }
	public long lastCaptureAt() { return lastCaptureAt; }
	public void setLastCaptureAt(long value) { lastCaptureAt = value; }
	public long capitalChunk() { return capitalChunk; }
	/**
	 * Stores the caller's set itself, so later changes the caller makes to it change this
	 * country's claims.
	 */
	public void replaceTerritory(Set<Long> claims, long capital) { this.claims = claims; capitalChunk = capital; }
	public boolean isLeader(UUID player) { return leader.equals(player); }
	public CompoundTag save() {
		var tag = new CompoundTag();
		tag.putUUID("id", id); tag.putString("name", name); tag.putString("tag", this.tag); tag.putUUID("leader", leader);
		tag.putInt("color", color); tag.putInt("colorVersion", colorVersion); tag.putLong("lastCaptureAt", lastCaptureAt);
		tag.putLong("capitalChunk", capitalChunk);
		var memberTags = new ListTag(); members.forEach(id -> memberTags.add(StringTag.valueOf(id.toString())));
		tag.put("members", memberTags);
		// Claims are written as a single long array of chunk keys.
		tag.putLongArray("claims", claims.stream().mapToLong(Long::longValue).toArray());
		var enemyTags = new ListTag(); enemies.forEach(id -> enemyTags.add(StringTag.valueOf(id.toString())));
		tag.put("enemies", enemyTags);
		return tag;
	}
	public static Country load(CompoundTag tag) {
		// A record without a tag field gets "---".
		var country = new Country(tag.getUUID("id"), tag.getString("name"), tag.contains("tag") ? tag.getString("tag") : "---", tag.getUUID("leader"), tag.getInt("color"), tag.getLong("capitalChunk"));
		// Clearing drops the leader the constructor added, so after loading, membership comes only
		// from the saved list.
		country.colorVersion = tag.contains("colorVersion") ? tag.getInt("colorVersion") : 0; country.members.clear();
		for (var value : tag.getList("members", Tag.TAG_STRING)) country.members.add(UUID.fromString(value.getAsString()));
		for (long claim : tag.getLongArray("claims")) country.claims.add(claim);
		for (var value : tag.getList("enemies", Tag.TAG_STRING)) country.enemies.add(UUID.fromString(value.getAsString()));
		country.lastCaptureAt = tag.getLong("lastCaptureAt");
		return country;
	}
}
