/*
 * Base class for every detection check. It takes its shared services from the plugin once, at
 * construction. It sends each suspected violation through exemption filters, low-TPS and ping
 * scaling, then violation recording, alerting and the punishment check. Subclasses supply a name,
 * a display name and a category; the name keys config lookups, permission nodes and violation
 * totals. A setback picks the nearest recorded safe location in the same world, clamps the
 * distance unless a full setback is asked for, and teleports on the entity's scheduler.
 */
package com.obraria.check;

import com.obraria.ParagonPlugin;
import com.obraria.alert.AlertManager;
import com.obraria.config.ParagonConfig;
import com.obraria.player.ParagonPlayer;
import com.obraria.player.PingCompensator;
import com.obraria.punishment.ViolationTracker;
import com.obraria.util.SchedulerCompat;

import org.bukkit.GameMode;
import org.bukkit.Location;

public abstract class Check {

    protected final ParagonPlugin plugin;
    protected final ParagonConfig config;
    protected final AlertManager alerts;
    protected final ViolationTracker vlTracker;
    protected final PingCompensator pingComp;

    /**
     * Services are fetched once here, so the plugin must have built its config, alert manager,
     * tracker and ping compensator before any check is constructed.
     */
    public Check(ParagonPlugin plugin) {
        this.plugin = plugin;
        this.config = plugin.getParagonConfig();
        this.alerts = plugin.getAlertManager();
        this.vlTracker = plugin.getViolationTracker();
        this.pingComp = plugin.getPingCompensator();
    }

    public abstract String getName();
    public abstract String getDisplayName();
    public abstract CheckCategory getCategory();

    public boolean isEnabled() {
        return config.isCheckEnabled(getName());
    }

    protected boolean flag(ParagonPlayer player, int vlAmount, String info) {
        return flag(player, vlAmount, info, false);
    }

    protected boolean flagHighConfidence(ParagonPlayer player, int vlAmount, String info) {
        return flag(player, vlAmount, info, true);
    }

    private boolean flag(ParagonPlayer player, int vlAmount, String info, boolean highConfidence) {
        return flagInternal(player, vlAmount, info, highConfidence, false);
    }

    protected boolean flagVehicle(ParagonPlayer player, int vlAmount, String info) {
        return flagInternal(player, vlAmount, info, true, true);
    }

    /**
     * Returns false when a filter suppresses the flag and true when the flag was recorded,
     * including the mitigate-only path, which adds zero VL.
     */
    private boolean flagInternal(ParagonPlayer player, int vlAmount, String info, boolean highConfidence, boolean ignoreVehicle) {
        if (player.isExempt()) return false;
        if (player.hasGracePeriod()) return false;
        if (!ignoreVehicle && player.isInVehicle()) return false;
        if (player.getPlayer() == null || !player.getPlayer().isOnline()) return false;

        if (player.getPlayer().hasPermission("paragonac.exempt.*")) return false;
        if (player.getPlayer().hasPermission("paragonac.exempt." + getName())) return false;
        // Per-sub-check exemption, keyed by the info's leading letter (e.g. paragonac.exempt.<check>a)
        if (info != null && info.length() >= 2 && info.charAt(0) >= 'A' && info.charAt(0) <= 'Z' && info.charAt(1) == ' ') {
            // Only info that starts with an uppercase letter followed by a space qualifies, such
            // as "B snap ..."; info like "b snap" or "AB ..." skips this per-letter node.
            if (player.getPlayer().hasPermission("paragonac.exempt." + getName() + Character.toLowerCase(info.charAt(0)))) return false;
        }

        GameMode gm = player.getPlayer().getGameMode();
        // Movement and world checks both ignore creative and spectator players; movement checks
        // also ignore flying players.
        if (getCategory() == CheckCategory.MOVEMENT) {
            if (gm == GameMode.CREATIVE || gm == GameMode.SPECTATOR) return false;
            if (player.isFlying()) return false;
        }
        if (getCategory() == CheckCategory.WORLD) {
            if (gm == GameMode.CREATIVE || gm == GameMode.SPECTATOR) return false;
        }

        if (player.isBedrockPlayer()) {
            // The name is compared without regard to case against the configured Bedrock exemption
            // list.
            for (String exempt : config.getBedrockExemptChecks()) {
                if (exempt.equalsIgnoreCase(getName())) return false;
            }
        }

        // These markers are set before the mitigation branch, so mitigated flags also count as
        // flagged this tick.
        player.setFlaggedThisTick(true);
        player.setLastFlaggedCheck(getName());

        // High-confidence and vehicle flags pass true here, so they never take the mitigate-only
        // path.
        if (!highConfidence && pingComp.isMitigateOnly(player, getCategory())) {
            // Record with zero VL and send a mitigation alert instead of a normal one
            player.recordFlag(getName(), getDisplayName(), getCategory().name(), info, 0, true);
            alerts.sendMitigationAlert(player, getDisplayName(), info);
            return true; // "flagged" but mitigated -- don't punish
        }

        if (getCategory() == CheckCategory.MOVEMENT && plugin.isLowTps()) {
            // Halved with a floor of 1, so 3 becomes 1 and 1 stays 1 rather than 0.
            vlAmount = Math.max(1, vlAmount / 2);
        }

        // Reduce VL slightly (at most 30%) for players above 150ms ping.
        double pingMultiplier = Math.min(1.0, 1.0 - Math.min(0.30, (player.getPing() - 150) / 500.0));
        // At 300 ms ping the multiplier is 1 - 150/500 = 0.70, so 4 VL becomes round(2.8) = 3;
        // from 300 ms up the cap holds it at 0.70, and at 150 ms or less it is not applied.
        if (player.getPing() > 150) {
            vlAmount = Math.max(1, (int) Math.round(vlAmount * pingMultiplier));
        }

        // The returned total feeds both the alert and the punishment check, so the violation must
        // be added first.
        int newVl = vlTracker.addViolation(player, getName(), vlAmount);
        player.recordFlag(getName(), getDisplayName(), getCategory().name(), info, vlAmount, false);
        alerts.sendAlert(player, this, newVl, info);
        vlTracker.checkPunishment(player, getName(), newVl);
        return true;
    }

    protected void setbackIfEnabled(ParagonPlayer player) {
        setbackInternal(player, false);
    }

    protected void setbackFull(ParagonPlayer player) {
        setbackInternal(player, true);
    }

    /**
     * Setbacks are skipped when disabled globally, disabled for this check, or while the server is
     * at low TPS.
     */
    private void setbackInternal(ParagonPlayer player, boolean full) {
        if (!config.isSetbackEnabled()) return;
        if (!config.isCheckSetbackEnabled(getName())) return;
        if (plugin.isLowTps()) return;

        Location current = player.getLocation();
        if (current == null || current.getWorld() == null) return;

        double max = config.getSetbackMaxDistance();

        // Find the nearest history entry in the SAME world
        Location best = null;
        double bestDistSq = Double.MAX_VALUE;
        // Squared distance avoids a square root per entry, and worlds are matched by reference.
        for (Location h : player.getSafeHistory()) {
            if (h == null || h.getWorld() == null || h.getWorld() != current.getWorld()) continue;
            double d = current.distanceSquared(h);
            if (d < bestDistSq) { bestDistSq = d; best = h; }
        }

        // Fallback to lastSafeLocation; if that is null, lastValidLocation
        if (best == null) {
            best = player.getLastSafeLocation();
            if (best == null) {
                best = player.getLastValidLocation();
            }
        }
        if (best == null || best.getWorld() == null || best.getWorld() != current.getWorld()) return;

        double dist = current.distance(best);
        if (dist < 0.1) return; // already essentially in place

        final Location target;
        // Clamp example: at dist 10 and max 4, t = 0.4, so the player is moved 40% of the way
        // toward the safe spot.
        if (full || dist <= max) {
            target = best.clone();
        } else {
            // Clamp: move toward 'best' by at most 'max' blocks in this world
            double t = max / dist;
            target = new Location(
                    current.getWorld(),
                    current.getX() + (best.getX() - current.getX()) * t,
                    current.getY() + (best.getY() - current.getY()) * t,
                    current.getZ() + (best.getZ() - current.getZ()) * t
            );
        }

        // The teleport runs on the scheduler tied to the player entity. Yaw and pitch are copied
        // from the live location so the setback does not turn the camera, and teleport ticks are
        // set before the teleport happens.
        SchedulerCompat.runAtEntity(plugin, player.getPlayer(), () -> {
            if (player.getPlayer() == null || !player.getPlayer().isOnline()) return;
            Location liveLoc = player.getPlayer().getLocation();
            target.setYaw(liveLoc.getYaw());
            target.setPitch(liveLoc.getPitch());
            player.setTeleportTicks(10);
            player.getPlayer().teleport(target);
        });
    }

    protected void debug(ParagonPlayer player, String message) {
        if (config.isDebug()) {
            // This calls getName on getPlayer without a null check, so it relies on the wrapped
            // player being present when debug is on.
            plugin.getLogger().info("[" + getName() + "] " + player.getPlayer().getName() + ": " + message);
        }
    }
}
