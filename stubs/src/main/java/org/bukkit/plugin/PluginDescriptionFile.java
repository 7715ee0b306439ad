// Stand-in for the Bukkit API's org.bukkit.plugin.PluginDescriptionFile: the fields of plugin.yml.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;
import org.yaml.snakeyaml.Yaml;

public final class PluginDescriptionFile {
    private final String name;
    private final String version;
    private final String main;
    private final Map<String, Map<String, Object>> commands = new LinkedHashMap<>();
    private final List<Permission> permissions = new ArrayList<>();

    @SuppressWarnings("unchecked")
    public PluginDescriptionFile(InputStream stream) {
        Map<String, Object> map = new Yaml().load(stream);
        // A missing name, version or main becomes the text "null", where Bukkit throws
        // InvalidDescriptionException.
        this.name = String.valueOf(map.get("name"));
        this.version = String.valueOf(map.get("version"));
        this.main = String.valueOf(map.get("main"));
        if (map.get("commands") instanceof Map) {
            commands.putAll((Map<String, Map<String, Object>>) map.get("commands"));
        }
        if (map.get("permissions") instanceof Map) {
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) map.get("permissions")).entrySet()) {
                // Defaults go through valueOf, so only enum names parse, where Bukkit also accepts
                // aliases such as "isop" or "!op".
                Object value = entry.getValue() instanceof Map ? ((Map<String, Object>) entry.getValue()).get("default") : null;
                // Bukkit's default for a permission without one is op
                PermissionDefault def = value == null ? PermissionDefault.OP
                        : PermissionDefault.valueOf(value.toString().trim().toUpperCase(Locale.ROOT).replace(' ', '_'));
                permissions.add(new Permission(entry.getKey(), def));
            }
        }
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getMain() {
        return main;
    }

    public Map<String, Map<String, Object>> getCommands() {
        return commands;
    }

    public List<Permission> getPermissions() {
        return permissions;
    }
}
