/*
 * Enforces territory protection and country-coloured names through NeoForge event handlers. Block,
 * placement, interaction, bucket and trampling events are each checked against `allowed`; when it
 * refuses, the event is cancelled. `allowed` asks `GeoData` who owns the position and lets
 * members, admins with bypass, and anyone outside the overworld through. Name and tab-list
 * handlers colour a player by their country. Explosions strip any blocks in owned chunks from the
 * blast list.
 */
package com.cyviren.event;

import com.cyviren.ServerConfig;
import com.cyviren.command.CountryCommands;
import com.cyviren.data.GeoData;
import com.cyviren.model.Country;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.util.BlockSnapshot;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;

public final class GameplayEvents {
    /**
     * The team tag is reapplied at each login, so display follows current membership.
     */
    @SubscribeEvent public void login(PlayerEvent.PlayerLoggedInEvent e) { if (e.getEntity() instanceof ServerPlayer p) { Country c=GeoData.get(p.server.overworld()).countryOf(p.getUUID()); if (c!=null) CountryCommands.applyTeamTag(p,c); } }
    @SubscribeEvent public void logout(PlayerEvent.PlayerLoggedOutEvent e) { TerritoryNotifier.logout(e.getEntity().getUUID()); }
    /**
     * The mask keeps only the 24 RGB bits of the country colour, dropping any high byte.
     */
    @SubscribeEvent public void name(PlayerEvent.NameFormat e) { if (e.getEntity() instanceof ServerPlayer p) { Country c=GeoData.get(p.server.overworld()).countryOf(p.getUUID()); if (c!=null) e.setDisplayname(e.getUsername().copy().withColor(c.color()&0xFFFFFF)); } }
    /**
     * The tab entry becomes "[TAG] name" in the country colour; players with no country keep the
     * default.
     */
    @SubscribeEvent public void tab(PlayerEvent.TabListNameFormat e) { if (e.getEntity() instanceof ServerPlayer p) { Country c=GeoData.get(p.server.overworld()).countryOf(p.getUUID()); if (c!=null) e.setDisplayName(Component.literal("["+c.tag()+"] "+p.getGameProfile().getName()).withColor(c.color()&0xFFFFFF)); } }

    @SubscribeEvent public void breakBlock(BlockEvent.BreakEvent e) { if (ServerConfig.PROTECT_BREAK.get() && e.getPlayer() instanceof ServerPlayer p && !allowed(p,e.getPos())) e.setCanceled(true); }
    @SubscribeEvent public void place(BlockEvent.EntityPlaceEvent e) {
        // The target position is checked first. Cancelling returns at once, so a refused placement
        // sends only one protected-territory message.
        if (!ServerConfig.PROTECT_PLACE.get() || !(e.getEntity() instanceof ServerPlayer p)) return; if (!allowed(p,e.getPos())) { e.setCanceled(true); return; }
        // Multi-block placements are refused if any replaced position is protected, even when the
        // main position is allowed.
        if (e instanceof BlockEvent.EntityMultiPlaceEvent m) for (BlockSnapshot s: m.getReplacedBlockSnapshots()) if (!allowed(p,s.getPos())) { e.setCanceled(true); return; }
    }
    @SubscribeEvent public void use(PlayerInteractEvent.RightClickBlock e) {
        if (!(e.getEntity() instanceof ServerPlayer p)) return; Block b=p.level().getBlockState(e.getPos()).getBlock();
        // Doors, trapdoors and fence gates are exempt only when `ALLOW_DOORS` is on.
        boolean door=ServerConfig.ALLOW_DOORS.get()&&(b instanceof DoorBlock||b instanceof TrapDoorBlock||b instanceof FenceGateBlock);
        // `FAIL` is set along with cancelling, so the interaction reports failure instead of
        // passing.
        if (ServerConfig.PROTECT_INTERACT.get()&&!door&&!allowed(p,e.getPos())) { e.setCanceled(true); e.setCancellationResult(InteractionResult.FAIL); return; }
        // With an item in hand, the block next to the clicked face is also checked, since that is
        // where a placement would land; clicking your own wall to place into a neighbour's chunk
        // is caught here.
        if (ServerConfig.PROTECT_PLACE.get()&&e.getFace()!=null&&!p.getItemInHand(e.getHand()).isEmpty()&&!allowed(p,e.getPos().relative(e.getFace()))) { e.setCanceled(true); e.setCancellationResult(InteractionResult.FAIL); }
    }
    @SubscribeEvent public void left(PlayerInteractEvent.LeftClickBlock e) { if (ServerConfig.PROTECT_INTERACT.get() && e.getEntity() instanceof ServerPlayer p && !allowed(p,e.getPos())) e.setCanceled(true); }
    /**
     * Other players are never protected targets, so interactions with them bypass territory
     * checks; the target's block position decides ownership.
     */
    @SubscribeEvent public void entity(PlayerInteractEvent.EntityInteract e) { if (ServerConfig.PROTECT_INTERACT.get() && e.getEntity() instanceof ServerPlayer p && !(e.getTarget() instanceof Player) && !allowed(p,e.getTarget().blockPosition())) { e.setCanceled(true); e.setCancellationResult(InteractionResult.FAIL); } }
    @SubscribeEvent public void entitySpecific(PlayerInteractEvent.EntityInteractSpecific e) { if (ServerConfig.PROTECT_INTERACT.get() && e.getEntity() instanceof ServerPlayer p && !(e.getTarget() instanceof Player) && !allowed(p,e.getTarget().blockPosition())) { e.setCanceled(true); e.setCancellationResult(InteractionResult.FAIL); } }
    @SubscribeEvent public void bucket(PlayerInteractEvent.RightClickItem e) {
        if (!(e.getEntity() instanceof ServerPlayer p) || !ServerConfig.PROTECT_INTERACT.get() || !(e.getItemStack().getItem() instanceof BucketItem)) return;
        // The ray is cast from the eyes along the look direction for the player's reach, hitting
        // fluids of any kind, so buckets aimed at water or lava find the surface.
        BlockHitResult hit=p.level().clip(new ClipContext(p.getEyePosition(),p.getEyePosition().add(p.getLookAngle().scale(p.blockInteractionRange())),ClipContext.Block.OUTLINE,ClipContext.Fluid.ANY,p));
        // Both the hit block and the block on the hit face are checked, covering scooping up a
        // fluid and emptying one beside the hit block.
        if (!allowed(p,hit.getBlockPos()) || !allowed(p,hit.getBlockPos().relative(hit.getDirection()))) { e.setCanceled(true); e.setCancellationResult(InteractionResult.FAIL); }
    }
    /**
     * No separate config flag gates trampling; only `PROTECT_TERRITORY`, inside `allowed`, can
     * turn it off.
     */
    @SubscribeEvent public void trample(BlockEvent.FarmlandTrampleEvent e) { if (e.getEntity() instanceof ServerPlayer p && !allowed(p,e.getPos())) e.setCanceled(true); }
    @SubscribeEvent public void explosion(ExplosionEvent.Detonate e) {
        // Every claimed block is removed from the blast, whoever set it off, so explosions damage
        // only unclaimed overworld ground.
        if (ServerConfig.PROTECT_TERRITORY.get() && ServerConfig.PROTECT_EXPLOSIONS.get() && e.getLevel() instanceof ServerLevel l && l==l.getServer().overworld()) { var data=GeoData.get(l); e.getAffectedBlocks().removeIf(p->data.owner(p)!=null); }
    }

    private static boolean allowed(ServerPlayer p, BlockPos pos) {
        // The bypass needs both `ADMIN_BYPASS` and permission level 2 or higher.
        if (p.serverLevel()!=p.server.overworld() || !ServerConfig.PROTECT_TERRITORY.get() || (ServerConfig.ADMIN_BYPASS.get()&&p.hasPermissions(2))) return true;
        Country c=GeoData.get(p.server.overworld()).owner(pos);
        if (c==null||c.members().contains(p.getUUID())) return true;
        // The refusal shows in the action bar rather than chat; every refused check sends it
        // again.
        p.displayClientMessage(Component.literal("Protected territory: "+c.name()),true); return false;
    }
}
