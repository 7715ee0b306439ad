// Stand-in for a Minecraft inventory: a menu or a player's 36 slots.
package standin;

import java.util.HashMap;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class StandInInventory implements PlayerInventory {
    public final String title;
    private final ItemStack[] items;

    StandInInventory(String title, int size) {
        this.title = title;
        this.items = new ItemStack[size];
    }

    @Override
    public int getSize() {
        return items.length;
    }

    @Override
    public ItemStack getItem(int index) {
        return items[index];
    }

    @Override
    public void setItem(int index, ItemStack item) {
        items[index] = item;
    }

    @Override
    public int firstEmpty() {
        for (int i = 0; i < items.length; i++) {
            if (items[i] == null) return i;
        }
        return -1;
    }

    // Each stack goes into the first empty slot; the ones that do not fit are returned
    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < stacks.length; i++) {
            int slot = firstEmpty();
            if (slot == -1) {
                leftover.put(i, stacks[i]);
            } else {
                items[slot] = stacks[i];
            }
        }
        return leftover;
    }
}
