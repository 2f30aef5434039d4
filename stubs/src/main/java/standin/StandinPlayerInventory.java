// Stand-in for the server's PlayerInventory: slots 0-8 hotbar, 9-35 storage, 36-39 boots to helmet, 40 off hand.
package standin;

import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class StandinPlayerInventory extends StandinInventory implements PlayerInventory {
    int held;

    StandinPlayerInventory() { super(InventoryType.PLAYER); }

    private ItemStack orAir(int slot) { return items[slot] != null ? items[slot] : new ItemStack(Material.AIR); }
    @Override public ItemStack getItemInMainHand() { return orAir(held); }
    @Override public ItemStack getItemInOffHand() { return orAir(40); }
    @Override public ItemStack getBoots() { return items[36]; }
    @Override public ItemStack getHelmet() { return items[39]; }
}
