// Stand-in for the Bukkit API's org.bukkit.entity.Player.
package org.bukkit.entity;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

public interface Player extends HumanEntity, CommandSender, OfflinePlayer {
    boolean performCommand(String command);

    void updateInventory();
}
