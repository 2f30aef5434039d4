/*
 * Flags players who are blocking within 50 ms after their last attack. Each such sample adds one
 * to a per-player buffer and any other sample while blocking subtracts one; it flags at four. Not
 * blocking resets the buffer to zero.
 */
package com.obraria.check.combat;

import com.obraria.ParagonPlugin;
import com.obraria.check.Check;
import com.obraria.check.CheckCategory;
import com.obraria.player.ParagonPlayer;

public class AutoBlockCheck extends Check {

    public AutoBlockCheck(ParagonPlugin plugin) { super(plugin); }

    @Override public String getName()        { return "autoblock"; }
    @Override public String getDisplayName() { return "AutoBlock"; }
    @Override public CheckCategory getCategory() { return CheckCategory.COMBAT; }

    public void handle(ParagonPlayer pp) {
        // Fall back to the tracked blocking state if the API call fails
        boolean blocking;
        try {
            // Throwable is caught so any failure of the API call, including a missing method,
            // falls back to the player's tracked state.
            blocking = pp.getPlayer().isBlocking();
        } catch (Throwable t) {
            blocking = pp.isBlocking();
        }

        if (!blocking) {
            pp.setBuffer("autoblock", 0);
            return;
        }

        long timeSinceAttack = System.currentTimeMillis() - pp.getLastAttackTime();
        // The >= 0 test excludes an attack timestamp later than now.
        if (timeSinceAttack >= 0 && timeSinceAttack < 50) {
            pp.addBuffer("autoblock", 1);
            if (pp.getBuffer("autoblock") >= 4) {
                flag(pp, 3, String.format("A blockWhileAttack %dms streak=%d",
                        timeSinceAttack, pp.getBuffer("autoblock")));
                pp.setBuffer("autoblock", 0);
            }
        } else {
            pp.addBuffer("autoblock", -1);
        }
    }
}
