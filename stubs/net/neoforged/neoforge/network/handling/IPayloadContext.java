// Stand-in for NeoForge's IPayloadContext: the context a payload arrives in; the mod's handler reads none of it.
package net.neoforged.neoforge.network.handling;

public interface IPayloadContext {}
