// Stand-in for the Bukkit API's org.bukkit.entity.Item.
package org.bukkit.entity;

public interface Item extends Entity {
}
