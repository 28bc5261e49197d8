// Stand-in for Minecraft's ResourceKey: a typed key, here the id of a level.
package net.minecraft.resources;

public record ResourceKey<T>(ResourceLocation location) {}
