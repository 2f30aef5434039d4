/*
 * Catches items being pulled out of storage containers faster than a person can click. Each click
 * in a type accepted by isContainer is timed against the previous one. Intervals under 35ms add to
 * a per-player streak counter, and slower ones take one off it, down to zero. Reaching 14 flags
 * and resets the counter. Because slow clicks only subtract one, the 14 fast clicks need not be
 * consecutive.
 */
package com.obraria.check.misc;

import com.obraria.ParagonPlugin;
import com.obraria.check.Check;
import com.obraria.check.CheckCategory;
import com.obraria.player.ParagonPlayer;

import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;

// Tracks the time between consecutive container clicks and flags when the
// interval stays below MIN_CLICK_INTERVAL_MS for 14+ clicks.
public class ChestStealCheck extends Check {

    // Clicks closer together than this count towards the streak
    private static final long MIN_CLICK_INTERVAL_MS = 35L;

    public ChestStealCheck(ParagonPlugin plugin) { super(plugin); }

    @Override public String getName()        { return "cheststeal"; }
    @Override public String getDisplayName() { return "ChestSteal"; }
    @Override public CheckCategory getCategory() { return CheckCategory.MISC; }

    public void handle(ParagonPlayer pp, InventoryClickEvent event) {
        if (!isContainer(event.getInventory().getType())) return;

        long now = System.currentTimeMillis();
        long lastClick = pp.getLastContainerClickTime();
        // The timestamp is stored before any early return, so every container click, fast or slow,
        // becomes the baseline for the next one.
        pp.setLastContainerClickTime(now);

        if (lastClick <= 0) return;      // first click, nothing to measure
        long interval = now - lastClick;
        if (interval < 0) return;        // clock went backwards

        if (interval < MIN_CLICK_INTERVAL_MS) {
            pp.setChestStealBuffer(pp.getChestStealBuffer() + 1);
            if (pp.getChestStealBuffer() >= 14) {
                flag(pp, 2, String.format("A interval=%dms min=%dms streak=%d", interval, MIN_CLICK_INTERVAL_MS, pp.getChestStealBuffer()));
                pp.setChestStealBuffer(0);
            }
        } else {
            // Slower clicks decay the buffer
            pp.setChestStealBuffer(Math.max(0, pp.getChestStealBuffer() - 1));
        }
    }

    /**
     * Player inventories, crafting views and any other type not listed return false, and handle
     * ignores them.
     */
    private boolean isContainer(InventoryType type) {
        return type == InventoryType.CHEST
                || type == InventoryType.ENDER_CHEST
                || type == InventoryType.BARREL
                || type == InventoryType.SHULKER_BOX
                || type == InventoryType.HOPPER
                || type == InventoryType.DISPENSER
                || type == InventoryType.DROPPER;
    }
}
