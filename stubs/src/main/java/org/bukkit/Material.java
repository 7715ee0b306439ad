// Stand-in for the Bukkit API's org.bukkit.Material.
package org.bukkit;

public enum Material {
    AIR(false), GRASS_BLOCK(true), DIRT(true), SAND(true), GRAVEL(true), BEDROCK(true), OBSIDIAN(true),
    WATER(false), LAVA(false), NETHER_PORTAL(false),
    LIGHT_GRAY_STAINED_GLASS_PANE(true), LIGHT_BLUE_STAINED_GLASS_PANE(true), PURPLE_STAINED_GLASS_PANE(true),
    PLAYER_HEAD(true), ENDER_PEARL(false), GOLD_INGOT(false), REDSTONE(false), GLOWSTONE_DUST(false);

    private final boolean solid;

    Material(boolean solid) {
        this.solid = solid;
    }

    public boolean isSolid() {
        return solid;
    }

    public boolean isAir() {
        return this == AIR;
    }
}
