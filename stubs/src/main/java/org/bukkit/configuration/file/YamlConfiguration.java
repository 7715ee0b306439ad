// Stand-in for the Bukkit API's org.bukkit.configuration.file.YamlConfiguration, on snakeyaml.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.Logger;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
    @Override
    public String saveToString() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        return map.isEmpty() ? "" : new Yaml(options).dump(map);
    }

    // A missing or unreadable file gives an empty configuration, as in Bukkit
    @SuppressWarnings("unchecked")
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            Object loaded = new Yaml().load(Files.readString(file.toPath(), StandardCharsets.UTF_8));
            // A list or scalar top level is dropped unlogged, where Bukkit logs it as invalid.
            if (loaded instanceof Map) {
                config.map.putAll((Map<String, Object>) loaded);
            }
        } catch (IOException | RuntimeException e) {
            // This also logs a missing file, which Bukkit ignores.
            Logger.getLogger("YamlConfiguration").severe("Cannot load " + file + ": " + e);
        }
        return config;
    }
}
