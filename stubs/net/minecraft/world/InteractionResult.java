// Stand-in for Minecraft's InteractionResult: what a cancelled interaction reports.
package net.minecraft.world;

public enum InteractionResult {
    PASS,
    FAIL
}
