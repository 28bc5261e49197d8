/*
 * A pending claim of one chunk for a country that completes at completesAt, saved and loaded as
 * NBT under the keys country, chunk and completesAt.
 */
package com.cyviren.model;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

public record PendingClaim(UUID countryId, long chunk, long completesAt) {
	public CompoundTag save() { var tag = new CompoundTag(); tag.putUUID("country", countryId); tag.putLong("chunk", chunk); tag.putLong("completesAt", completesAt); return tag; }
	public static PendingClaim load(CompoundTag tag) { return new PendingClaim(tag.getUUID("country"), tag.getLong("chunk"), tag.getLong("completesAt")); }
}
