/*
 * Declares the mod's settings on one shared ModConfigSpec builder. Each static field is a typed
 * handle whose current value other code reads at runtime, and the dotted keys group entries into
 * sections of the config file. Static initializers run in textual order, so every define must come
 * before SPEC is built.
 */
package com.cyviren;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class ServerConfig {
    private static final ModConfigSpec.Builder B = new ModConfigSpec.Builder();
    /**
     * Range is 4 to 4,000,000 chunks, with a default of 1,000,000.
     */
    public static final ModConfigSpec.LongValue FIT_BORDER_MAX_CHUNKS = B.comment("Maximum total chunks assigned by /country fitborder. Rejects the enormous default worldborder; set a finite border first.").defineInRange("territory.fitBorderMaxChunks", 1_000_000L, 4L, 4_000_000L);
    /**
     * In seconds: the default is 86,400 (24 hours), and the allowed range is 0 up to 604,800 (7
     * days).
     */
    public static final ModConfigSpec.LongValue EMPTY_CLAIM_SECONDS = B.defineInRange("territory.emptyClaimSeconds", 24L * 60L * 60L, 0L, 7L * 24L * 60L * 60L);
    public static final ModConfigSpec.LongValue WARNING_SECONDS = B.defineInRange("war.warningSeconds", 300L, 0L, 86_400L);
    /**
     * Defaults to 600 s (10 minutes). Its minimum is 1 s, unlike the warning time, so capture can
     * never be instant.
     */
    public static final ModConfigSpec.LongValue CAPTURE_SECONDS = B.defineInRange("war.captureSeconds", 600L, 1L, 86_400L);
    /**
     * The field name and the key differ: code reads DECAY_RATE, while the file shows
     * war.decayMultiplier.
     */
    public static final ModConfigSpec.DoubleValue DECAY_RATE = B.comment("Progress lost per tick with no attackers, even if defenders remain. 0 disables decay.").defineInRange("war.decayMultiplier", 2.0D, 0.0D, 100.0D);
    /**
     * The default is 7,200 s, which is two hours.
     */
    public static final ModConfigSpec.LongValue TIMEOUT_SECONDS = B.comment("Active battle timeout excluding warning; 0 disables. Releases both countries.").defineInRange("war.timeoutSeconds", 2L * 60L * 60L, 0L, 7L * 24L * 60L * 60L);
    /**
     * The default is 43,200 s (12 hours); the protection below defaults to 21,600 s (6 hours), and
     * both cap at 7 days.
     */
    public static final ModConfigSpec.LongValue CAPTURE_COOLDOWN_SECONDS = B.defineInRange("war.captureCooldownSeconds", 12L * 60L * 60L, 0L, 7L * 24L * 60L * 60L);
    public static final ModConfigSpec.LongValue CHUNK_PROTECTION_SECONDS = B.defineInRange("war.capturedChunkProtectionSeconds", 6L * 60L * 60L, 0L, 7L * 24L * 60L * 60L);
    /**
     * The range 1..4 matches the four sides a chunk can share with its neighbours.
     */
    public static final ModConfigSpec.IntValue ADJACENT_SIDES = B.comment("1 permits normal border advances; 2 discourages thin corridors but restricts straight fronts.").defineInRange("war.minimumAdjacentSides", 1, 1, 4);
    public static final ModConfigSpec.BooleanValue REQUIRE_DEFENDER_ONLINE = B.define("war.requireDefenderOnline", false);
    public static final ModConfigSpec.BooleanValue REQUIRE_DECLARATION = B.define("war.requireDeclaration", false);
    public static final ModConfigSpec.BooleanValue PROTECT_TERRITORY = B.comment("Foreign territory stays protected during war too.").define("territory.protectTerritory", true);
    public static final ModConfigSpec.BooleanValue PROTECT_BREAK = B.define("territory.protectBreak", true);
    public static final ModConfigSpec.BooleanValue PROTECT_PLACE = B.define("territory.protectPlace", true);
    public static final ModConfigSpec.BooleanValue PROTECT_INTERACT = B.define("territory.protectInteraction", true);
    public static final ModConfigSpec.BooleanValue ALLOW_DOORS = B.define("territory.allowDoors", true);
    public static final ModConfigSpec.BooleanValue PROTECT_EXPLOSIONS = B.define("territory.protectExplosions", true);
    public static final ModConfigSpec.BooleanValue ADMIN_BYPASS = B.define("territory.adminBypass", true);
    public static final ModConfigSpec.BooleanValue OPEN_JOIN = B.define("countries.allowSelfJoin", true);
    public static final ModConfigSpec.BooleanValue ALERTS = B.define("notifications.enabled", true);
    public static final ModConfigSpec.BooleanValue CHAT_ALERTS = B.define("notifications.chat", true);
    public static final ModConfigSpec.BooleanValue TITLE_ALERTS = B.define("notifications.titles", true);
    public static final ModConfigSpec.BooleanValue INTRUDER_ALERTS = B.define("notifications.intruders", true);
    public static final ModConfigSpec.LongValue INTRUDER_COOLDOWN = B.defineInRange("notifications.intruderCooldownSeconds", 600L, 1L, 86_400L);
    /**
     * Colors are 24-bit RGB ints; the range 0..0xFFFFFF leaves no room for an alpha byte.
     */
    public static final ModConfigSpec.IntValue ATTACK_COLOR = B.defineInRange("notifications.attackerColor", 0x5599FF, 0, 0xFF_FFFF);
    public static final ModConfigSpec.IntValue DEFEND_COLOR = B.defineInRange("notifications.defenderColor", 0xFF5555, 0, 0xFF_FFFF);
    public static final ModConfigSpec.IntValue SUCCESS_COLOR = B.defineInRange("notifications.successColor", 0x55FF55, 0, 0xFF_FFFF);
    public static final ModConfigSpec.BooleanValue HUD = B.define("hud.enabled", true);
    /**
     * Both HUD margins are offsets from the right and top edges, as their keys state, limited to
     * 0..1000.
     */
    public static final ModConfigSpec.IntValue HUD_X = B.defineInRange("hud.rightMargin", 8, 0, 1000);
    public static final ModConfigSpec.IntValue HUD_Y = B.defineInRange("hud.topMargin", 8, 0, 1000);
    public static final ModConfigSpec.BooleanValue BLUEMAP = B.define("bluemap.enabled", true);
    /**
     * A fraction from 0 to 1.
     */
    public static final ModConfigSpec.DoubleValue MAP_OPACITY = B.defineInRange("bluemap.fillOpacity", 0.25D, 0.0D, 1.0D);
    public static final ModConfigSpec.IntValue MAP_Y = B.defineInRange("bluemap.overlayHeight", 64, -64, 1024);
    /**
     * Built after every field above; a setting defined below this line would not be part of SPEC.
     */
    public static final ModConfigSpec SPEC = B.build();
    private ServerConfig() {}
}
