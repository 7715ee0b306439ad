// Stand-in for the Bukkit API's org.bukkit.event.inventory.InventoryClickEvent.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends Event implements Cancellable {
    private final HumanEntity whoClicked;
    private final InventoryView view;
    private final int rawSlot;
    private final boolean rightClick;
    private boolean cancelled;

    public InventoryClickEvent(HumanEntity whoClicked, InventoryView view, int rawSlot, boolean rightClick) {
        this.whoClicked = whoClicked;
        this.view = view;
        this.rawSlot = rawSlot;
        this.rightClick = rightClick;
    }

    public HumanEntity getWhoClicked() {
        return whoClicked;
    }

    public Inventory getInventory() {
        return view.getTopInventory();
    }

    public int getRawSlot() {
        return rawSlot;
    }

    public ItemStack getCurrentItem() {
        Inventory top = view.getTopInventory();
        // A raw slot in the player's own inventory gives null here, where Bukkit returns the item
        // in that slot.
        return rawSlot >= 0 && rawSlot < top.getSize() ? top.getItem(rawSlot) : null;
    }

    public boolean isRightClick() {
        return rightClick;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }
}
