package com.obraria.check.combat;

import com.obraria.ParagonPlugin;
import com.obraria.check.Check;
import com.obraria.check.CheckCategory;
import com.obraria.detection.HitValidation;
import com.obraria.player.ParagonPlayer;

import java.util.ArrayDeque;

import org.bukkit.entity.EnderCrystal;
import org.bukkit.entity.Entity;
import org.bukkit.event.entity.EntityDamageByEntityEvent;

/**
 * CrystalAura — detects automated end crystal placing + breaking loops for PvP.
 *
 * Four detection vectors:
 *
 *   A. ATTACK RATE: Crystal attacks within a 1s rolling window above a
 *      ping-scaled threshold of 12/s.
 *
 *   B. PLACE-TO-BREAK CYCLE SPEED: An attack less than 50ms after the last
 *      placement, with ≥3 place→break cycles under 50ms within the last
 *      3 seconds.
 *
 *   C. MULTI-CRYSTAL FLOOD: Consecutive crystal attacks less than 55ms apart.
 *
 *   D. REACH EXCESS on Crystal: Attack distance above 5.5 blocks plus a
 *      small ping allowance.
 */
public class CrystalAuraCheck extends Check {

    private static final long   WINDOW_MS            = 1000L;
    private static final long   BLATANT_CYCLE_MS     = 50L;

    public CrystalAuraCheck(ParagonPlugin plugin) { super(plugin); }

    @Override public String getName()        { return "crystalaura";        }
    @Override public String getDisplayName() { return "CrystalAura";        }
    @Override public CheckCategory getCategory() { return CheckCategory.COMBAT; }

    /**
     * Registers a crystal placement timestamp so we can compute the cycle time.
     */
    public void handleCrystalPlace(ParagonPlayer pp) {
        long now = System.currentTimeMillis();
        pp.addCrystalPlace(now);
    }

    /**
     * Called when a player attacks an ender crystal entity.
     */
    public void handleCrystalAttack(ParagonPlayer pp, EntityDamageByEntityEvent event) {
        long now = System.currentTimeMillis();
        // Measured before this attack is recorded. Long.MAX_VALUE marks no previous attack, so
        // method C cannot trigger on the first one.
        long sinceLastAttack = pp.getLastCrystalAttackTime() > 0 ? now - pp.getLastCrystalAttackTime() : Long.MAX_VALUE;
        pp.addCrystalAttack(now);

        Entity target = event.getEntity();
        // Methods C and D run only when the target is an EnderCrystal. Methods A and B run for any
        // target passed in.
        if (target instanceof EnderCrystal) {
            runDistanceCheck(pp, target);

            // ── Method C: multi-crystal attack flood ─────────────────────────
            // Two crystals attacked within 55ms of each other
            if (sinceLastAttack < 55) {
                pp.addBuffer("crystalaura_multi", 1);
                if (pp.getBuffer("crystalaura_multi") >= 4) {
                    if (flag(pp, 5, String.format("C multiCrystal gap=%dms streak=%d",
                            sinceLastAttack, pp.getBuffer("crystalaura_multi")))) {
                        pp.setBuffer("crystalaura_multi", 0);
                    }
                }
            } else {
                pp.addBuffer("crystalaura_multi", -1);
            }
        }

        // ── Method B: place-to-break cycle speed ─────────────────────────────
        long lastPlace = pp.getLastCrystalPlaceTime();
        // A non-positive place time means no placement has been recorded.
        if (lastPlace > 0) {
            long cycleTime = now - lastPlace;
            if (cycleTime < BLATANT_CYCLE_MS) {
                // A fast attack increases the streak only if at least 3 fast place→break cycles
                // occurred in the last 3 seconds.
                int cycleCount = cycleCount(pp);
                if (cycleCount >= 3) {
                    pp.addBuffer("crystalaura_cycle", 1);
                    if (pp.getBuffer("crystalaura_cycle") >= 3) {
                        if (flag(pp, 4, String.format("B cycleTime=%dms threshold=%dms streak=%d",
                                cycleTime, BLATANT_CYCLE_MS, pp.getBuffer("crystalaura_cycle")))) {
                            pp.setBuffer("crystalaura_cycle", 0);
                        }
                    }
                } else {
                    pp.addBuffer("crystalaura_cycle", -1);
                }
            } else {
                pp.addBuffer("crystalaura_cycle", -1);
            }
        } else {
            pp.addBuffer("crystalaura_cycle", -1);
        }

        // ── Method A: rate ────────────────────────────────────────────────────
        ArrayDeque<Long> attacks = pp.getCrystalAttackTimes();
        long windowStart = now - WINDOW_MS;
        int count = 0;
        for (long t : attacks) {
            if (t >= windowStart) count++;
        }

        // The ping allowance is capped at double. Ping 100 gives a factor of 1.5, so up to 18
        // attacks per second are allowed. The threshold never exceeds 24.
        double pingFactor = 1.0 + Math.min(1.0, pp.getPing() / 200.0);
        int threshold = (int)(12 * pingFactor);

        if (count > threshold) {
            pp.addBuffer("crystalaura_rate", 1);
            if (pp.getBuffer("crystalaura_rate") >= 3) {
                if (flag(pp, 3, String.format("A rate=%d/s threshold=%d/s streak=%d",
                        count, threshold, pp.getBuffer("crystalaura_rate")))) {
                    pp.setBuffer("crystalaura_rate", 0);
                }
            }
        } else {
            pp.addBuffer("crystalaura_rate", -1);
        }
    }

    private void runDistanceCheck(ParagonPlayer pp, Entity crystal) {
        // The allowance is 0.002 blocks per ms of ping, capped at 1.0. Ping 100 gives 5.7 blocks,
        // and ping 500 or more gives 6.5 blocks.
        double maxReach = 5.5 + Math.min(1.0, pp.getPing() / 50.0 * 0.1);
        double dist;
        try {
            dist = HitValidation.getAttackDistance(pp.getPlayer(), crystal);
        } catch (Exception ignored) { return; }
        // If the distance lookup throws, the method returns before touching the buffer. During
        // knockback the buffer only decays.
        if (pp.getVelocityTicks() > 0) { pp.addBuffer("crystalaura_dist", -1); return; }
        if (dist > maxReach) {
            pp.addBuffer("crystalaura_dist", 1);
            if (pp.getBuffer("crystalaura_dist") >= 3)
                if (flag(pp, 4, String.format("D reach=%.2f max=%.2f streak=%d", dist, maxReach,
                        pp.getBuffer("crystalaura_dist"))))
                    pp.setBuffer("crystalaura_dist", 0);
        } else {
            pp.addBuffer("crystalaura_dist", -1);
        }
    }

    /**
     * Each placement from the last 3 seconds counts once if any later attack falls within 50ms of
     * it. One attack can pair with several placements: placements at 0 and 10ms plus an attack at
     * 30ms count as 2 cycles.
     */
    private int cycleCount(ParagonPlayer pp) {
        ArrayDeque<Long> places  = pp.getCrystalPlaceTimes();
        ArrayDeque<Long> attacks = pp.getCrystalAttackTimes();
        if (places.isEmpty() || attacks.isEmpty()) return 0;
        long now   = System.currentTimeMillis();
        int  cycles = 0;
        for (long p : places) {
            // Uses continue rather than break, so the placements do not need to be in time order.
            if (now - p > 3000) continue;
            for (long a : attacks) {
                if (a > p && a - p < BLATANT_CYCLE_MS) { cycles++; break; }
            }
        }
        return cycles;
    }
}
