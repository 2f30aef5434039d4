// Stand-in for Bukkit's InventoryView: what a player has open (top) above their own inventory (bottom).
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

public interface InventoryView {
    Inventory getTopInventory();
    HumanEntity getPlayer();
    InventoryType getType();
}
