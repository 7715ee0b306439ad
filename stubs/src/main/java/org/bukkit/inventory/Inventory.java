// Stand-in for the Bukkit API's org.bukkit.inventory.Inventory.
package org.bukkit.inventory;

import java.util.HashMap;

public interface Inventory {
    int getSize();

    ItemStack getItem(int index);

    void setItem(int index, ItemStack item);

    int firstEmpty();

    HashMap<Integer, ItemStack> addItem(ItemStack... items);
}
