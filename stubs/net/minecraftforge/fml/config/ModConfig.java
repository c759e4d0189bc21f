// Stand-in for Forge's mod loader (not the real library): a config a mod registered, and the file it is kept in.
package net.minecraftforge.fml.config;

import net.minecraftforge.common.ForgeConfigSpec;

public record ModConfig(Type type, ForgeConfigSpec spec, String modId) {
    public String fileName() {
        return modId + "-" + type.name().toLowerCase() + ".toml";
    }

    public enum Type {
        COMMON, CLIENT, SERVER
    }
}
