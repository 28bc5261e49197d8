/*
 * Tracks one attacker's attempt to take a chunk from a defender: a warning countdown, then
 * progress toward requiredTicks, with an optional timeout. The caller calls tick once per game
 * tick with flags for whether attackers and defenders are present, and CaptureRules.progress does
 * the progress math. The status string exists only for display.
 */
package com.cyviren.model;

import com.cyviren.war.CaptureRules;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

public final class PendingCapture {
	private final UUID attackerId, defenderId;
	private final long chunk, requiredTicks, timeoutTicks;
	private long warningTicks, elapsedTicks;
	private double progressTicks;
	private String status = "WARNING";
	public PendingCapture(UUID a, UUID d, long chunk, long warning, long required, long timeout) { attackerId = a; defenderId = d; this.chunk = chunk; warningTicks = warning; requiredTicks = required; timeoutTicks = timeout; }
	public UUID attackerId() { return attackerId; }
	public UUID defenderId() { return defenderId; }
	public long chunk() { return chunk; }
	public long warningTicks() { return warningTicks; }
	public long requiredTicks() { return requiredTicks; }
	public double progressTicks() { return progressTicks; }
	public String status() { return status; }
	public boolean involves(UUID id) { return attackerId.equals(id) || defenderId.equals(id); }
	/**
	 * A timeout of 0 turns expiry off.
	 */
	public boolean expired() { return timeoutTicks > 0 && elapsedTicks >= timeoutTicks; }
	public boolean complete() { return warningTicks == 0 && progressTicks >= requiredTicks; }
	public void tick(boolean attackers, boolean defenders, double decay) {
		// During the warning only the countdown moves, and elapsedTicks stays put, so the timeout
		// counts only from the end of the warning. With a warning of 3, the third tick reaches 0
		// and sets CAPTURING.
		if (warningTicks > 0) { warningTicks--; status = warningTicks == 0 ? "CAPTURING" : "WARNING"; return; }
		// Without attackers the status is always DECAYING, whether or not defenders are present.
		elapsedTicks++; status = !attackers ? "DECAYING" : (defenders ? "CONTESTED" : "CAPTURING");
		progressTicks = CaptureRules.progress(progressTicks, requiredTicks, attackers, defenders, decay);
	}
	public CompoundTag save() { var tag = new CompoundTag(); tag.putInt("version", 2); tag.putUUID("attacker", attackerId); tag.putUUID("defender", defenderId); tag.putLong("chunk", chunk); tag.putLong("warningTicks", warningTicks); tag.putLong("requiredTicks", requiredTicks); tag.putLong("timeoutTicks", timeoutTicks); tag.putLong("elapsedTicks", elapsedTicks); tag.putDouble("progressTicks", progressTicks); return tag; }
	public static PendingCapture load(CompoundTag tag) {
		// Records that are not version 2 or lack either UUID return null, which the caller must
		// handle.
		if (tag.getInt("version") != 2 || !tag.hasUUID("attacker") || !tag.hasUUID("defender")) return null;
		// Clamps loaded values: requiredTicks is at least 1, and the warning and timeout are never
		// negative.
		var capture = new PendingCapture(tag.getUUID("attacker"), tag.getUUID("defender"), tag.getLong("chunk"), Math.max(0, tag.getLong("warningTicks")), Math.max(1, tag.getLong("requiredTicks")), Math.max(0, tag.getLong("timeoutTicks")));
		capture.elapsedTicks = Math.max(0, tag.getLong("elapsedTicks"));
		capture.progressTicks = Math.max(0, Math.min(capture.requiredTicks, tag.getDouble("progressTicks")));
		// Status is not saved, so it reads WAITING until the first tick after the warning sets a
		// real one.
		capture.status = capture.warningTicks > 0 ? "WARNING" : "WAITING";
		return capture;
	}
}
