// Stand-in for Minecraft's HolderLookup: Provider is the registry access handed to saved data; the mod's data reads none of it.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {}
}
