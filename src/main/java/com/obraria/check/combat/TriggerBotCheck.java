/*
 * Looks for attack timing too regular to be human. Each hit's delay since the stored last attack
 * time is measured. Delays outside 60-600ms only decay the "trigger" buffer. In-range delays go
 * into the player's delay deque, and once it holds at least 12 their population standard deviation
 * is computed. Low spread raises the buffer, which flags at 4 and then resets.
 */
package com.obraria.check.combat;

import com.obraria.ParagonPlugin;
import com.obraria.check.Check;
import com.obraria.check.CheckCategory;
import com.obraria.player.ParagonPlayer;

import java.util.ArrayDeque;

import org.bukkit.event.entity.EntityDamageByEntityEvent;

// Flags attack delays (60-600ms) whose standard deviation over the last
// 12+ samples is unnaturally low. Skipped during grace period and knockback.
public class TriggerBotCheck extends Check {

    public TriggerBotCheck(ParagonPlugin plugin) { super(plugin); }

    @Override public String getName()        { return "triggerbot"; }
    @Override public String getDisplayName() { return "TriggerBot"; }
    @Override public CheckCategory getCategory() { return CheckCategory.COMBAT; }

    public void handle(ParagonPlayer pp, EntityDamageByEntityEvent event) {
        if (pp.hasGracePeriod() || pp.getVelocityTicks() > 0) return;

        long now = System.currentTimeMillis();
        long last = pp.getLastAttackTime();
        // No earlier attack has been recorded yet, so there is no delay to measure.
        if (last <= 0) return;

        long hitDelay = now - last;
        if (hitDelay < 60 || hitDelay > 600) {
            pp.addBuffer("trigger", -1);
            return;
        }

            pp.addTriggerDelay(hitDelay);
            ArrayDeque<Long> delays = pp.getTriggerDelays();
            if (delays.size() < 12) return;

            Long[] arr = delays.toArray(new Long[0]);
            double avg = 0;
            for (long d : arr) avg += d;
            avg /= arr.length;

            double variance = 0;
            for (long d : arr) variance += (d - avg) * (d - avg);
            // Population standard deviation. For example, twelve delays alternating 200 and 220ms
            // give avg 210 and a squared deviation of 100 each, so the variance is 100 and std is
            // 10, which is under 18 and raises the buffer.
            double std = Math.sqrt(variance / arr.length);

            if (std < 18 && avg > 60) {
                int v = pp.addBuffer("trigger", 1);
                if (v >= 4) {
                    flag(pp, 2, String.format("A robotic std=%.1fms avg=%.0fms streak=%d", std, avg, v));
                    pp.setBuffer("trigger", 0);
                }
            } else { pp.addBuffer("trigger", -1); }
    }
}
