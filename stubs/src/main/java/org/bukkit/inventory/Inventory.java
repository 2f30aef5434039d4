// Stand-in for Bukkit's Inventory: numbered slots of items.
package org.bukkit.inventory;

import org.bukkit.event.inventory.InventoryType;

public interface Inventory {
    InventoryType getType();
    int getSize();
    ItemStack getItem(int index);
    void setItem(int index, ItemStack item);
}
