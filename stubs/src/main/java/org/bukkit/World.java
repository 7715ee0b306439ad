// Stand-in for the Bukkit API's org.bukkit.World.
package org.bukkit;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public interface World {
    Block getBlockAt(int x, int y, int z);

    int getHighestBlockYAt(int x, int z);

    Location getSpawnLocation();

    List<Player> getPlayers();

    Entity spawnEntity(Location location, EntityType type);

    Item dropItem(Location location, ItemStack item);

    void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra);

    void playSound(Location location, Sound sound, float volume, float pitch);
}
