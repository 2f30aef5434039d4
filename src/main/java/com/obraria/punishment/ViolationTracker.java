/*
 * Keeps per-check violation counts on each ParagonPlayer and decides punishments from them.
 * addViolation raises a count and stamps its time, decayViolations lowers every count by its
 * configured decay, and checkPunishment compares a count with the ban and kick thresholds, calling
 * PunishmentManager and then lowering the count.
 */
package com.obraria.punishment;

import com.obraria.ParagonPlugin;
import com.obraria.player.ParagonPlayer;

public class ViolationTracker {

    private final ParagonPlugin plugin;

    public ViolationTracker(ParagonPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Returns the new total so the caller can pass it to checkPunishment. For example, 3 plus an
     * amount of 2 stores and returns 5.
     */
    public int addViolation(ParagonPlayer pp, String checkName, int amount) {
        int current = pp.getViolations().getOrDefault(checkName, 0);
        int newVl = current + amount;
        pp.getViolations().put(checkName, newVl);
        pp.getLastViolationTime().put(checkName, System.currentTimeMillis());
        return newVl;
    }

    public void decayViolations(ParagonPlayer pp) {
        for (String check : pp.getViolations().keySet()) {
            int decay = plugin.getParagonConfig().getVlDecay(check);
            int current = pp.getViolations().getOrDefault(check, 0);
            // Clamped at zero. With a decay of 3, a count of 7 becomes 4, while a count of 2
            // becomes 0 and its entry and timestamp are removed.
            int newVl = Math.max(0, current - decay);
            if (newVl <= 0) {
                pp.getViolations().remove(check);
                pp.getLastViolationTime().remove(check);
            } else {
                pp.getViolations().put(check, newVl);
            }
        }
    }

    public void checkPunishment(ParagonPlayer pp, String checkName, int vl) {
        // ── Punishment system fully disabled ─────────────────────────────────
        if (!plugin.getParagonConfig().isPunishmentsEnabled()) return;

        // ── Per-check alerts-only override ────────────────────────────────────
        if (plugin.getParagonConfig().isCheckAlertsOnly(checkName)) return;

        // Join immunity: don't punish players who just joined
        long sinceJoin = System.currentTimeMillis() - pp.getJoinTime();
        // The seconds are multiplied by 1000L so the comparison is done in long milliseconds.
        if (sinceJoin < plugin.getParagonConfig().getJoinImmunitySeconds() * 1000L) return;

        int banVl  = plugin.getParagonConfig().getBanVl(checkName);
        int kickVl = plugin.getParagonConfig().getKickVl(checkName);

        // Skip if any punishment happened within the cooldown
        long sinceLast = System.currentTimeMillis() - pp.getLastPunishmentTime();
        // One last-punishment time is shared across all checks, so a punishment from any check
        // holds off all others during the cooldown.
        if (sinceLast < plugin.getParagonConfig().getPunishmentCooldownMs()) return;

        // The ban threshold is tested first, so a count that meets both thresholds gets a ban.
        if (vl >= banVl) {
            pp.setLastPunishmentTime(System.currentTimeMillis());
            plugin.getPunishmentManager().punish(pp, checkName, PunishmentType.BAN);
            pp.getViolations().put(checkName, 0); // reset after ban
        } else if (vl >= kickVl) {
            int maxKicks = plugin.getParagonConfig().getMaxKicksBeforeBan();
            int kicks = 0;
            try {
                // If the lookup fails, kicks stays 0 and the player is treated as never kicked.
                kicks = plugin.getStorageManager().getKicks(pp.getUuid().toString());
            } catch (Exception ignored) {}

            pp.setLastPunishmentTime(System.currentTimeMillis());
            // A maxKicks of 0 or less turns off escalation. With maxKicks 3 and 3 stored kicks,
            // the player is banned instead of kicked.
            if (maxKicks > 0 && kicks >= maxKicks) {
                // escalate to ban
                plugin.getPunishmentManager().punish(pp, checkName, PunishmentType.BAN);
                pp.getViolations().put(checkName, 0);
            } else {
                // The kick is recorded after it is issued, so it counts toward the next
                // escalation. The count then drops to kickVl / 2 by integer division, so 10
                // becomes 5 and 9 becomes 4.
                plugin.getPunishmentManager().punish(pp, checkName, PunishmentType.KICK);
                try {
                    plugin.getStorageManager().addKick(pp.getUuid().toString(),
                            pp.getPlayer().getName());
                } catch (Exception ignored) {}
                // keep half the kick threshold after a kick
                pp.getViolations().put(checkName, kickVl / 2);
            }
        }
    }
}
