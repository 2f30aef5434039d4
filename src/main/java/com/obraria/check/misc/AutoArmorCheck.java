package com.obraria.check.misc;

import com.obraria.ParagonPlugin;
import com.obraria.check.Check;
import com.obraria.check.CheckCategory;
import com.obraria.player.ParagonPlayer;

import java.util.ArrayDeque;

import org.bukkit.event.inventory.InventoryClickEvent;

// Flags bursts of four armor changes within 600ms. A click counts as an armor
// change if it targets slots 5-8 or the clicked item is an armor piece.
public class AutoArmorCheck extends Check {

    public AutoArmorCheck(ParagonPlugin plugin) { super(plugin); }

    @Override public String getName()        { return "autoarmor"; }
    @Override public String getDisplayName() { return "AutoArmor"; }
    @Override public CheckCategory getCategory() { return CheckCategory.MISC; }

    public void handle(ParagonPlayer pp, InventoryClickEvent event) {
        if (pp.hasGracePeriod()) return;

        // A click counts if it targets raw slots 5-8 (the armor slots of the player's own view) or
        // carries an armor item.
        int slot = event.getRawSlot();
        boolean armorSlot  = slot >= 5 && slot <= 8;
        boolean armorItem  = false;
        // If reading the item throws, armorItem stays false and only the slot decides.
        try {
            if (event.getCurrentItem() != null) {
                String n = event.getCurrentItem().getType().name();
                armorItem = n.endsWith("_HELMET")     || n.endsWith("_CHESTPLATE")
                         || n.endsWith("_LEGGINGS")   || n.endsWith("_BOOTS")
                         || n.equals("ELYTRA")        || n.equals("CARVED_PUMPKIN");
            }
        } catch (Exception ignored) {}

        if (!armorSlot && !armorItem) return;

        long now = System.currentTimeMillis();
        // The time is recorded before the size check, so the first three changes only fill
        // history.
        pp.addArmorChange(now);
        ArrayDeque<Long> times = pp.getArmorChangeTimes();
        if (times.size() < 4) return;

        Long[] arr = times.toArray(new Long[0]);
        // Window covers the newest four changes. For 1000, 1150, 1300 and 1450 the window is
        // 450ms, which counts. Windows overlap, so a fast fifth click is a new burst.
        long window = arr[arr.length - 1] - arr[arr.length - 4];
        // A negative window (clock moved back) is treated like a slow one and decays.
        if (window >= 0 && window < 600) {
            int v = pp.addBuffer("autoarmor", 1);
            // Three net bursts flag, then the count restarts.
            if (v >= 3) {
                flag(pp, 2, String.format("A burst4in%dms streak=%d", window, v));
                pp.setBuffer("autoarmor", 0);
            }
        } else { pp.addBuffer("autoarmor", -1); }
    }
}
