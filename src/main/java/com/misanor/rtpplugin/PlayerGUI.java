/*
 * Presents a fixed three-button menu that turns a click into one of the plugin's teleport
 * commands. The 27-slot inventory is built once in the constructor and never redrawn, so every
 * player sees the same items. onInventoryClick cancels clicks in it and runs a command as the
 * clicking player for slot 11, 13 or 15. It closes the menu only after one of those three.
 */
package com.misanor.rtpplugin;

import java.util.Arrays;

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

public class PlayerGUI implements Listener {
    private final Inventory inventory;

    public PlayerGUI(RTPPlugin plugin) {
        this.inventory = Bukkit.createInventory(null, 27, ChatColor.DARK_PURPLE + "RTP Menu");
        initializeItems();
    }

    public void openMenu(Player player) {
        player.openInventory(inventory);
    }

    private void initializeItems() {
        // Fill the inventory with light blue glass panes
        for (int i = 0; i < inventory.getSize(); i++) {
            inventory.setItem(i, createGuiItem(Material.LIGHT_BLUE_STAINED_GLASS_PANE, " "));
        }

        // Add menu items in the center row
        inventory.setItem(11, createGuiItem(Material.GRASS_BLOCK, ChatColor.GREEN + "Random Teleport", "Teleport to a random location"));
        inventory.setItem(13, createGuiItem(Material.ENDER_PEARL, ChatColor.AQUA + "RTP Back", "Return to your previous location"));
        inventory.setItem(15, createGuiItem(Material.PLAYER_HEAD, ChatColor.GOLD + "RTP Party", "Teleport with nearby players"));

        // Corner decorations
        inventory.setItem(0, createGuiItem(Material.PURPLE_STAINED_GLASS_PANE, ChatColor.LIGHT_PURPLE + "RTP Menu"));
        inventory.setItem(8, createGuiItem(Material.PURPLE_STAINED_GLASS_PANE, ChatColor.LIGHT_PURPLE + "RTP Menu"));
        inventory.setItem(18, createGuiItem(Material.PURPLE_STAINED_GLASS_PANE, ChatColor.LIGHT_PURPLE + "RTP Menu"));
        inventory.setItem(26, createGuiItem(Material.PURPLE_STAINED_GLASS_PANE, ChatColor.LIGHT_PURPLE + "RTP Menu"));
    }

    /**
     * Lore lines are optional. When none are passed, no lore is set and the item shows only its
     * name.
     */
    private ItemStack createGuiItem(final Material material, final String name, final String... lore) {
        final ItemStack item = new ItemStack(material, 1);
        final ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(name);
        if (lore.length > 0) {
            meta.setLore(Arrays.asList(lore));
        }
        item.setItemMeta(meta);
        return item;
    }

    @EventHandler
    public void onInventoryClick(final InventoryClickEvent event) {
        if (!event.getInventory().equals(inventory)) return;

        // The click is cancelled before any slot test, so no item can be moved out of the menu.
        event.setCancelled(true);

        final Player player = (Player) event.getWhoClicked();
        final ItemStack clickedItem = event.getCurrentItem();

        // isAir also covers the cave and void air types, not only AIR.
        if (clickedItem == null || clickedItem.getType().isAir()) return;

        // Raw slot so clicks in the player's own inventory don't match menu slots
        switch (event.getRawSlot()) {
            // performCommand runs the command as if the player typed it, so that command's own
            // permission checks and messages apply.
            case 11 -> player.performCommand("rtp");
            case 13 -> player.performCommand("rtpback");
            case 15 -> player.performCommand("rtpparty");
            // Clicks on panes or any slot other than the three buttons return here and leave the
            // menu open.
            default -> { return; }
        }

        player.closeInventory();
    }
}
