// Stand-in for the Bukkit API's org.bukkit.plugin.Plugin.
package org.bukkit.plugin;

import org.bukkit.Server;
import org.bukkit.command.CommandExecutor;

public interface Plugin extends CommandExecutor {
    String getName();

    PluginDescriptionFile getDescription();

    Server getServer();

    void onEnable();

    void onDisable();
}
