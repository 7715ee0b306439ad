// Stand-in for the Bukkit API's org.bukkit.block.Biome.
package org.bukkit.block;

public enum Biome {
    PLAINS, FOREST, DESERT, OCEAN
}
