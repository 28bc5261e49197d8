package com.cyviren.client;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

@EventBusSubscriber(modid = "cyviren", value = Dist.CLIENT)
public final class ClientNames
{
    /**
     * Colours a player's name with their country colour from the roster cached by {@link WarHud}.
     */
    @SubscribeEvent
    public static void name(final PlayerEvent.NameFormat event)
    {
        // This event also fires on the integrated server (same JVM); the client's
        // colour cache must only ever affect rendering.
        if (!event.getEntity().level().isClientSide()) return;
        // Missing entries keep the default name. The roster map is read in place, and WarHud
        // clears and refills it rather than replacing it.
        final Integer color = WarHud.colors.get(event.getEntity().getUUID());
        // copy() gives a MutableComponent to colour, so the username component from the event is
        // left as it is.
        if (color != null) event.setDisplayname(event.getUsername().copy().withColor(color));
    }
}
