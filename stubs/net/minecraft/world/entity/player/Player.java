// Stand-in for Minecraft's Player: a player entity with a profile, a display name, a view direction and a main hand.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class Player extends Entity {
    private final GameProfile profile;
    private Component displayname;
    private Vec3 lookAngle = new Vec3(0, 0, 1);
    private ItemStack mainHand = ItemStack.EMPTY;

    public Player(Level level, GameProfile profile, Vec3 position) {
        super(level, profile.getId(), position);
        this.profile = profile;
        this.displayname = getName();
    }

    public GameProfile getGameProfile() {
        return profile;
    }

    public Component getName() {
        return Component.literal(profile.getName());
    }

    public String getScoreboardName() {
        return profile.getName();
    }

    public Component getDisplayName() {
        return displayname;
    }

    public void refreshDisplayName() {
        displayname = NeoForge.EVENT_BUS.post(new PlayerEvent.NameFormat(this, getName())).getDisplayname();
    }

    /**
     * In this stub the off hand always holds EMPTY and setItemInHand ignores it, while a real
     * player keeps an off-hand item.
     */
    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? mainHand : ItemStack.EMPTY;
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) mainHand = stack;
    }

    public Vec3 getEyePosition() {
        return position().add(new Vec3(0, 1.62, 0));
    }

    public Vec3 getLookAngle() {
        return lookAngle;
    }

    /** Turns the view towards a point. */
    public void lookAt(Vec3 target) {
        Vec3 eye = getEyePosition();
        lookAngle = target.add(eye.scale(-1)).scale(1 / Math.sqrt(eye.distanceToSqr(target.x(), target.y(), target.z())));
    }

    /**
     * This stub gives a fixed 4.5, while the real player reads it from its block interaction range
     * attribute.
     */
    public double blockInteractionRange() {
        return 4.5;
    }
}
