/*
 * Compares the player's last and current location on each movement update and treats a jump longer
 * than a ping-scaled limit as a teleport. A jump over 25 blocks flags at once, while a smaller
 * excess jump raises the "clicktp" buffer, which must reach 2 before it flags; normal moves lower
 * the buffer again. When a flag is accepted, sendBack returns the player to the previous location
 * on the player's own scheduler.
 */
package com.obraria.check.movement;

import com.obraria.ParagonPlugin;
import com.obraria.check.Check;
import com.obraria.check.CheckCategory;
import com.obraria.player.ParagonPlayer;
import com.obraria.util.SchedulerCompat;

import org.bukkit.Location;

/**
 * ClickTP / Teleport Check
 * Detects server-side-visible instant position jumps more than max possible displacement.
 */
public class ClickTPCheck extends Check {

    public ClickTPCheck(ParagonPlugin plugin) { super(plugin); }

    @Override public String getName()        { return "clicktp"; }
    @Override public String getDisplayName() { return "ClickTP"; }
    @Override public CheckCategory getCategory() { return CheckCategory.MOVEMENT; }

    public void handle(ParagonPlayer pp) {
        if (pp.isFlying() || pp.isInVehicle() || pp.isGliding()) return;
        if (pp.getVelocityTicks() > 0) return;
        if (pp.isRiptiding() || System.currentTimeMillis() - pp.getLastRiptideTime() < 2000) return;
        if (pp.hasGracePeriod()) return;

        Location last = pp.getLastLocation();
        Location cur  = pp.getLocation();
        // Bukkit's distanceSquared throws for locations in different worlds, so a world change is
        // skipped rather than measured.
        if (last == null || cur == null || last.getWorld() != cur.getWorld()) return;

        double distSq = last.distanceSquared(cur);
        // The limit grows by 0.5 blocks per 50 ms of ping and is capped at 15. For example, ping
        // 100 gives 10 + 2 × 0.5 = 11, and from ping 500 upward the cap of 15 applies.
        double maxDist = 10.0 + (pp.getPing() / 50.0) * 0.5;
        maxDist = Math.min(maxDist, 15.0);
        // Compares squared values so the square root is only taken for moves that already exceed
        // the limit.
        if (distSq > maxDist * maxDist) {
            double dist = Math.sqrt(distSq);
            // A blatant jump skips buffering and clears the buffer even when the flag is rejected.
            if (dist > 25) {
                if (flag(pp, 10, String.format("B blatantTeleport dist=%.2f", dist)))
                    sendBack(pp, last);
                pp.setBuffer("clicktp", 0);
            } else {
                pp.addBuffer("clicktp", 1);
                // Normal moves subtract, so this needs two net over-limit jumps. If the flag is
                // rejected, the buffer stays at 2 or more and the next over-limit jump tries
                // again.
                if (pp.getBuffer("clicktp") >= 2) {
                    if (flag(pp, 10, String.format("A teleport dist=%.2f max=%.2f", dist, maxDist))) {
                        sendBack(pp, last);
                        pp.setBuffer("clicktp", 0);
                    }
                }
            }
        } else {
            pp.addBuffer("clicktp", -1);
        }
    }

    private void sendBack(ParagonPlayer pp, Location from) {
        // Works on a clone so the yaw and pitch overwritten below don't alter the stored last
        // location.
        Location source = from.clone();
        SchedulerCompat.runAtEntity(plugin, pp.getPlayer(), () -> {
            try {
                // The player may have left between scheduling and running this task.
                if (pp.getPlayer() == null || !pp.getPlayer().isOnline()) return;
                Location live = pp.getPlayer().getLocation();
                // Only the position is reset; the player keeps the view direction they have when
                // the task runs.
                source.setYaw(live.getYaw());
                source.setPitch(live.getPitch());
                pp.setTeleportTicks(10);
                pp.getPlayer().teleport(source);
            } catch (Exception ignored) {}
        });
    }
}
