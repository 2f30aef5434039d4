/*
 * Tests the /sus GUI: first an empty record, argument errors and permission errors, then paging
 * through 50 recorded flags across two pages and closing the GUI by a click.
 */
package com.obraria;

import static org.junit.jupiter.api.Assertions.*;

import org.bukkit.Bukkit;
import org.bukkit.event.inventory.InventoryType;
import org.junit.jupiter.api.Test;

class SusTest extends PluginTest {

    @Test
    void susPagesThroughFlagsAndShowsAnEmptyRecord() {
        // Steve joins without waiting out his grace period, so he has no flags when first looked
        // up.
        run("join Admin", "op Admin", "join Steve");
        String out = run("as Admin chat /sus Steve", "as Admin chat /sus", "as Admin chat /sus Nobody", "sus Steve",
                "as Steve chat /sus Steve");
        assertTrue(out.contains("[gui Admin] PARAGON | Steve (1/1)"), out);
        assertTrue(out.contains("[slot 22] PAPER Clean record | No flags in the last 10m."), out);
        // With no arrows there are no paging buttons, since the empty record fits on one page.
        assertFalse(out.contains("ARROW"), out);
        assertTrue(out.contains("[to Admin] PARAGON Usage: /sus <player>"), out);
        assertTrue(out.contains("[to Admin] PARAGON Player Nobody not found."), out);
        assertTrue(out.contains("[to console] Players only."), out);
        assertTrue(out.contains("[to Steve] PARAGON You do not have permission."), out);

        // The wait passes Steve's join grace, so the following moves are checked.
        run("as Admin close", "wait 3500");
        // Each line flags both rotation and badpackets, so 25 lines give the 50 flags shown.
        for (int i = 0; i < 25; i++) run("as Steve moverot 0.5 64 0.5 0 95 ground"); // rotation + badpackets: 50 flags
        out = run("wait 300", "as Admin chat /sus Steve");
        assertTrue(out.contains("[gui Admin] PARAGON | Steve (1/2)"), out);
        assertTrue(out.contains("[slot 44] ") && out.contains("invalidPitch=95.0 |  │ Weight » +8 VL (flagged)"), out);
        assertTrue(out.contains("[slot 47] PLAYER_HEAD Steve |  │ Ping » "), out);
        assertTrue(out.contains("│ Flags shown » 50"), out);
        assertTrue(out.contains("[slot 53] ARROW Next page →"), out);
        // Slot 53 holds the next-page arrow.
        out = run("as Admin click 53", "wait 150");
        assertTrue(out.contains("[gui Admin] PARAGON | Steve (2/2)"), out);
        // The second page is only partly filled, and the empty slots hold glass panes.
        assertTrue(out.contains("[slot 4] ") && out.contains("[slot 5] GRAY_STAINED_GLASS_PANE"), out);
        assertTrue(out.contains("[slot 45] ARROW ← Previous page"), out);
        out = run("as Admin click 45", "wait 150");
        assertTrue(out.contains("[gui Admin] PARAGON | Steve (1/2)"), out);
        run("as Admin click 49", "wait 150");
        // Once the GUI is closed, the open view falls back to the player's own crafting inventory.
        assertEquals(InventoryType.CRAFTING, Bukkit.getPlayerExact("Admin").getOpenInventory().getType(), "closed");
    }
}
