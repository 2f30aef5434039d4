package com.obraria.check.combat;

import com.obraria.ParagonPlugin;
import com.obraria.check.Check;
import com.obraria.check.CheckCategory;
import com.obraria.detection.HitValidation;
import com.obraria.player.ParagonPlayer;
import com.obraria.util.SpearUtil;

import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;

/**
 * Reach Check: hitbox distance with backtrack compensation
 *
 * The attack distance is taken from HitValidation.getBestAttackDistance,
 * using a ping-based number of backtrack ticks.
 *
 * Limits:
 *   B) Hard limit (4.2, or 5.6 with a spear): flag and cancel the hit.
 *   A) Soft limit (vanilla reach + 0.15): flag after a streak of 4.
 *   Non-player targets get extra ping leniency on both limits.
 *
 * False-positive barriers:
 *   - The attacker is in velocity grace: skipped.
 *   - The victim is in velocity grace: skipped.
 */
public class ReachCheck extends Check {

    // Hard limit without a spear for a direct flag.
    private static final double HARD_LIMIT = 4.2;
    // Hard limit while holding a spear.
    private static final double SPEAR_HARD_LIMIT = 5.6;

    public ReachCheck(ParagonPlugin plugin) { super(plugin); }

    @Override
    public String getName() { return "reach"; }

    @Override
    public String getDisplayName() { return "Reach"; }

    @Override
    public CheckCategory getCategory() { return CheckCategory.COMBAT; }

    public void handle(ParagonPlayer pp, EntityDamageByEntityEvent event) {
        Entity target = event.getEntity();
        if (!(target instanceof LivingEntity)) return;

        if (pp.getVelocityTicks() > 0) return;

        ParagonPlayer targetPp = null;
        if (target instanceof Player targetPlayer) {
            targetPp = plugin.getPlayerDataManager().getParagonPlayer(targetPlayer);
            if (targetPp != null && targetPp.getVelocityTicks() > 0) return;
        }

        int backtrackTicks = HitValidation.backtrackTicksFor(pp.getPing());
        // Backtrack ticks let the distance use an earlier target position, so ping delay does not
        // inflate it.
        double distance = HitValidation.getBestAttackDistance(pp.getPlayer(), target, targetPp, backtrackTicks);

        // Attribute-aware reach; falls back to 3.0 if the attribute is
        // unavailable.
        double attrReach = SpearUtil.NORMAL_MAX_REACH;
        // If the attribute is missing or reading it throws, the 3.0 default stays.
        try { attrReach = pp.getPlayer().getAttribute(
                Attribute.ENTITY_INTERACTION_RANGE).getValue(); } catch (Exception ignored) {}
        boolean spear = SpearUtil.isHoldingSpear(pp.getPlayer());
        double baseReach = SpearUtil.vanillaReachFor(pp.getPlayer(),
                attrReach, config.getMaxReach());
        int ping = pp.getPing();
        // Ping leniency only for targets without tracked history, capped at 0.6.
        double fallbackLeniency = targetPp == null
                ? Math.min(0.6, (ping / 50.0) * 0.05)
                : 0.0;
        // Example: base reach 3.0 and 200ms ping on an untracked target give a soft limit of 3.35
        // and a hard limit of 4.4; leniency stops growing at 600ms.
        double softLimit = baseReach + 0.15 + fallbackLeniency;
        double hardLimit = (spear ? SPEAR_HARD_LIMIT : HARD_LIMIT) + fallbackLeniency;

        // B) Hard cutoff: flag and cancel immediately.
        if (distance > hardLimit) {
            // A single hit over the hard limit flags at once, and the return leaves the soft
            // buffer untouched.
            flag(pp, 5, String.format("B reach=%.3f hardLimit=%.3f ping=%dms backtrack=%d%s",
                    distance, hardLimit, ping, backtrackTicks, spear ? " spear" : ""));
            // Cancelling keeps the out-of-range hit from dealing damage.
            event.setCancelled(true);
            return;
        }

        // A) Soft limit: buffered, flags after a streak of 4.
        if (distance > softLimit) {
            pp.addBuffer("reach_soft", 1);
            if (pp.getBuffer("reach_soft") >= 4) {
                flag(pp, 2, String.format("A reach=%.3f max=%.3f ping=%dms streak=%d%s",
                        distance, softLimit, ping,
                        pp.getBuffer("reach_soft"), spear ? " spear" : ""));
                pp.setBuffer("reach_soft", 0);
            }
        } else {
            // Hits within the soft limit drain the streak by 1.
            pp.addBuffer("reach_soft", -1);
        }
    }
}
