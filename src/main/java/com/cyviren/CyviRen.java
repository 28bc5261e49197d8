/*
 * Mod entry point, run once at load with the mod event bus. It registers the client-bound
 * WarPayload under network version "3", with a handler that passes each payload to
 * WarPayload.receiver. It also registers ServerConfig as a COMMON config and puts the server,
 * gameplay and command handlers on the game event bus.
 */
package com.cyviren;

import com.cyviren.command.CountryCommands;
import com.cyviren.event.GameplayEvents;
import com.cyviren.event.ServerEvents;
import com.cyviren.network.WarPayload;
import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

import org.slf4j.Logger;

@Mod(CyviRen.MOD_ID)
public final class CyviRen {
    public static final String MOD_ID = "cyviren";
    public static final Logger LOGGER = LogUtils.getLogger();

    public CyviRen(IEventBus modBus, ModContainer container) {
        modBus.addListener((RegisterPayloadHandlersEvent event) -> event.registrar("3")
                .playToClient(WarPayload.TYPE, WarPayload.CODEC, (payload, context) -> WarPayload.receiver.accept(payload)));
        container.registerConfig(ModConfig.Type.COMMON, ServerConfig.SPEC);
        // NeoForge.EVENT_BUS is the game bus, separate from modBus; registering instances lets
        // their non-static subscriber methods receive events.
        NeoForge.EVENT_BUS.register(new ServerEvents());
        NeoForge.EVENT_BUS.register(new GameplayEvents());
        NeoForge.EVENT_BUS.register(new CountryCommands());
    }
}
