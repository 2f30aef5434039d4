package com.obraria.check.movement;

import com.obraria.ParagonPlugin;
import com.obraria.check.Check;
import com.obraria.check.CheckCategory;
import com.obraria.player.ParagonPlayer;

/**
 * Blink Check
 * Detects large position displacement that arrives after an abnormal
 * delay in incoming movement packets (holding packets client-side).
 */
public class BlinkCheck extends Check {

    // Minimum gap in ms between move packets that qualifies as a "hold"
    private static final long MIN_GAP_MS = 1000L;

    /**
     * MIN_GAP_MS is the lower bound on the gap. With a ping of 250 ms or less, this 1000 ms floor
     * is the stricter rule. Above that, the ping rule needs more: a ping of 300 needs a gap of at
     * least 1100 ms.
     */
    public BlinkCheck(ParagonPlugin plugin) { super(plugin); }

    @Override public String getName()        { return "blink"; }
    @Override public String getDisplayName() { return "Blink"; }
    @Override public CheckCategory getCategory() { return CheckCategory.MOVEMENT; }

    public void handle(ParagonPlayer pp) {
        // Skip for special-movement contexts
        if (pp.isFlying() || pp.isGliding() || pp.isInVehicle()) return;
        if (pp.getVelocityTicks() > 0) return;
        if (pp.isInLiquid()) return;

        long gap = pp.getLastMoveGapMs();
        if (gap < MIN_GAP_MS) return;

        // Only relevant if the gap is at least twice the ping plus 500ms
        if (gap < pp.getPing() * 2L + 500L) return;

        // A transaction pong must have arrived during the gap: the connection
        // was alive while movement packets were held back. Without that,
        // it's just lag.
        long now = System.currentTimeMillis();
        // This is when the held stretch began. Example: now=10000 and gap=1500 give 8500, so the
        // pong must come after 8750.
        long gapStart = now - gap;
        boolean pongDuringGap = pp.getLastTransactionReceived()
                > gapStart + 250;
        if (!pongDuringGap) return;

        // Now check if they moved a huge distance during the delay
        double speed2D = pp.getDeltaXZ();
        double deltaY  = Math.abs(pp.getDeltaY());

        // Only the one delta that arrives after the gap is measured, against 0.3 horizontally or
        // 0.5 vertically.
        if (speed2D > 0.3 || deltaY > 0.5) {
            flag(pp, 5, String.format("A heldPackets=%dms ping=%dms burst=%.2f",
                    gap, pp.getPing(), speed2D));
            // The setback runs whatever flag() returns.
            setbackIfEnabled(pp);
        }
    }
}
