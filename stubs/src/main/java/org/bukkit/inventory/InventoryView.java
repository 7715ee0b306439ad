// Stand-in for the Bukkit API's org.bukkit.inventory.InventoryView.
package org.bukkit.inventory;

public abstract class InventoryView {
    public abstract Inventory getTopInventory();
}
