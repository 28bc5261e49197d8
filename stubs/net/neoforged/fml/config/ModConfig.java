// Stand-in for FML's ModConfig: the config types; a COMMON config lives in config/<modid>-common.toml.
package net.neoforged.fml.config;

public final class ModConfig {
    public enum Type {
        COMMON,
        CLIENT,
        SERVER
    }
}
