/*
 * Spawns invisible armor stands whose names float as text above a block. It tracks them in a map
 * keyed by the block's Location so they can later be renamed, queried or removed. A lookup needs a
 * Location equal to the one given to createHologram. Removal and renaming skip stands that are
 * already dead.
 */
package com.misanor.rtpplugin;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.EntityType;

public class RTPHologram {
    private final RTPPlugin plugin;
    private final Map<Location, ArmorStand> holograms;

    public RTPHologram(RTPPlugin plugin) {
        this.plugin = plugin;
        this.holograms = new HashMap<>();
    }

    public ArmorStand createHologram(Location location, String text) {
        World world = location.getWorld();
        if (world == null) return null;

        // Position the hologram above the block
        Location hologramLoc = location.clone().add(0.5, 2.5, 0.5);
        
        ArmorStand hologram = (ArmorStand) world.spawnEntity(hologramLoc, EntityType.ARMOR_STAND);
        hologram.setVisible(false);
        hologram.setGravity(false);
        hologram.setCanPickupItems(false);
        hologram.setCustomNameVisible(true);
        hologram.setCustomName(ChatColor.translateAlternateColorCodes('&', text));
        // Marker and small leave the stand with no hitbox, so only the floating name is visible
        // and players cannot hit or collide with it.
        hologram.setMarker(true);
        hologram.setSmall(true);
        hologram.setInvulnerable(true);
        
        holograms.put(location, hologram);
        return hologram;
    }

    public ArmorStand createPortalHologram(Location location, String portalType) {
        String hologramText = plugin.getConfig().getString("rtp-portals.hologram-text", "&b&lRTP Portal");
        // The default text has no {type} placeholder, so the portal type appears only if the
        // configured text includes it.
        hologramText = hologramText.replace("{type}", portalType);
        return createHologram(location, hologramText);
    }

    public boolean removeHologram(Location location) {
        ArmorStand hologram = holograms.get(location);
        if (hologram != null && !hologram.isDead()) {
            hologram.remove();
            holograms.remove(location);
            return true;
        }
        return false;
    }

    public boolean updateHologram(Location location, String newText) {
        ArmorStand hologram = holograms.get(location);
        if (hologram != null && !hologram.isDead()) {
            hologram.setCustomName(ChatColor.translateAlternateColorCodes('&', newText));
            return true;
        }
        return false;
    }

    public ArmorStand getHologram(Location location) {
        return holograms.get(location);
    }

    public boolean hasHologram(Location location) {
        ArmorStand hologram = holograms.get(location);
        return hologram != null && !hologram.isDead();
    }

    public void removeAllHolograms() {
        // Dead stands are skipped. The map is then cleared, so getHologramCount returns 0
        // afterwards.
        for (ArmorStand hologram : holograms.values()) {
            if (hologram != null && !hologram.isDead()) {
                hologram.remove();
            }
        }
        holograms.clear();
    }

    public int getHologramCount() {
        return holograms.size();
    }
}
