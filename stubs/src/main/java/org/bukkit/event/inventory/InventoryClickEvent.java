// Stand-in for Bukkit's InventoryClickEvent: a click on a raw slot of the open view.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryEvent implements Cancellable {
    private final int rawSlot;
    private final ItemStack current;
    private boolean cancelled;
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
    public InventoryClickEvent(InventoryView view, int rawSlot, ItemStack current) {
        super(view); this.rawSlot = rawSlot; this.current = current;
    }
    public HumanEntity getWhoClicked() { return transaction.getPlayer(); }
    public int getRawSlot() { return rawSlot; }
    /**
     * Returns the item captured at construction; Bukkit reads the view's slot instead.
     */
    public ItemStack getCurrentItem() { return current; }
}
