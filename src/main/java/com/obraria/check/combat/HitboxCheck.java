package com.obraria.check.combat;

import com.obraria.ParagonPlugin;
import com.obraria.check.Check;
import com.obraria.check.CheckCategory;
import com.obraria.detection.HitValidation;
import com.obraria.player.ParagonPlayer;

import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;

/**
 * Hitbox check — attacking a point outside of an entity's hitbox.
 *
 * The look ray is validated against the target's hitbox through
 * HitValidation, with backtrack compensation based on ping.
 *
 * False-positive barriers:
 *   - The attacker is currently in velocity grace: skipped.
 *   - The target is in velocity grace: skipped.
 *   - A miss is measured with a 0.05 base tolerance plus the configured
 *     hitbox expansion, and ping leniency for non-player targets.
 *   - Four misses are needed before a flag.
 */
public class HitboxCheck extends Check {

    private static final double BASE_TOLERANCE = 0.05;

    public HitboxCheck(ParagonPlugin plugin) { super(plugin); }

    @Override
    public String getName() { return "hitbox"; }

    @Override
    public String getDisplayName() { return "Hitbox"; }

    @Override
    public CheckCategory getCategory() { return CheckCategory.COMBAT; }

    public void handle(ParagonPlayer pp, EntityDamageByEntityEvent event) {
        Entity target = event.getEntity();
        // Non-living targets such as item frames or armor stands have no hitbox to test, so the
        // hit is ignored.
        if (!(target instanceof LivingEntity)) return;
        if (pp.getVelocityTicks() > 0) return;

        ParagonPlayer targetPp = null;
        if (target instanceof Player targetPlayer) {
            // A null targetPp marks the target as untracked, which later grants ping leniency in
            // place of history-based compensation.
            targetPp = plugin.getPlayerDataManager().getParagonPlayer(targetPlayer);
            // If the target was in velocity grace, knockback could have
            // moved their position — skip.
            if (targetPp != null && targetPp.getVelocityTicks() > 0) return;
        }

        int backtrackTicks = HitValidation.backtrackTicksFor(pp.getPing());
        // Base tolerance + the configured hitbox expansion; ping leniency
        // only applies when the target has no tracked history.
        double tolerance = config.getMaxHitboxExpansion() + BASE_TOLERANCE
                + (targetPp == null ? Math.min(0.4, (pp.getPing() / 50.0) * 0.05) : 0);
        // Example: an untracked target at 100ms ping adds 0.1 to the tolerance; from 400ms upward
        // the ping share stays at the 0.4 cap.
        boolean hit = HitValidation.rayHitsWithFullCompensation(
                pp.getPlayer(), target, pp, targetPp, 6.5, tolerance, backtrackTicks);
        if (!hit) {
            // Each miss adds 1 and each hit drains 1, so misses must clearly outnumber hits to
            // reach 4.
            pp.addBuffer("hitbox", 1);
            if (pp.getBuffer("hitbox") >= 4) {
                flag(pp, 4, String.format(
                        "A hitboxMiss entity=%s tolerance=%.2f backtrack=%d streak=%d",
                        target.getType(), tolerance, backtrackTicks, pp.getBuffer("hitbox")));
                // Reset after flagging so the next flag needs a fresh run of four misses.
                pp.setBuffer("hitbox", 0);
            }
        } else {
            pp.addBuffer("hitbox", -1);
        }
    }
}
