/*
 * Estimates how fast a player is clicking in inventories. Every click is timestamped into the
 * player's deque, and entries older than two seconds are dropped from the front. With at least 12
 * left, the rate is compared against the configured maximum. Six excess readings flag, and then
 * both the deque and the buffer are cleared, so the next flag needs a fresh run.
 */
package com.obraria.check.misc;

import com.obraria.ParagonPlugin;
import com.obraria.check.Check;
import com.obraria.check.CheckCategory;
import com.obraria.player.ParagonPlayer;

import java.util.ArrayDeque;

import org.bukkit.event.inventory.InventoryClickEvent;

// Measures inventory clicks per second over a WINDOW_MS sliding window and
// flags rates above the configured maximum.
public class InventoryCheck extends Check {

    private static final long WINDOW_MS = 2000L;

    public InventoryCheck(ParagonPlugin plugin) { super(plugin); }

    @Override public String getName()        { return "inventory"; }
    @Override public String getDisplayName() { return "Inventory"; }
    @Override public CheckCategory getCategory() { return CheckCategory.MISC; }

    public void handle(ParagonPlayer pp, InventoryClickEvent event) {
        long now = System.currentTimeMillis();
        pp.addInventoryClick(now);

        ArrayDeque<Long> clicks = pp.getInventoryClickTimes();
        while (!clicks.isEmpty() && now - clicks.peekFirst() > WINDOW_MS) clicks.removeFirst();
        if (clicks.size() < 12) { pp.addBuffer("inventory_fastclick", -1); return; }

        long span = now - clicks.peekFirst();
        if (span <= 0) return;
        // Counts gaps rather than clicks, so 13 clicks spanning 1000ms give 12 / 1.0 = 12 clicks
        // per second. A zero span would divide by zero, hence the guard above.
        double cps = (clicks.size() - 1) / (span / 1000.0);
        double maxCps = config.getMaxInventoryCps();
        if (cps > maxCps) {
            pp.addBuffer("inventory_fastclick", 1);
            if (pp.getBuffer("inventory_fastclick") >= 6) {
                flag(pp, 2, String.format("A invCps=%.1f max=%.1f clicks=%d streak=%d",
                    cps, maxCps, clicks.size(), pp.getBuffer("inventory_fastclick")));
                clicks.clear();
                pp.setBuffer("inventory_fastclick", 0);
            }
        } else { pp.addBuffer("inventory_fastclick", -1); }
    }
}
