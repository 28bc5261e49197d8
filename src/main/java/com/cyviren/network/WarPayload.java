/*
 * Carries the war HUD text, a JSON roster string and the HUD position to clients under the id
 * cyviren:war_state. The codec writes the lines (at most 4096 characters), then the roster (at
 * most 262144), then right and top as varints, and reads them back in that same order.
 */
package com.cyviren.network;

import java.util.function.Consumer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record WarPayload(String lines, String roster, int right, int top) implements CustomPacketPayload {
	public static final Type<WarPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("cyviren", "war_state"));
	public static final StreamCodec<RegistryFriendlyByteBuf, WarPayload> CODEC = StreamCodec.of(
		(buf, payload) -> { buf.writeUtf(payload.lines, 4096); buf.writeUtf(payload.roster, 262144); buf.writeVarInt(payload.right); buf.writeVarInt(payload.top); },
		buf -> new WarPayload(buf.readUtf(4096), buf.readUtf(262144), buf.readVarInt(), buf.readVarInt()));
	/**
	 * A static hook that starts as a no-op, and assigning it replaces whatever handles received
	 * payloads.
	 */
	public static Consumer<WarPayload> receiver = payload -> {};
	@Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
