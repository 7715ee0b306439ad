/*
 * Keeps running teleport totals in memory and persists them in stats.yml in the plugin's data
 * folder. The constructor loads the data once and recordTeleport updates the counters. Nothing
 * reaches disk until saveStats writes each field back into the same YamlConfiguration and saves
 * it. getStats and getPlayerUses read only the in-memory values.
 */
package com.misanor.rtpplugin;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.block.Biome;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class RTPStatistics {
    private final RTPPlugin plugin;
    private final File statsFile;
    private YamlConfiguration stats;
    private int totalUses;
    private double totalDistance;
    private Map<Biome, Integer> biomeCounts;
    private Map<UUID, Integer> playerUses;

    public RTPStatistics(RTPPlugin plugin) {
        this.plugin = plugin;
        this.statsFile = new File(plugin.getDataFolder(), "stats.yml");
        this.biomeCounts = new HashMap<>();
        this.playerUses = new HashMap<>();
        loadStats();
    }

    private void loadStats() {
        if (!statsFile.exists()) {
            // When stats.yml is absent, the copy bundled in the plugin jar is written out first,
            // and loading starts from its contents.
            plugin.saveResource("stats.yml", false);
        }
        this.stats = YamlConfiguration.loadConfiguration(statsFile);
        
        this.totalUses = stats.getInt("totalUses", 0);
        this.totalDistance = stats.getDouble("totalDistance", 0);
        
        // Load biome counts
        if (stats.contains("biomeCounts")) {
            for (String biome : stats.getConfigurationSection("biomeCounts").getKeys(false)) {
                // Keys are Biome enum names, as written by saveStats. A name this server does not
                // know is skipped, and stays in stats.yml, since saveStats never removes keys.
                try {
                    biomeCounts.put(Biome.valueOf(biome), stats.getInt("biomeCounts." + biome));
                } catch (IllegalArgumentException e) {
                    continue;
                }
            }
        }

        // Load player uses
        if (stats.contains("playerUses")) {
            for (String uuid : stats.getConfigurationSection("playerUses").getKeys(false)) {
                playerUses.put(UUID.fromString(uuid), stats.getInt("playerUses." + uuid));
            }
        }
    }

    public void saveStats() {
        stats.set("totalUses", totalUses);
        stats.set("totalDistance", totalDistance);
        
        // Save biome counts
        for (Map.Entry<Biome, Integer> entry : biomeCounts.entrySet()) {
            // Values are set over the loaded configuration, so any key already there and absent
            // from the map keeps its old value.
            stats.set("biomeCounts." + entry.getKey().name(), entry.getValue());
        }

        // Save player uses
        for (Map.Entry<UUID, Integer> entry : playerUses.entrySet()) {
            stats.set("playerUses." + entry.getKey().toString(), entry.getValue());
        }

        try {
            stats.save(statsFile);
        } catch (IOException e) {
            plugin.getLogger().warning("Could not save stats file: " + e.getMessage());
        }
    }

    /**
     * Each call adds one use to the total, to the biome and to the player. Two teleports of 1000.0
     * and 250.5 blocks give totalUses 2 and totalDistance 1250.5.
     */
    public void recordTeleport(Player player, double distance, Biome biome) {
        totalUses++;
        totalDistance += distance;
        
        // Update biome count
        biomeCounts.put(biome, biomeCounts.getOrDefault(biome, 0) + 1);
        
        // Update player uses
        playerUses.put(player.getUniqueId(), playerUses.getOrDefault(player.getUniqueId(), 0) + 1);
    }

    public String getStats() {
        StringBuilder sb = new StringBuilder();
        sb.append("§6RTP Statistics:\n");
        sb.append("§7Total uses: §f").append(totalUses).append("\n");
        // The distance is shown with two decimals, so 1250.5 becomes "1250.50". The § codes colour
        // the text in chat.
        sb.append("§7Total distance: §f").append(String.format("%.2f", totalDistance)).append(" blocks\n");
        
        // Show top 3 biomes
        sb.append("§7Top 3 biomes:\n");
        // Entries are sorted by count, highest first, and cut to three. With PLAINS 5, DESERT 3,
        // FOREST 3 and OCEAN 1, OCEAN is dropped, and the tied DESERT and FOREST keep the
        // HashMap's iteration order.
        biomeCounts.entrySet().stream()
            .sorted((e1, e2) -> e2.getValue().compareTo(e1.getValue()))
            .limit(3)
            .forEach(e -> sb.append("  §7")
                .append(e.getKey())
                .append(": §f")
                .append(e.getValue())
                .append("\n"));
        
        return sb.toString();
    }

    public int getPlayerUses(UUID playerUUID) {
        // Players with no recorded teleport get 0.
        return playerUses.getOrDefault(playerUUID, 0);
    }
}
