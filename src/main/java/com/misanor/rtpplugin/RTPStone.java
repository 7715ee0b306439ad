package com.misanor.rtpplugin;

import java.util.Arrays;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stored use count: 0 means unlimited, a positive number is uses left, and -1 marks a depleted
 * stone.
 */
public class RTPStone {
    private final JavaPlugin plugin;
    private final NamespacedKey rtpStoneKey;
    
    public RTPStone(JavaPlugin plugin) {
        this.plugin = plugin;
        // The key is scoped to this plugin's namespace, so renaming it stops existing stones from
        // being recognised.
        this.rtpStoneKey = new NamespacedKey(plugin, "rtp_stone");
    }
    
    /**
     * Creates an RTP Stone with the specified number of uses
     * @param uses Number of uses (0 for unlimited)
     * @return ItemStack representing the RTP Stone
     */
    public ItemStack createRTPStone(int uses) {
        ItemStack stone = new ItemStack(Material.ENDER_PEARL);
        ItemMeta meta = stone.getItemMeta();
        
        // With no meta, a plain ender pearl is returned with no key, and isRTPStone rejects it.
        if (meta != null) {
            meta.setDisplayName(ChatColor.LIGHT_PURPLE + "RTP Stone");
            
            List<String> lore;
            if (uses == 0) {
                lore = Arrays.asList(
                    ChatColor.GRAY + "Right-click to teleport randomly!",
                    ChatColor.GREEN + "Uses: Unlimited",
                    ChatColor.YELLOW + "Hold and right-click to use"
                );
            } else {
                lore = Arrays.asList(
                    ChatColor.GRAY + "Right-click to teleport randomly!",
                    ChatColor.GREEN + "Uses: " + uses,
                    ChatColor.YELLOW + "Hold and right-click to use"
                );
            }
            meta.setLore(lore);
            
            // Store uses in persistent data
            meta.getPersistentDataContainer().set(rtpStoneKey, PersistentDataType.INTEGER, uses);
            // Meta edits only reach the item once they are written back here.
            stone.setItemMeta(meta);
        }
        
        return stone;
    }
    
    /**
     * Checks if an ItemStack is an RTP Stone
     * @param item ItemStack to check
     * @return true if it's an RTP Stone
     */
    public boolean isRTPStone(ItemStack item) {
        if (item == null || item.getItemMeta() == null) {
            return false;
        }
        
        // Depleted stones still carry the key, so they still count as stones.
        return item.getItemMeta().getPersistentDataContainer().has(rtpStoneKey, PersistentDataType.INTEGER);
    }
    
    /**
     * Gets the remaining uses of an RTP Stone
     * @param item ItemStack to check
     * @return Number of uses remaining (0 = unlimited, -1 = not an RTP Stone or depleted)
     */
    public int getRemainingUses(ItemStack item) {
        if (!isRTPStone(item)) {
            return -1;
        }
        
        Integer uses = item.getItemMeta().getPersistentDataContainer().get(rtpStoneKey, PersistentDataType.INTEGER);
        // A stored -1 comes back as -1, so callers cannot tell depleted from not a stone.
        return uses != null ? uses : 0;
    }
    
    /**
     * Uses an RTP Stone and updates its uses count
     * @param item The RTP Stone ItemStack
     * @param player The player using the stone
     * @return true if the stone was successfully used
     */
    public boolean useRTPStone(ItemStack item, Player player) {
        if (!isRTPStone(item)) {
            return false;
        }
        
        // Check order matters: 0 also satisfies the "<= 0" test, so unlimited must be checked
        // first. Stones created with a negative count are then refused as depleted.
        int currentUses = getRemainingUses(item);
        
        // Unlimited uses
        if (currentUses == 0) {
            return true;
        }
        
        // No uses left
        if (currentUses <= 0) {
            player.sendMessage(ChatColor.RED + "This RTP Stone has no uses remaining!");
            return false;
        }
        
        // Reduce uses
        int newUses = currentUses - 1;
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            // A depleted stone is stored as -1, since 0 means unlimited
            int storedUses = newUses == 0 ? -1 : newUses;
            // Example: with 1 use left, newUses is 0 and -1 is stored, so the next use is refused.
            meta.getPersistentDataContainer().set(rtpStoneKey, PersistentDataType.INTEGER, storedUses);
            
            // Update lore with remaining uses
            List<String> lore;
            if (newUses == 0) {
                lore = Arrays.asList(
                    ChatColor.GRAY + "Right-click to teleport randomly!",
                    ChatColor.RED + "Uses: 0 (Depleted)",
                    ChatColor.YELLOW + "This stone is now useless"
                );
            } else {
                lore = Arrays.asList(
                    ChatColor.GRAY + "Right-click to teleport randomly!",
                    ChatColor.GREEN + "Uses: " + newUses,
                    ChatColor.YELLOW + "Hold and right-click to use"
                );
            }
            meta.setLore(lore);
            // Only the stone in use changes. The rest of its stack is split off with the old
            // count, after the change, so that it does not merge back into this stone.
            ItemStack rest = item.clone();
            item.setItemMeta(meta);
            if (rest.getAmount() > 1) {
                rest.setAmount(rest.getAmount() - 1);
                item.setAmount(1);
                for (ItemStack left : player.getInventory().addItem(rest).values()) {
                    player.getWorld().dropItem(player.getLocation(), left);
                }
            }
        }
        
        return true;
    }
    
    /**
     * Give an RTP Stone to a player
     * @param player The player to give the stone to
     * @param uses Number of uses (0 for unlimited)
     */
    public void giveRTPStone(Player player, int uses) {
        ItemStack stone = createRTPStone(uses);
        
        // Try to add to inventory, drop if full
        if (player.getInventory().firstEmpty() != -1) {
            // Only an empty slot is checked, so a stone that would merge into an existing stack is
            // still dropped when no slot is empty.
            player.getInventory().addItem(stone);
            if (uses == 0) {
                player.sendMessage(ChatColor.GREEN + "You received an RTP Stone with unlimited uses!");
            } else {
                player.sendMessage(ChatColor.GREEN + "You received an RTP Stone with " + uses + " uses!");
            }
        } else {
            player.getWorld().dropItem(player.getLocation(), stone);
            player.sendMessage(ChatColor.YELLOW + "Your inventory is full! The RTP Stone was dropped at your feet.");
        }
    }
}
