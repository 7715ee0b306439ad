/*
 * Shows an admin menu of three numeric plugin settings and changes them on click. One 27-slot
 * inventory is created in the constructor and shared by every viewer. updateInventory redraws it
 * from the plugin's current getters when a player opens it and after each click on an item. The
 * click listener, registered by the constructor, cancels clicks in that inventory and maps the raw
 * slot to a handler. Each handler steps and clamps the value, writes it back through the plugin's
 * setter and messages the player.
 */
package com.misanor.rtpplugin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ConfigGUI implements Listener {
    private final RTPPlugin plugin;
    /**
     * There is a single instance for all viewers, so a redraw after one admin's click reaches
     * everyone who has the menu open. onInventoryClick recognises the menu by comparing against
     * this object.
     */
    private final Inventory inventory;

    public ConfigGUI(RTPPlugin plugin) {
        this.plugin = plugin;
        this.inventory = Bukkit.createInventory(null, 27, ChatColor.DARK_PURPLE + "RTP Config");
        updateInventory();
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    public void openConfigMenu(Player player) {
        // Redrawing first makes the items show the values as they are now, not as they were at the
        // last click or at construction.
        updateInventory();
        player.openInventory(inventory);
    }

    private void updateInventory() {
        // Fill the inventory with light gray glass panes
        for (int i = 0; i < inventory.getSize(); i++) {
            // Every slot gets a filler pane first, and the setItem calls below then overwrite
            // slots 10, 13 and 16 and the four corners. The order matters, because filling
            // afterwards would erase them.
            inventory.setItem(i, createGuiItem(Material.LIGHT_GRAY_STAINED_GLASS_PANE, " "));
        }

        // Add config items in the center
        inventory.setItem(10, createConfigItem(Material.GOLD_INGOT, "Cost", plugin.getCost()));
        inventory.setItem(13, createConfigItem(Material.REDSTONE, "Min Radius", plugin.getMinRadius()));
        inventory.setItem(16, createConfigItem(Material.GLOWSTONE_DUST, "Max Radius", plugin.getMaxRadius()));
        // Corner decorations
        inventory.setItem(0, createGuiItem(Material.PURPLE_STAINED_GLASS_PANE, ChatColor.LIGHT_PURPLE + "RTP Config"));
        inventory.setItem(8, createGuiItem(Material.PURPLE_STAINED_GLASS_PANE, ChatColor.LIGHT_PURPLE + "RTP Config"));
        inventory.setItem(18, createGuiItem(Material.PURPLE_STAINED_GLASS_PANE, ChatColor.LIGHT_PURPLE + "RTP Config"));
        inventory.setItem(26, createGuiItem(Material.PURPLE_STAINED_GLASS_PANE, ChatColor.LIGHT_PURPLE + "RTP Config"));

    }

    private ItemStack createGuiItem(final Material material, final String name) {
        final ItemStack item = new ItemStack(material, 1);
        final ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(name);
        item.setItemMeta(meta);
        return item;
    }

    /**
     * The value is a double, so the int radii widen and show a decimal: a min radius of 100 reads
     * "Min Radius: 100.0". The lore's left and right wording matches the isRightClick flag passed
     * to the handlers.
     */
    private ItemStack createConfigItem(final Material material, final String name, final double value) {
        final ItemStack item = new ItemStack(material, 1);
        final ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(ChatColor.YELLOW + name + ": " + value);
        final List<String> lore = new ArrayList<>();
        lore.add(ChatColor.GRAY + "Left-click to increase");
        lore.add(ChatColor.GRAY + "Right-click to decrease");
        meta.setLore(lore);
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack createToggleItem(final Material material, final String name, final boolean enabled) {
        final ItemStack item = new ItemStack(material, 1);
        final ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(ChatColor.YELLOW + name);
        final List<String> lore = new ArrayList<>();
        lore.add(enabled ? ChatColor.GREEN + "Enabled" : ChatColor.RED + "Disabled");
        lore.add(ChatColor.GRAY + "Click to toggle");
        meta.setLore(lore);
        item.setItemMeta(meta);
        return item;
    }

    @EventHandler
    public void onInventoryClick(final InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;
        // The menu is matched by object rather than by title, so other inventories titled "RTP
        // Config" are left alone.
        if (!event.getInventory().equals(inventory)) return;

        // The click is cancelled before the item checks, so nothing can be taken out of or placed
        // into the menu, even on slots that change nothing.
        event.setCancelled(true);

        final Player player = (Player) event.getWhoClicked();
        final ItemStack clickedItem = event.getCurrentItem();

        if (clickedItem == null || clickedItem.getType() == Material.AIR) return;

        // Raw slot so clicks in the player's own inventory don't match menu slots
        switch (event.getRawSlot()) {
            case 10: // Cost
                // isRightClick is passed as the decrease flag, so every other click type,
                // shift-left included, increases the value.
                handleCostChange(player, event.isRightClick());
                break;
            case 13: // Min Radius
                handleMinRadiusChange(player, event.isRightClick());
                break;
            case 16: // Max Radius
                handleMaxRadiusChange(player, event.isRightClick());
                break;
        }

        // This runs for any non-empty slot, filler panes too, and rebuilds the menu from the
        // getters. player.updateInventory resends the contents to the client.
        updateInventory();
        player.updateInventory();
    }

    private void handleCostChange(Player player, boolean decrease) {
        final double currentCost = plugin.getCost();
        // The value steps by 1 with a floor of 0 and no ceiling. With a cost of 0.5, a right-click
        // gives -0.5, which is stored as 0.0.
        double newCost = decrease ? currentCost - 1 : currentCost + 1;
        newCost = Math.max(0, newCost); // Ensure cost doesn't go below 0
        plugin.setCost(newCost);
        player.sendMessage(ChatColor.GREEN + "Cost updated to " + newCost);
    }

    /**
     * Steps of 10 with a floor of 0 and a ceiling one below the maximum, since the search needs
     * the maximum above the minimum. For example, 5 lowered gives -5, which is stored as 0.
     */
    private void handleMinRadiusChange(Player player, boolean decrease) {
        final int currentMinRadius = plugin.getMinRadius();
        int newMinRadius = decrease ? currentMinRadius - 10 : currentMinRadius + 10;
        newMinRadius = Math.max(0, newMinRadius); // Ensure min radius doesn't go below 0
        newMinRadius = Math.min(plugin.getMaxRadius() - 1, newMinRadius); // Ensure min radius stays below max radius
        plugin.setMinRadius(newMinRadius);
        player.sendMessage(ChatColor.GREEN + "Minimum radius updated to " + newMinRadius);
    }

    private void handleMaxRadiusChange(Player player, boolean decrease) {
        final int currentMaxRadius = plugin.getMaxRadius();
        // There is no ceiling: left-clicking at 200 stores 210.
        int newMaxRadius = decrease ? currentMaxRadius - 10 : currentMaxRadius + 10;
        // The floor is one above the current minimum. With min 50 and max 55, lowering gives 45,
        // which is stored as 51.
        newMaxRadius = Math.max(plugin.getMinRadius() + 1, newMaxRadius); // Ensure max radius stays above min radius
        plugin.setMaxRadius(newMaxRadius);
        player.sendMessage(ChatColor.GREEN + "Maximum radius updated to " + newMaxRadius);
    }
}
