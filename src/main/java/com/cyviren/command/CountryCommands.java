/*
 * Registers the /country command tree and carries out each subcommand against the GeoData of the
 * overworld. Every handler returns 1 on success, or 0 through fail, which sends the player a
 * failure message. Most handlers run their checks in a fixed order and change GeoData only at the
 * end, so a rejected command leaves no partial change. applyTeamTag and removeTeamTag maintain a
 * scoreboard team per country whose prefix and colour mark members in chat and the tab list. Both
 * are public so that code outside the command handlers can call them.
 */
package com.cyviren.command;

import com.cyviren.CountrySettings;
import com.cyviren.ServerConfig;
import com.cyviren.data.GeoData;
import com.cyviren.event.BorderRenderer;
import com.cyviren.model.Country;
import com.cyviren.territory.FitBorderService;
import com.cyviren.war.DiscordAlerts;
import com.cyviren.war.WarNotifications;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.IOException;
import java.util.Comparator;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public final class CountryCommands
{
    @SubscribeEvent
    public void register(final RegisterCommandsEvent event)
    {
        // Most arguments are single words, but join takes a greedy string, so it accepts names
        // with spaces. The reload, fitborder and leave branches need permission level 2, which
        // also hides them from other players.
        final LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal("country")
                .then(Commands.literal("create")
                        .then(Commands.argument("name", StringArgumentType.word())
                        .then(Commands.argument("tag", StringArgumentType.word())
                                .executes(c -> create(c.getSource(),
                                        StringArgumentType.getString(c, "name"),
                                        StringArgumentType.getString(c, "tag"))))))
                .then(Commands.literal("join")
                        .then(Commands.argument("country", StringArgumentType.greedyString())
                                .executes(c -> join(c.getSource(),
                                        StringArgumentType.getString(c, "country")))))
                .then(Commands.literal("cancel").executes(c -> cancel(c.getSource())))
                .then(Commands.literal("reload").requires(s -> s.hasPermission(2))
                        .executes(c -> reload(c.getSource())))
                .then(Commands.literal("fitborder").requires(source -> source.hasPermission(2))
                        .executes(c -> fitBorder(c.getSource())))
                .then(Commands.literal("claim").executes(c -> claim(c.getSource())))
                .then(Commands.literal("borders").executes(c -> borders(c.getSource())))
                .then(Commands.literal("capture").executes(c -> capture(c.getSource())))
                .then(Commands.literal("info").executes(c -> info(c.getSource())))
                .then(Commands.literal("list").executes(c -> list(c.getSource())))
                .then(Commands.literal("invite")
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(c -> invite(c.getSource(), EntityArgument.getPlayer(c, "player")))))
                .then(Commands.literal("leave").requires(source -> source.hasPermission(2))
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(c -> leave(c.getSource(), EntityArgument.getPlayer(c, "player")))))
                .then(Commands.literal("declare")
                        .then(Commands.argument("country", StringArgumentType.word())
                                .executes(c -> declare(c.getSource(), StringArgumentType.getString(c, "country")))))
                .then(Commands.literal("peace")
                        .then(Commands.argument("country", StringArgumentType.word())
                                .executes(c -> peace(c.getSource(), StringArgumentType.getString(c, "country")))));
        event.getDispatcher().register(root);
    }

    /**
     * The permission is checked again here, and the command must run in the Overworld. The loop
     * pairs corner labels with r.countries() by index, so that list must have at least four
     * entries in NW, NE, SW, SE order.
     */
    private static int fitBorder(CommandSourceStack source)
    {
        if (!source.hasPermission(2))
            return fail(source, "Only server operators can fit country borders.");
        if (source.getLevel() != source.getServer().overworld())
            return fail(source, "Run /country fitborder in the Overworld.");
        try
        {
            final FitBorderService.Result r = FitBorderService.fit(source.getServer());
            ok(source, "Worldborder fitted: " + r.chunks() + " chunks across four countries. Old claims were replaced; players and builds are unchanged.");
            final String[] corners = {"NW", "NE", "SW", "SE"};
            for (int i = 0; i < 4; i++)
                ok(source, corners[i] + ": " + r.countries().get(i).name() + " (" + r.countries().get(i).claims().size() + " chunks)");
            ok(source, "Territory backup: data/cyviren-backups/" + r.backup().getFileName() + ". BlueMap refreshes within 10 seconds.");
            return 1;
        }
        catch (IllegalArgumentException e)
        {
            // The message of an IllegalArgumentException thrown by the fit is shown to the
            // operator unchanged.
            return fail(source, e.getMessage());
        }
        catch (IOException e)
        {
            return fail(source, "Could not save the territory backup or read country settings. Territory was not changed.");
        }
    }

    /**
     * Always fails, pointing players to the country settings file and to /country join.
     */
    private static int create(CommandSourceStack source, String name, String tag)
            throws CommandSyntaxException
    {
        return fail(source, "Countries are configured in the world serverconfig/cyviren-countries.json. Use /country join <name or tag>.");
    }

    /**
     * With OPEN_JOIN off, only sources with permission level 2 may join directly. A false result
     * from addMember is reported as already belonging to a country.
     */
    private static int join(CommandSourceStack source, String name) throws CommandSyntaxException
    {
        if (!ServerConfig.OPEN_JOIN.get() && !source.hasPermission(2))
            return fail(source, "Ask a country leader for an invitation.");
        final ServerPlayer p = source.getPlayerOrException();
        final GeoData data = GeoData.get(p.server.overworld());
        final Country c = byName(data, name);
        if (c == null) return fail(source, "Country not found. Use /country list.");
        if (data.busy(c)) return fail(source, "Cannot join a country during its attack.");
        if (!data.addMember(c, p.getUUID())) return fail(source, "Leave your current country first.");
        // The team tag is applied only after the membership is stored.
        applyTeamTag(p, c);
        ok(source, "Joined " + c.name() + ".");
        return 1;
    }

    /**
     * Ops may cancel, but they must still belong to the attacking country, since a null country
     * fails first. The first capture whose attackerId matches the country is the one treated as
     * the attack.
     */
    private static int cancel(CommandSourceStack source) throws CommandSyntaxException
    {
        final ServerPlayer p = source.getPlayerOrException();
        final GeoData d = GeoData.get(p.server.overworld());
        final Country c = d.countryOf(p.getUUID());
        if (c == null || (!c.isLeader(p.getUUID()) && !p.hasPermissions(2)))
            return fail(source, "Only your leader can withdraw an attack.");
        final var attack = d.captures().stream().filter(v -> v.attackerId().equals(c.id())).findFirst();
        if (attack.isEmpty()) return fail(source, "Your country is not attacking.");
        d.cancelCapture(p.server, c, "The attacking country withdrew.");
        ok(source, "Attack withdrawn.");
        return 1;
    }

    /**
     * Country settings load before Discord settings, so an exception in the first skips the
     * second. Any exception is reported by its simple class name.
     */
    private static int reload(CommandSourceStack source)
    {
        try
        {
            CountrySettings.load(source.getServer());
            DiscordAlerts.load();
            ok(source, "Country and Discord settings reloaded. Restart for common TOML settings.");
            return 1;
        }
        catch (Exception e)
        {
            return fail(source, "Settings were not fully reloaded: " + e.getClass().getSimpleName() + ". Check country IDs, regions and Discord URL.");
        }
    }


    /**
     * Checks run in this order: dimension, membership, attack lock, free chunk, one pending claim
     * per country, then adjacency. The chunk key is computed first but used only after the checks.
     */
    private static int claim(CommandSourceStack source) throws CommandSyntaxException
    {
        final ServerPlayer player = source.getPlayerOrException();
        final GeoData data = GeoData.get(player.server.overworld());
        final Country country = data.countryOf(player.getUUID());
        final long chunk = player.chunkPosition().toLong();
        if (player.serverLevel() != player.server.overworld())
            return fail(source, "Claims are only available in the Overworld.");
        if (country == null) return fail(source, "Create or join a country first.");
        if (data.busy(country)) return fail(source, "Claims cannot change during an attack.");
        if (data.owner(chunk) != null || data.pending(chunk) != null)
            return fail(source, "This chunk is already claimed or reserved.");
        if (data.hasPendingClaim(country))
            return fail(source, "Your country already has an empty claim in progress. Wait for it to finish before claiming another chunk.");
        if (!data.isAdjacentTo(country, chunk)) return fail(source, "New claims must touch your existing territory.");
        // The 1000L factor keeps the arithmetic in long; 7,200 seconds gives a completion time
        // 7,200,000 ms from now.
        final long completesAt = System.currentTimeMillis() + ServerConfig.EMPTY_CLAIM_SECONDS.get() * 1000L;
        data.startEmptyClaim(country, chunk, completesAt);
        // Integer division shows whole hours only; 5,400 seconds is reported as 1 hour(s).
        ok(source, "Empty claim started. It completes in "
                + ServerConfig.EMPTY_CLAIM_SECONDS.get() / 3600L + " hour(s).");
        return 1;
    }

    /**
     * The defender is whoever owns the player's current chunk. captureRejection returns null when
     * the capture may go ahead and a message otherwise.
     */
    private static int capture(CommandSourceStack source) throws CommandSyntaxException
    {
        final ServerPlayer player = source.getPlayerOrException();
        if (player.serverLevel() != player.server.overworld())
            return fail(source, "Country captures are only available in the Overworld.");
        if (player.isSpectator() || !player.isAlive())
            return fail(source, "You must be alive and playing to start a capture.");
        final GeoData data = GeoData.get(player.server.overworld());
        final Country attacker = data.countryOf(player.getUUID());
        final long chunk = player.chunkPosition().toLong();
        final Country defender = data.owner(chunk);
        final String reason = data.captureRejection(attacker, defender, chunk, System.currentTimeMillis());
        if (reason != null) return fail(source, reason);
        // When REQUIRE_DEFENDER_ONLINE is set, at least one defender member must appear in the
        // server's player list.
        if (ServerConfig.REQUIRE_DEFENDER_ONLINE.get()
                && defender.members().stream().noneMatch(id -> player.server.getPlayerList().getPlayer(id) != null))
            return fail(source, "No defender is online.");
        data.startCapture(attacker, defender, chunk, 0L);
        // The announcement runs after startCapture, so data.capture(chunk) returns the capture
        // that was just stored.
        WarNotifications.battle(player.server, data, data.capture(chunk), "ATTACK ANNOUNCED",
                "Capture begins in " + ServerConfig.WARNING_SECONDS.get() + " seconds.", false);
        return 1;
    }

    /**
     * Only players who belong to a country get the border display.
     */
    private static int borders(CommandSourceStack source) throws CommandSyntaxException
    {
        final ServerPlayer player = source.getPlayerOrException();
        if (GeoData.get(player.server.overworld()).countryOf(player.getUUID()) == null)
            return fail(source, "You are not in a country.");
        BorderRenderer.show(player);
        ok(source, "Showing your country borders for 15 seconds.");
        return 1;
    }

    /**
     * Only leaders may invite. The target is added at once, without accepting, and each side is
     * told the result.
     */
    private static int invite(CommandSourceStack source, ServerPlayer target) throws CommandSyntaxException
    {
        final ServerPlayer player = source.getPlayerOrException();
        final GeoData data = GeoData.get(player.server.overworld());
        final Country country = data.countryOf(player.getUUID());
        if (country == null || !country.isLeader(player.getUUID()))
            return fail(source, "Only a country leader can invite players.");
        if (data.busy(country)) return fail(source, "Membership is locked during an attack.");
        if (!data.addMember(country, target.getUUID())) return fail(source, "That player already belongs to a country.");
        applyTeamTag(target, country);
        target.sendSystemMessage(Component.literal("You joined " + country.name() + "."));
        ok(source, target.getName().getString() + " joined your country.");
        return 1;
    }

    /**
     * After removal, if the country's leader is not UNASSIGNED and is online, that leader receives
     * a line naming the current leader.
     */
    private static int leave(CommandSourceStack source, ServerPlayer target)
    {
        if (!source.hasPermission(2)) return fail(source, "Only server operators can remove players from a country.");
        final GeoData data = GeoData.get(source.getServer().overworld());
        final Country country = data.countryOf(target.getUUID());
        if (country == null) return fail(source, "That player is not in a country.");
        if (data.busy(country)) return fail(source, "Membership is locked during an attack. End the attack first.");
        if (!data.removeMemberByOperator(country, target.getUUID())) return fail(source, "Could not remove that player.");
        // The team tag is removed only after GeoData accepts the removal.
        removeTeamTag(target);
        target.sendSystemMessage(Component.literal("A server operator removed you from " + country.name() + ". You can now join another country."));
        ok(source, "Removed " + target.getGameProfile().getName() + " from " + country.name() + ".");
        if (!country.leader().equals(CountrySettings.UNASSIGNED))
        {
            final var leader = source.getServer().getPlayerList().getPlayer(country.leader());
            if (leader != null) leader.sendSystemMessage(Component.literal("Country leader: " + leader.getGameProfile().getName() + " (" + country.name() + ")."));
        }
        return 1;
    }

    private static int declare(CommandSourceStack source, String name) throws CommandSyntaxException
    {
        return setWar(source, name, true);
    }

    private static int peace(CommandSourceStack source, String name) throws CommandSyntaxException
    {
        return setWar(source, name, false);
    }

    /**
     * Any member may declare war, but only a leader may make peace. The target is compared to the
     * player's own country by reference, and both countries must be free of attacks.
     */
    private static int setWar(CommandSourceStack source, String name, boolean war)
            throws CommandSyntaxException
    {
        final ServerPlayer player = source.getPlayerOrException();
        final GeoData data = GeoData.get(player.server.overworld());
        final Country own = data.countryOf(player.getUUID());
        final Country other = byName(data, name);
        if (own == null) return fail(source, "Join a country first.");
        if (!war && !own.isLeader(player.getUUID())) return fail(source, "Only a country leader can make peace.");
        if (other == null || other == own) return fail(source, "Country not found.");
        if (data.busy(own) || data.busy(other))
            return fail(source, "Diplomacy is locked during an active attack. Attackers can use /country cancel.");
        if (war) data.declareWar(own, other);
        else data.makePeace(own, other);
        ok(source, war ? "War declared on " + other.name() + "." : "Peace agreed with " + other.name() + ".");
        return 1;
    }

    /**
     * Prints a one-line summary with the tag, name and counts of members, claimed chunks and
     * enemies.
     */
    private static int info(CommandSourceStack source) throws CommandSyntaxException
    {
        final ServerPlayer player = source.getPlayerOrException();
        final GeoData data = GeoData.get(player.server.overworld());
        final Country country = data.countryOf(player.getUUID());
        if (country == null) return fail(source, "You are not in a country.");
        ok(source, "[" + country.tag() + "] " + country.name()
                + " | Members: " + country.members().size()
                + " | Territory: " + country.claims().size()
                + " chunks | Wars: " + country.enemies().size());
        return 1;
    }

    /**
     * Names are sorted and comma-joined, so Bravo and Alpha give "Alpha, Bravo"; with no countries
     * the reply is "none".
     */
    private static int list(CommandSourceStack source)
    {
        final GeoData data = GeoData.get(source.getServer().overworld());
        final String names = data.countries().stream()
                .sorted(Comparator.comparing(Country::name))
                .map(Country::name).reduce((a, b) -> a + ", " + b).orElse("none");
        ok(source, "Countries: " + names);
        return 1;
    }

    /**
     * Matches name or tag without regard to case. When several countries match, the first one in
     * countries() order wins; with no match the result is null.
     */
    private static Country byName(GeoData data, String name)
    {
        return data.countries().stream()
                .filter(c -> c.name().equalsIgnoreCase(name) || c.tag().equalsIgnoreCase(name))
                .findFirst().orElse(null);
    }

    /**
     * The false flag keeps the success message from being broadcast to other operators.
     */
    private static void ok(CommandSourceStack source, String message)
    {
        source.sendSuccess(() -> Component.literal(message), false);
    }

    /**
     * Returns 0 so that handlers can return fail(...) directly as the command result.
     */
    private static int fail(CommandSourceStack source, String message)
    {
        source.sendFailure(Component.literal(message));
        return 0;
    }

    public static void applyTeamTag(final ServerPlayer player, final Country country)
    {
        final var scoreboard = player.getServer().getScoreboard();
        // The team name is gw_ plus the first 12 characters of the country id string, so that
        // string must be at least 12 characters long. An existing team with that name is reused.
        final String teamName = "gw_" + country.id().toString().substring(0, 12);
        var team = scoreboard.getPlayerTeam(teamName);
        if (team == null) team = scoreboard.addPlayerTeam(teamName);
        // The mask drops the top byte, so only the RGB part of the country colour tints the
        // prefix.
        team.setPlayerPrefix(Component.literal("[" + country.tag() + "] ").withColor(country.color() & 0xFFFFFF));

        // Team colour: the chat colour closest to the country colour.
        ChatFormatting nearest = ChatFormatting.WHITE;
        // Picks the colour-bearing ChatFormatting entry with the smallest squared RGB distance;
        // channel differences of 10, 20 and 0 give a distance of 500. Ties keep the entry found
        // first.
        long distance = Long.MAX_VALUE;
        for (ChatFormatting color : ChatFormatting.values())
        {
            if (!color.isColor()) continue;
            final int rgb = color.getColor();
            final int target = country.color();
            final long r = ((rgb >> 16) & 255) - ((target >> 16) & 255);
            final long g = ((rgb >> 8) & 255) - ((target >> 8) & 255);
            final long b = (rgb & 255) - (target & 255);
            final long d = r * r + g * g + b * b;
            if (d < distance)
            {
                distance = d;
                nearest = color;
            }
        }
        team.setColor(nearest);
        // A scoreboard player belongs to at most one team, so this moves the player out of any
        // previous team.
        scoreboard.addPlayerToTeam(player.getScoreboardName(), team);
        // Both refreshes make the new prefix and colour show up in the player's name and tab list
        // entry.
        player.refreshDisplayName();
        player.refreshTabListName();
    }

    public static void removeTeamTag(final ServerPlayer player)
    {
        final var scoreboard = player.getServer().getScoreboard();
        final var team = scoreboard.getPlayersTeam(player.getScoreboardName());
        // Only gw_ teams are left, so teams that do not start with gw_ keep their members. The
        // names are refreshed in either case.
        if (team != null && team.getName().startsWith("gw_"))
            scoreboard.removePlayerFromTeam(player.getScoreboardName());
        player.refreshDisplayName();
        player.refreshTabListName();
    }
}
