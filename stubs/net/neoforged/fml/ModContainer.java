// Stand-in for FML's ModContainer: keeps the mod's registered configs, which the host loads from <game dir>/config.
package net.neoforged.fml;

import java.util.LinkedHashMap;
import java.util.Map;
import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;

public class ModContainer {
    private final String modId;
    private final Map<String, IConfigSpec> configs = new LinkedHashMap<>();

    public ModContainer(String modId) { this.modId = modId; }

    /** The file name is FML's default: <modid>-<type>.toml. */
    public void registerConfig(ModConfig.Type type, IConfigSpec spec) {
        configs.put(modId + "-" + type.name().toLowerCase() + ".toml", spec);
    }

    public Map<String, IConfigSpec> getConfigs() { return configs; }
}
