// Stand-in for the Bukkit API's org.bukkit.inventory.ItemStack.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * There is no equals or isSimilar, so two stacks are equal only when they are the same object,
 * unlike Bukkit.
 */
public class ItemStack {
    private final Material type;
    private int amount;
    private Meta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    // The same type, amount and meta, as a separate item
    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.setItemMeta(meta);
        return copy;
    }

    // A copy: edits reach the item only through setItemMeta. Air has no meta.
    public ItemMeta getItemMeta() {
        if (type.isAir()) return null;
        return meta == null ? new Meta() : meta.copy();
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        this.meta = itemMeta == null ? null : ((Meta) itemMeta).copy();
        // This always returns true, where Bukkit returns false for meta that does not fit the item
        // type.
        return true;
    }

    private static final class Meta implements ItemMeta, PersistentDataContainer {
        private String displayName;
        private List<String> lore;
        private final Map<NamespacedKey, Object> data = new HashMap<>();
        private final Map<NamespacedKey, PersistentDataType<?, ?>> dataTypes = new HashMap<>();

        Meta copy() {
            Meta copy = new Meta();
            copy.displayName = displayName;
            copy.lore = lore == null ? null : new ArrayList<>(lore);
            copy.data.putAll(data);
            copy.dataTypes.putAll(dataTypes);
            return copy;
        }

        @Override
        public String getDisplayName() {
            return displayName;
        }

        @Override
        public void setDisplayName(String name) {
            this.displayName = name;
        }

        @Override
        public List<String> getLore() {
            return lore == null ? null : new ArrayList<>(lore);
        }

        @Override
        public void setLore(List<String> lore) {
            this.lore = lore == null ? null : new ArrayList<>(lore);
        }

        @Override
        public PersistentDataContainer getPersistentDataContainer() {
            return this;
        }

        @Override
        public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
            data.put(key, value);
            dataTypes.put(key, type);
        }

        @Override
        public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) {
            // A key counts only when it was set with this very type object, where Bukkit checks
            // the stored primitive type.
            return dataTypes.get(key) == type;
        }

        @Override
        @SuppressWarnings("unchecked")
        public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
            return has(key, type) ? (C) data.get(key) : null;
        }
    }
}
