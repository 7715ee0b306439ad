// Stand-in for the Bukkit API's org.bukkit.entity.ArmorStand.
package org.bukkit.entity;

public interface ArmorStand extends Entity {
    void setVisible(boolean visible);

    void setMarker(boolean marker);

    void setSmall(boolean small);

    void setCanPickupItems(boolean pickup);
}
