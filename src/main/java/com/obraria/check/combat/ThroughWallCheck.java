package com.obraria.check.combat;

import com.obraria.ParagonPlugin;
import com.obraria.check.Check;
import com.obraria.check.CheckCategory;
import com.obraria.player.ParagonPlayer;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.util.Vector;

/**
 * ThroughWallCheck
 *
 * Traces a ray from the attacker's eye to the middle of the target and flags
 * repeated hits where an occluding block lies in between.
 *   - Only traces hits between 0.5 and 6.5 blocks away
 *   - Stops as soon as the ray enters an unloaded chunk
 */
public class ThroughWallCheck extends Check {

    public ThroughWallCheck(ParagonPlugin plugin) { super(plugin); }

    @Override public String getName()         { return "throughwall"; }
    @Override public String getDisplayName()  { return "ThroughWall"; }
    @Override public CheckCategory getCategory() { return CheckCategory.COMBAT; }

    public void handle(ParagonPlayer pp, EntityDamageByEntityEvent event) {
        Entity target = event.getEntity();
        Player player = pp.getPlayer();

        // Knockback and the grace period skip the trace entirely and leave the wall-hit buffer
        // unchanged.
        if (pp.getVelocityTicks() > 0 || pp.hasGracePeriod()) return;
        if (player.getGameMode() == GameMode.CREATIVE
                || player.getGameMode() == GameMode.SPECTATOR) return;

        try {
            Location eye     = player.getEyeLocation();
            // The ray aims at a point half the target's height above its feet location, not at its
            // feet.
            Location tLoc    = target.getLocation().add(0, target.getHeight() / 2.0, 0);
            double   dist    = eye.distance(tLoc);

            // Only trace hits within 0.5..6.5 blocks.
            if (dist > 6.5) return;
            if (dist < 0.5) return;

            Vector dir = tLoc.toVector().subtract(eye.toVector()).normalize();
            double step = 0.3;

            // Sampling starts 0.6 past the eye and stops 0.5 short of the aim point, so blocks
            // right at either end are never tested. For dist=3.0 it tests d=0.6,0.9,...,2.4 (seven
            // points). When dist is 1.1 or less nothing is tested and the buffer decays.
            for (double d = 0.6; d < dist - 0.5; d += step) {
                Location at = eye.clone().add(dir.clone().multiply(d));

                // Stop if the ray enters an unloaded chunk
                if (!at.getWorld().isChunkLoaded(at.getBlockX() >> 4, at.getBlockZ() >> 4)) return;

                if (at.getBlock().getType().isOccluding()) {
                    // Only the first occluding block counts. Clear traces subtract one, so four
                    // net wall hits are needed rather than four in a row.
                    int v = pp.addBuffer("throughwall", 1);
                    if (v >= 4) {
                        flag(pp, 3, String.format("A wallHit dist=%.2f streak=%d", dist, v));
                        pp.setBuffer("throughwall", 0);
                    }
                    return;
                }
            }
            pp.addBuffer("throughwall", -1);
        } catch (Exception ignored) {}
    }
}
