// Stand-in for the Bukkit API's org.bukkit.Sound.
package org.bukkit;

public enum Sound {
    ENTITY_ENDERMAN_TELEPORT
}
