// Stand-in for Bukkit's ItemStack: a material, an amount, enchantments and display meta.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.Map;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;
import standin.StandinItemMeta;

public class ItemStack implements Cloneable {
    private Material type;
    private int amount;
    private Map<Enchantment, Integer> enchantments = new HashMap<>();
    private StandinItemMeta meta = new StandinItemMeta();

    public ItemStack(Material type) { this.type = type; this.amount = 1; }

    public Material getType() { return type; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }
    public int getEnchantmentLevel(Enchantment e) { return enchantments.getOrDefault(e, 0); }
    public boolean containsEnchantment(Enchantment e) { return enchantments.containsKey(e); }
    public void addUnsafeEnchantment(Enchantment e, int level) { enchantments.put(e, level); }
    public ItemMeta getItemMeta() { return type == Material.AIR ? null : meta.clone(); }
    /**
     * Always returns true and fails on null; Bukkit returns false for unsuitable meta and clears
     * the meta on null.
     */
    public boolean setItemMeta(ItemMeta itemMeta) { meta = ((StandinItemMeta) itemMeta).clone(); return true; }

    @Override public ItemStack clone() {
        try {
            ItemStack c = (ItemStack) super.clone();
            c.enchantments = new HashMap<>(enchantments);
            c.meta = meta.clone();
            return c;
        } catch (CloneNotSupportedException e) { throw new Error(e); }
    }
}
