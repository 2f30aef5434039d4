/*
 * On each attack, tests whether a hotbar swap landed within 40ms before it, then waits four ticks
 * and confirms only if the player swapped again after the attack. Confirmed attack times build up
 * in the player's pattern deque, entries older than 15 seconds are dropped, and five inside that
 * window raise a flag and reset the deque.
 */
package com.obraria.check.combat;

import com.obraria.ParagonPlugin;
import com.obraria.check.Check;
import com.obraria.check.CheckCategory;
import com.obraria.player.ParagonPlayer;
import com.obraria.util.SchedulerCompat;

import java.util.ArrayDeque;

/**
 * AutoSwap — detects automatic hotbar swaps before attacks.
 */
public class AutoSwapCheck extends Check {

    private static final long MAX_GAP_MS = 40L;
    private static final long SWAP_BACK_TICKS = 4L;
    private static final int STREAK_TO_FLAG   = 5;
    private static final long WINDOW_MS       = 15_000L;

    public AutoSwapCheck(ParagonPlugin plugin) { super(plugin); }

    @Override public String getName()        { return "autoswap";           }
    @Override public String getDisplayName() { return "AutoSwap";           }
    @Override public CheckCategory getCategory() { return CheckCategory.COMBAT; }

    public void handle(ParagonPlayer pp) {
        long now      = System.currentTimeMillis();
        long swapTime = pp.getLastHotbarSwapTime();
        if (swapTime <= 0) return;

        long gap = now - swapTime;
        // Example: a swap at 1000 and an attack at 1030 give a gap of 30 and continue, while 1050
        // gives 50 and returns; a negative gap from clock skew is also skipped.
        if (gap < 0 || gap > MAX_GAP_MS) return;

        final long attackTime = now;

        SchedulerCompat.runDelayedGlobal(plugin, new Runnable() {
            public void run() {
                if (pp.getPlayer() == null || !pp.getPlayer().isOnline()) return;

                // Only counts when the player swapped again after the attack
                if (pp.getLastHotbarSwapTime() <= attackTime) return;

                pp.addSwapAttackPattern(attackTime);
                ArrayDeque<Long> pattern = pp.getSwapAttackPatternTimes();

                // Trimming stops at the first entry still inside the window, so later entries are
                // not checked.
                while (!pattern.isEmpty()) {
                    if (System.currentTimeMillis() - pattern.peekFirst() <= WINDOW_MS) {
                        break;
                    }
                    pattern.removeFirst();
                }

                if (pattern.size() >= STREAK_TO_FLAG) {
                    flag(pp, 3, String.format(
                        "A confirmedCycles=%d window=%ds lastGap=%dms",
                        pattern.size(), WINDOW_MS / 1000L, gap));

                    // Clearing means the next flag needs five fresh confirmed cycles.
                    pattern.clear();
                }
            }
        }, SWAP_BACK_TICKS);
    }
}
