// Stand-in for Bukkit's PlayerInventory: main storage and hotbar, armour and off hand.
package org.bukkit.inventory;

public interface PlayerInventory extends Inventory {
    ItemStack getItemInMainHand();
    ItemStack getItemInOffHand();
    ItemStack getHelmet();
    ItemStack getBoots();
}
