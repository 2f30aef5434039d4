// Stand-in for the server's InventoryView: the open (top) inventory above the player's own, with raw slot numbers.
package standin;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public record StandinView(Inventory getTopInventory, StandinPlayerInventory getBottomInventory, HumanEntity getPlayer) implements InventoryView {
    @Override public InventoryType getType() { return getTopInventory.getType(); }

    // The inventory a raw slot belongs to and its index there, or null if the slot is outside the view.
    Object[] slot(int raw) {
        int top = getTopInventory.getSize();
        if (raw < 0) return null;
        if (getType() == InventoryType.CRAFTING) {
            if (raw < 5) return new Object[] {getTopInventory, raw};
            if (raw < 9) return new Object[] {getBottomInventory, 44 - raw};
            if (raw < 36) return new Object[] {getBottomInventory, raw};
            if (raw < 45) return new Object[] {getBottomInventory, raw - 36};
            return raw == 45 ? new Object[] {getBottomInventory, 40} : null;
        }
        if (raw < top) return new Object[] {getTopInventory, raw};
        int i = raw - top;
        return i < 27 ? new Object[] {getBottomInventory, i + 9} : i < 36 ? new Object[] {getBottomInventory, i - 27} : null;
    }
}
