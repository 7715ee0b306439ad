/*
 * Recognises, builds and removes teleport portals made of obsidian around nether portal, water or
 * lava blocks. It sends players who walk into one to a random location after a delay. onPlayerMove
 * detects the step into a portal block and checks the frame, the permission and a per-player
 * cooldown. handlePortalEntry then schedules a task that re-checks the player's block and calls
 * the plugin's teleportPlayer. The cooldown set and the pending-task map are keyed by player UUID
 * and shared between the listener and the tasks.
 */
package com.misanor.rtpplugin;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class RTPPortal implements Listener {
    private final JavaPlugin plugin;
    private final RTPPlugin rtpPlugin;
    /**
     * Holds players who have entered a portal and not yet finished their cooldown. An entry is
     * added on entry and removed only by a task scheduled after the teleport attempt.
     */
    private final Set<UUID> portalCooldowns;
    private final RTPHologram hologramManager;
    private final Map<UUID, BukkitRunnable> teleportTasks;
    private final long cooldownTime = 3000L;

    public RTPPortal(final JavaPlugin plugin, final RTPPlugin rtpPlugin) {
        this.plugin = plugin;
        this.rtpPlugin = rtpPlugin;
        this.portalCooldowns = new HashSet<>();
        this.hologramManager = new RTPHologram(rtpPlugin);
        this.teleportTasks = new HashMap<>();
    }

    /**
     * The type of the block picks the frame test. A nether portal block needs enough obsidian in a
     * 5x5x5 box, and water or lava needs a full obsidian ring. Any other block is not a portal.
     */
    public boolean isRTPPortal(Location location) {
        Block centerBlock = location.getBlock();
        
        // Check for nether portal structure
        if (centerBlock.getType() == Material.NETHER_PORTAL) {
            return hasRTPPortalFrame(location);
        }

        // Check for water/lava source with obsidian frame
        Material centerMaterial = centerBlock.getType();
        if (centerMaterial == Material.WATER || centerMaterial == Material.LAVA) {
            return hasObsidianFrame(location);
        }

        return false;
    }

    /**
     * All 8 blocks around the centre on the same y level must be obsidian, and a single other
     * block fails the test. Blocks above and below are not examined.
     */
    private boolean hasObsidianFrame(Location location) {
        Block centerBlock = location.getBlock();
        
        // Check all blocks around the center block
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                if (x == 0 && z == 0) continue; // Skip center block
                
                Block frameBlock = centerBlock.getRelative(x, 0, z);
                if (frameBlock.getType() != Material.OBSIDIAN) {
                    return false;
                }
            }
        }
        
        return true;
    }

    private boolean hasRTPPortalFrame(Location location) {
        // Check for obsidian frame around the portal
        int obsidianCount = 0;
        // Scans x and z from -2 to 2 and y from -1 to 3, which is 125 blocks, and counts obsidian
        // anywhere in them. A frame from createNetherStylePortal has 14 obsidian blocks, so a scan
        // from its lower-left portal block finds all 14 and passes.
        for (int x = -2; x <= 2; x++) {
            for (int y = -1; y <= 3; y++) {
                for (int z = -2; z <= 2; z++) {
                    Block block = location.getBlock().getRelative(x, y, z);
                    if (block.getType() == Material.OBSIDIAN) {
                        obsidianCount++;
                    }
                }
            }
        }
        // Require at least 10 obsidian blocks for a valid RTP portal
        return obsidianCount >= 10;
    }

    public boolean createRTPPortal(Location location, Material portalType) {
        boolean success = false;
        String hologramType = "";
        
        // Create the portal structure based on type
        if (portalType == Material.NETHER_PORTAL) {
            success = createNetherStylePortal(location);
            hologramType = "Nether";
        } else if (portalType == Material.WATER || portalType == Material.LAVA) {
            success = createLegacyPortal(location, portalType);
            hologramType = portalType == Material.WATER ? "Water" : "Lava";
        }
        
        // Create hologram if portal was created successfully and holograms are enabled
        if (success && rtpPlugin.getConfig().getBoolean("rtp-portals.holograms.enabled", true)) {
            hologramManager.createPortalHologram(location, hologramType);
        }
        
        return success;
    }

    private boolean createNetherStylePortal(Location location) {
        // Create obsidian frame
        for (int x = -1; x <= 2; x++) {
            location.getBlock().getRelative(x, -1, 0).setType(Material.OBSIDIAN);
            location.getBlock().getRelative(x, 3, 0).setType(Material.OBSIDIAN);
        }
        for (int y = 0; y <= 2; y++) {
            location.getBlock().getRelative(-1, y, 0).setType(Material.OBSIDIAN);
            location.getBlock().getRelative(2, y, 0).setType(Material.OBSIDIAN);
        }
        
        // Add the nether portal block inside the frame
        // Create a 2x3 portal inside the frame
        for (int x = 0; x <= 1; x++) {
            for (int y = 0; y <= 2; y++) {
                location.getBlock().getRelative(x, y, 0).setType(Material.NETHER_PORTAL);
            }
        }
        
        return true;
    }

    private boolean createLegacyPortal(Location location, Material portalType) {
        // Create a 3x3 platform of obsidian
        Block centerBlock = location.getBlock();
        
        // Builds a ring of 8 obsidian blocks around one fluid block, all on the location's y
        // level, which is the shape hasObsidianFrame checks.
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                Block block = centerBlock.getRelative(x, 0, z);
                if (x == 0 && z == 0) {
                    // Place water/lava in the center
                    block.setType(portalType);
                } else {
                    // Place obsidian around it
                    block.setType(Material.OBSIDIAN);
                }
            }
        }
        
        return true;
    }

    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        Location from = event.getFrom();
        Location to = event.getTo();
        
        if (to == null) return;

        // Check if player is entering a portal block
        Block toBlock = to.getBlock();
        Block fromBlock = from.getBlock();
        
        // Only trigger if player is entering the portal
        if (isPortalBlock(toBlock) && !isPortalBlock(fromBlock) && isRTPPortal(to)) {
            if (!player.hasPermission("rtp.portal.use")) {
                player.sendMessage(ChatColor.RED + "You don't have permission to use RTP portals!");
                return;
            }

            // This also turns away players whose delayed teleport is still pending, because the
            // cooldown entry is added at entry time.
            if (portalCooldowns.contains(player.getUniqueId())) {
                player.sendMessage(rtpPlugin.color(rtpPlugin.getConfig().getString("rtp.messages.portal-cooldown",
                    "You must wait before using another portal!")));
                return;
            }

            // Handle portal entry
            handlePortalEntry(player, to);
        }
    }

    private boolean isPortalBlock(Block block) {
        Material type = block.getType();
        return type == Material.NETHER_PORTAL || type == Material.WATER || type == Material.LAVA;
    }

    private void handlePortalEntry(Player player, Location portalLocation) {
        UUID playerId = player.getUniqueId();
        
        // Cancel any existing teleport task for this player
        BukkitRunnable existingTask = teleportTasks.get(playerId);
        if (existingTask != null) {
            existingTask.cancel();
        }
        
        // Add player to cooldown
        portalCooldowns.add(playerId);
        
        // Get config settings
        int teleportDelay = rtpPlugin.getConfig().getInt("rtp-portals.teleport-delay", 3);
        int cooldownTime = rtpPlugin.getConfig().getInt("rtp-portals.cooldown", 60);
        
        // Send message about delay
        String entryMessage = rtpPlugin.getConfig().getString("rtp.messages.portal-entered", 
            "You entered an RTP portal and will teleport in {delay} seconds!");
        entryMessage = entryMessage.replace("{delay}", String.valueOf(teleportDelay));
        player.sendMessage(rtpPlugin.color(entryMessage));
        
        // Schedule teleport
        BukkitRunnable teleportTask = new BukkitRunnable() {
            @Override
            public void run() {
                // Double-check player is still in portal
                if (player.isOnline() && isPortalBlock(player.getLocation().getBlock())) {
                    // Teleport the player
                    if (rtpPlugin.teleportPlayer(player)) {
                        // Send success message
                        String successMessage = rtpPlugin.getConfig().getString("rtp.messages.portal-used", 
                            "You used an RTP portal and teleported!");
                        player.sendMessage(rtpPlugin.color(successMessage));
                    } else {
                        player.sendMessage(ChatColor.RED + "Portal failed to find a safe location!");
                    }
                } else {
                    player.sendMessage(ChatColor.YELLOW + "Portal teleportation cancelled - you moved away from the portal!");
                }
                
                // Remove from teleport tasks
                teleportTasks.remove(playerId);
                
                // Remove from cooldown after the configured time
                plugin.getServer().getScheduler().runTaskLater(plugin, 
                    () -> portalCooldowns.remove(playerId), cooldownTime * 20L);
            }
        };
        
        // Store and schedule the task
        teleportTasks.put(playerId, teleportTask);
        teleportTask.runTaskLater(plugin, teleportDelay * 20L);
    }

    /**
     * Returns null when the location is not a recognised portal.
     */
    public Material getPortalType(Location location) {
        if (!isRTPPortal(location)) return null;
        return location.getBlock().getType();
    }

    /**
     * Changes nothing unless the location passes isRTPPortal. The hologram is then removed using
     * this same location as the key.
     */
    public boolean removeRTPPortal(Location location) {
        if (!isRTPPortal(location)) {
            return false;
        }
        
        Block centerBlock = location.getBlock();
        Material centerType = centerBlock.getType();
        
        // Remove hologram first
        hologramManager.removeHologram(location);
        
        // Remove the portal based on type
        if (centerType == Material.NETHER_PORTAL) {
            // Remove the entire nether portal structure
            removeNetherPortalStructure(location);
        } else {
            // Remove water/lava and obsidian frame
            for (int x = -1; x <= 1; x++) {
                for (int z = -1; z <= 1; z++) {
                    Block block = centerBlock.getRelative(x, 0, z);
                    block.setType(Material.AIR);
                }
            }
        }
        
        return true;
    }

    private void removeNetherPortalStructure(Location location) {
        // Remove the obsidian frame and portal blocks
        for (int x = -1; x <= 2; x++) {
            for (int y = -1; y <= 3; y++) {
                Block block = location.getBlock().getRelative(x, y, 0);
                if (block.getType() == Material.OBSIDIAN || block.getType() == Material.NETHER_PORTAL) {
                    block.setType(Material.AIR);
                }
            }
        }
    }
}
