package com.obraria.check.combat;

import com.obraria.ParagonPlugin;
import com.obraria.check.Check;
import com.obraria.check.CheckCategory;
import com.obraria.player.ParagonPlayer;

import org.bukkit.event.entity.EntityDamageByEntityEvent;

/**
 * Keep Sprint
 *
 * Detects players who are still sprinting when their attack lands.
 * A streak of sprinting hits raises the buffer; non-sprinting hits drain
 * it twice as fast. Skipped during grace periods and velocity grace.
 */
public class KeepSprintCheck extends Check {

    public KeepSprintCheck(ParagonPlugin plugin) {
        super(plugin);
    }

    @Override
    public String getName() {
        return "keepsprint";
    }
    @Override
    public String getDisplayName() {
        return "KeepSprint";
    }
    @Override
    public CheckCategory getCategory() {
        return CheckCategory.COMBAT;
    }

    public void handle(ParagonPlayer pp, EntityDamageByEntityEvent event) {
        if (pp.hasGracePeriod()) return;
        if (pp.getVelocityTicks() > 0) return;

        boolean sprinting;
        try {
            // If reading the sprint state throws, the hit is skipped with the buffer left
            // unchanged.
            sprinting = pp.getPlayer().isSprinting();
        } catch (Exception e) {
            return;
        }

        if (sprinting) {
            // Sprinting hits add 1 and others drain 2, so the streak only grows while most hits
            // keep sprint.
            int v = pp.addBuffer("keepsprint", 1);
            if (v >= 10) {
                flag(pp, 2, "A sprintKept streak=" + v);
                // Reset to 4 rather than 0, so six more sprinting hits flag again.
                pp.setBuffer("keepsprint", 4);
            }
        } else {
            pp.addBuffer("keepsprint", -2);
        }
    }
}
