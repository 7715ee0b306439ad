// Stand-in for the Bukkit API's org.bukkit.Particle.
package org.bukkit;

public enum Particle {
    PORTAL
}
