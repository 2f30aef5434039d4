package com.obraria.check.combat;

import com.obraria.ParagonPlugin;
import com.obraria.check.Check;
import com.obraria.check.CheckCategory;
import com.obraria.player.ParagonPlayer;

import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.entity.EntityDamageByEntityEvent;

/**
 * No Hurt Cooldown:
 * Flags repeated hits on the same living entity at intervals shorter
 * than a minimum attack interval (400ms minus up to 150ms of ping,
 * never below 100ms). Five such hits are needed before a flag.
 */
public class NoHurtCooldownCheck extends Check {

    private static final long HURT_COOLDOWN_MS = 500;
    private static final long MIN_ATTACK_INTERVAL_MS = 400;

    public NoHurtCooldownCheck(ParagonPlugin plugin) {
        super(plugin);
    }

    @Override
    public String getName() {
        return "nohurtcooldown";
    }

    @Override
    public String getDisplayName() {
        return "NoHurtCooldown";
    }

    @Override
    public CheckCategory getCategory() {
        return CheckCategory.COMBAT;
    }

    public void handle(ParagonPlayer pp, EntityDamageByEntityEvent event) {

        Entity target = event.getEntity();
        if (!(target instanceof LivingEntity)) return;


        long now = System.currentTimeMillis();
        long lastAttack = pp.getLastAttackTime();
        Entity lastEntity = pp.getLastAttackedEntity();

        // Only repeated hits on the same entity are checked.
        if (lastEntity == null || !lastEntity.equals(target)) return;
        // No attack time recorded yet, so there is no interval to measure.
        if (lastAttack <= 0) return;

        long interval = now - lastAttack;
        // Ping lowers the minimum by at most 150ms: 100ms ping gives 300ms, 200ms ping gives
        // 250ms.
        long minInterval = MIN_ATTACK_INTERVAL_MS - Math.min(150, pp.getPing());
        minInterval = Math.max(100, minInterval);
        // A zero or negative interval, from the same millisecond or a clock step back, goes to the
        // else branch and drains.
        if (interval < minInterval && interval > 0) {
            pp.addBuffer("nohurt", 1);
            if (pp.getBuffer("nohurt") >= 5) {
                flag(pp, 2, String.format("A interval=%dms min=%dms streak=%d", interval, minInterval,
                        pp.getBuffer("nohurt")));
                // Reset after flagging so the next flag needs five more short intervals.
                pp.setBuffer("nohurt", 0);
            }
        } else {
            pp.addBuffer("nohurt", -1);
        }
    }
}
