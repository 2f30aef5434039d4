package com.obraria.check.combat;

import com.obraria.ParagonPlugin;
import com.obraria.check.Check;
import com.obraria.check.CheckCategory;
import com.obraria.player.ParagonPlayer;
import com.obraria.util.SchedulerCompat;

/**
 * NoSwing (swing pairing):
 *   A hit is "with swing" if an arm swing was recorded within ~300ms
 *   of the attack. After 8 swingless attacks (each paired hit drains one),
 *   flag.
 *
 * False-positive barriers:
 *   - Network lag: 300ms pairing window and a buffer threshold of 8.
 *   - The pairing is evaluated 2 ticks after the attack, so a swing
 *     arriving shortly after the attack still counts.
 */
public class NoSwingCheck extends Check {

    private static final long PAIR_WINDOW_MS = 300;

    public NoSwingCheck(ParagonPlugin plugin) { super(plugin); }

    @Override
    public String getName() { return "noswing"; }

    @Override
    public String getDisplayName() { return "NoSwing"; }

    @Override
    public CheckCategory getCategory() { return CheckCategory.COMBAT; }

    public void handle(ParagonPlayer pp) {
        // Captured before the delay so pairing compares the swing with the attack, not with the
        // delayed run.
        final long attackTime = System.currentTimeMillis();
        // Evaluate 2 ticks later so a late swing can still be paired.
        SchedulerCompat.runDelayedGlobal(plugin, () -> {
            // The player may have left during the delay.
            if (pp.getPlayer() == null || !pp.getPlayer().isOnline()) return;

            long swing = pp.getLastSwingTime();
            // Only the latest swing is read; a swing up to 300ms before or after the attack pairs,
            // including one meant for a later attack.
            boolean paired = (swing > 0 && Math.abs(swing - attackTime) <= PAIR_WINDOW_MS);
            if (!paired) {
                pp.addBuffer("noswing", 1);
                if (pp.getBuffer("noswing") >= 8) {
                    flag(pp, 3, String.format(
                            "A swinglessAttacks=%d gap=%dms",
                            pp.getBuffer("noswing"),
                            swing > 0 ? attackTime - swing : -1L));
                    pp.setBuffer("noswing", 0);
                }
            } else {
                // Each paired hit drains one from the swingless count.
                pp.addBuffer("noswing", -1);
            }
        }, 2L);
    }
}
