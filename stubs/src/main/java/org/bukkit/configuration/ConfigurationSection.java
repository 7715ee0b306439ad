// Stand-in for the Bukkit API's org.bukkit.configuration.ConfigurationSection.
package org.bukkit.configuration;

import java.util.Set;

public interface ConfigurationSection {
    Set<String> getKeys(boolean deep);

    boolean contains(String path);

    void set(String path, Object value);

    ConfigurationSection getConfigurationSection(String path);

    String getString(String path, String def);

    int getInt(String path);

    int getInt(String path, int def);

    long getLong(String path, long def);

    double getDouble(String path, double def);

    boolean getBoolean(String path, boolean def);
}
