// Stand-in for the server's Inventory: a type, a title and an array of slots; prints itself when opened.
package standin;

import java.util.List;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Keeps the very ItemStack passed to setItem, so changing that stack later changes the slot,
 * unlike the Bukkit server, which stores a copy. AIR or null leaves the slot null.
 */
public class StandinInventory implements Inventory {
    private final InventoryType type;
    private final Component title;
    final ItemStack[] items;

    public StandinInventory(int size, Component title) { this(InventoryType.CHEST, size, title); }
    StandinInventory(InventoryType type) { this(type, type.getDefaultSize(), null); }
    StandinInventory(InventoryType type, int size, Component title) {
        this.type = type; this.title = title; items = new ItemStack[size];
    }

    @Override public InventoryType getType() { return type; }
    @Override public int getSize() { return items.length; }
    @Override public ItemStack getItem(int index) { return items[index]; }
    @Override public void setItem(int index, ItemStack item) { items[index] = item == null || item.getType() == org.bukkit.Material.AIR ? null : item; }

    static String plain(Component c) { return PlainTextComponentSerializer.plainText().serialize(c); }

    // `[gui <player>] <title>`, then `[slot <n>] <MATERIAL> <name> | <lore line> | ...` per non-empty slot.
    void print(String viewer) {
        Server s = Server.get();
        s.print("[gui " + viewer + "] " + (title != null ? plain(title) : type.name()));
        for (int i = 0; i < items.length; i++) {
            if (items[i] == null) continue;
            StringBuilder line = new StringBuilder("[slot " + i + "] " + items[i].getType());
            ItemMeta meta = items[i].getItemMeta();
            if (meta != null && meta.displayName() != null) line.append(' ').append(plain(meta.displayName()));
            List<Component> lore = meta == null ? null : meta.lore();
            if (lore != null) for (Component l : lore) line.append(" | ").append(plain(l));
            s.print(line.toString());
        }
    }
}
